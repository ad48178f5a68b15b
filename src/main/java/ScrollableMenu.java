/*
 * Lays out and paints a vertically scrolling list on a MIDP Canvas, either as selectable options
 * (setOptions) or as a block of read-only text (setItems), with an optional wrapped title and a
 * scroll bar drawn from a sprite. Each added string is word-wrapped by wrapText into a String[] of
 * lines stored in items, and relayout re-wraps every entry from its joined lines whenever the
 * width or the scroll-bar decision changes. The view position is topItem plus scrollOffset and the
 * highlight is selectedItem; handleKey turns keys into scrollUp and scrollDown, which move these
 * fields, and paint reads them on every frame. A mode must be chosen through setItems or
 * setOptions before setMenuSize, which throws otherwise. Text is drawn either with a system Font
 * or glyph by glyph from the shared static charSprite, chosen by fontType.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollableMenu {
    /**
     * Blink counter for the lower scroll arrow: paint shows that arrow steadily only when this
     * equals 20, and counts it up toward 20 while the arrow blinks.
     */
    public int animTimer;
    /**
     * Set to 3 by setItems (read-only text) and to 2 by setOptions; several methods also handle 1,
     * and setMenuSize throws unless the value is 1, 2 or 3.
     */
    private byte mode;
    public Font font;
    /**
     * Shared by every instance; the constructor replaces it whenever a menu with a non-Font type
     * is built, and drawSpriteText always draws with it.
     */
    public static Sprite charSprite;
    public int fontType;
    public int lineHeight;
    public int gap;
    /**
     * Holds up to 20 entries, each a String[] of wrapped lines for one item; only indexes below
     * itemCount are meaningful, and a null items[0] is used as the test for an empty list.
     */
    private Object[] items;
    /**
     * Per-item flag that chooses activeColor or disabledColor in option modes; resetView sets all
     * 20 entries back to true.
     */
    public boolean[] itemEnabled;
    private int leftMargin;
    private int innerPadding;
    public boolean pageScroll;
    public boolean cycleEnabled;
    /**
     * Set by scrollDown in text mode when down is pressed at the end of the text with cycling on;
     * cleared once the game is notified, or by resetView.
     */
    public boolean wrapPending;
    
    public boolean numbered;
    /**
     * topItem and scrollOffset together name the first visible row: the item drawn at the top, and
     * how many of its lines are scrolled off above the view.
     */
    private int topItem;
    /**
     * Index of the highlighted option; scrolling in text mode leaves it unchanged.
     */
    public int selectedItem;
    public int itemCount;
    /**
     * In text mode this is the row offset into the whole text rather than a line inside topItem.
     */
    private int scrollOffset;
    public boolean circular;
    /**
     * One less than the number of rows that fit in height, so the code uses visibleRows + 1 as the
     * row count of the view; for example, height 100 and lineHeight 12 give 7, and eight rows are
     * drawn.
     */
    private int visibleRows;
    public int totalRows;
    public int baseWidth;
    public int baseHeight;
    public int width;
    public int height;
    /**
     * Y offset of the first list row below the title, set by setVerticalAlign.
     */
    private int contentY;
    private int textOffset;
    private int alignment;
    private int verticalAlign;
    private int headerAlign;
    private int headerX;
    private int anchorX;
    private int edgeMargin;
    public String[] titleLines;
    public boolean hasTitle;
    private int scrollBarSide;
    public boolean forceScroll;
    private boolean scrollBarVisible;
    public int titleColor;
    public int activeColor;
    public int disabledColor;
    public int rowColor;
    public int scrollBarColor;
    public Sprite scrollBarSprite;
    /**
     * Extra y shift applied to every title and list line, shared by all instances.
     */
    public static int titleOffset;
    /**
     * Scroll-bar geometry cached from the last paint; barTop and barY are the y positions of the
     * upper and lower arrow sprites.
     */
    private int barX;
    private int barTop;
    private int barY;
    private int lineX;
    private int lineTop;
    private int lineBottom;
    private int thumbX;
    private int thumbBaseY;
    private int trackHeight;
    private int thumbHeight;
    private int thumbOffset;

    /**
     * Builds the menu with its font choice, title and row count. headerText may be null for no
     * title, and when showHeader is false the title is kept as one unwrapped line that paint does
     * not draw. fontType must be 1 or 2, because lineHeight throws for any other value.
     */
    public ScrollableMenu(int w, int h, int textOffset, int scrollBarSide,
            String headerText, boolean showHeader, int fontType, int padding) {
        this.animTimer = 20;
        this.items = new Object[20];
        this.itemEnabled = new boolean[20];
        this.cycleEnabled = true;
        this.pageScroll = true;
        this.numbered = false;
        this.circular = false;
        this.verticalAlign = 2;
        this.headerAlign = 1;
        this.forceScroll = false;
        this.titleColor = -1;
        this.activeColor = -16777216;
        this.disabledColor = -8355712;
        this.rowColor = -4144960;
        this.scrollBarColor = 16776960;
        this.barX = 0;
        this.barTop = 0;
        this.barY = 0;
        this.gap = 0;
        this.scrollBarVisible = false;
        this.fontType = fontType;
        // Font type 1 uses the small system font; any other type loads the glyph sprite into the
        // shared static field, so the sprite-font menu built last decides the glyphs every
        // sprite-font menu draws.
        if (fontType == 1) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        } else {
            ScrollableMenu.charSprite = CheckersGame.createSprite(4);
        }
        this.itemCount = 0;
        this.wrapPending = false;
        this.textOffset = textOffset;
        this.edgeMargin = padding;
        this.width = w;
        this.height = h;
        this.hasTitle = showHeader;
        this.baseHeight = h;
        this.baseWidth = w;
        this.scrollBarSide = scrollBarSide;
        this.lineHeight = lineHeight(this.fontType, this.font,
                ScrollableMenu.charSprite);
        if (headerText != null) {
            if (showHeader) {
                // The title is wrapped to the full width, and its rows are taken off the list
                // height before visibleRows is derived from it.
                this.titleLines = wrapText(headerText, w, fontType, this.font,
                        ScrollableMenu.charSprite);
                this.height -= this.titleLines.length * this.lineHeight;
            } else
                this.titleLines = (new String[] { headerText });

            // headerAlign starts at 1 (Graphics.HCENTER), so headerX begins at the centre of the
            // width.
            this.setHeaderAlign(this.headerAlign);
        }
        this.visibleRows = this.height / this.lineHeight - 1;
        // The scroll-bar sprite is loaded only when a side is given: sides 1 and 2 put the bar at
        // the left or right edge, and side 3 puts its arrows just right of the horizontal centre.
        if (scrollBarSide != 0) {
            this.scrollBarSprite = CheckersGame.createSprite(15);
        }
    }

    /**
     * Replaces the list. The counters are reset, then each non-null string is appended through
     * addItem, which re-wraps everything and re-seeks after every append. Afterwards the vertical
     * alignment is reapplied with the current gap and the view returns to the top.
     */
    private void loadItems(String[] newItems) {
        this.topItem = 0;
        this.selectedItem = 0;
        this.itemCount = 0;
        for (int i = 0; i < newItems.length; i++) {
            if (newItems[i] != null) {
                this.addItem(newItems[i]);
            }
        }
        this.setHeaderGap(this.gap, this.verticalAlign);
        this.resetView();
    }

    /**
     * Resizes the menu and rebuilds everything that depends on size: the title is re-joined and
     * re-wrapped to the new width, the anchors are recomputed, visibleRows is derived again, and
     * relayout re-wraps the items. Joining the wrapped title lines with no separator works because
     * wrapText keeps each break space at the start of the next line, so the pieces concatenate
     * back to the original text.
     */
    public final void setMenuSize(int newWidth, int newHeight) {
        if (this.mode != 2 && this.mode != 1 && this.mode != 3) {
            throw new IllegalArgumentException(
                    "Do not call setMenuSize method before initializing any menu mode");
        }
        this.width = newWidth;
        this.height = newHeight;
        this.baseHeight = newHeight;
        this.baseWidth = newWidth;
        if (this.titleLines != null && this.hasTitle) {
            String headerText = "";
            for (int line = 0; line < this.titleLines.length; ++line) {
                headerText = headerText + this.titleLines[line];
            }
            this.titleLines = wrapText(headerText, newWidth, this.fontType, this.font,
                    ScrollableMenu.charSprite);
            this.height -= this.titleLines.length * this.lineHeight + this.gap;
        }
        // alignment holds the value passed to setItems or setOptions; setTextAlign throws for any
        // value other than 1, 4 or 8.
        this.setTextAlign(this.alignment);
        this.setHeaderAlign(this.headerAlign);
        this.visibleRows = this.height / this.lineHeight - 1;
        // Items are re-wrapped only when the list has an entry; the bar is first marked hidden so
        // that relayout decides afresh whether the new size needs it.
        if (this.items[0] != null) {
            this.scrollBarVisible = false;
            this.relayout();
        }
        this.setVerticalAlign(this.verticalAlign);
    }

    /**
     * totalRows becomes the wrapped row count of all items; with no items, countItemRows returns
     * -1.
     */
    private void countRows() {
        this.totalRows = this.countItemRows(0, this.itemCount - 1);
    }

    /**
     * Computes anchorX, the x passed to drawing for list lines, from a Graphics horizontal anchor:
     * 1 (HCENTER) centres, 4 (LEFT) uses the edge margin, and 8 (RIGHT) measures from the right
     * edge. Mode 1 also adds leftMargin and innerPadding, and any other value throws.
     */
    private void setTextAlign(int textAlignment) {
        this.alignment = textAlignment;
        switch (textAlignment) {
            case 1:
                if (this.mode == 1) {
                    this.anchorX = this.width / 2 + this.innerPadding;
                } else {
                    this.anchorX = this.width / 2;
                }
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            default:
                throw new IllegalArgumentException("Niepoprawna warto\u015b\u0107!");
            case 4:
                if (this.mode == 1) {
                    this.anchorX = this.leftMargin + this.edgeMargin
                            + this.innerPadding;
                } else {
                    this.anchorX = this.edgeMargin;
                }
                break;
            case 8:
                if (this.mode == 1) {
                    this.anchorX = this.width - this.leftMargin - this.edgeMargin
                            - this.innerPadding;
                } else {
                    this.anchorX = this.width - this.edgeMargin;
                }
        }
    }

    /**
     * Same mapping as setTextAlign, but for the title's x and without the mode-dependent margins;
     * values other than 1, 4 and 8 throw.
     */
    private void setHeaderAlign(int headerAlignment) {
        this.headerAlign = headerAlignment;
        switch (headerAlignment) {
            case 1:
                this.headerX = this.width / 2;
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            default:
                throw new IllegalArgumentException("Niepoprawna warto\u015b\u0107!");
            case 4:
                this.headerX = this.edgeMargin;
                break;
            case 8:
                this.headerX = this.width - this.edgeMargin;
        }
    }

    /**
     * Reaches a target by replaying real navigation. The view is reset to the top, scrollDown is
     * called until selectedItem reaches targetItem, and then called again to scroll inside that
     * item toward targetOffset. Replaying keeps topItem and scrollOffset consistent with
     * scrollDown's centring rules instead of computing them directly.
     */
    private void seekItem(int targetItem, int targetOffset) {
        this.selectedItem = 0;
        this.topItem = 0;
        this.scrollOffset = 0;
        if (this.items[0] != null) {
            while (this.selectedItem < targetItem) {
                this.scrollDown();
            }

            // The in-item scroll stops at the item's line count minus the view's rows, the last
            // offset that still fills the view; for example, 12 lines with visibleRows 7 cap it at
            // 4. In text mode with page scrolling, one step can carry the offset past
            // targetOffset.
            int maxOffset = ((String[]) this.items[this.selectedItem]).length
                    - this.visibleRows - 1;
            while (this.scrollOffset < targetOffset && this.scrollOffset < maxOffset) {
                this.scrollDown();
            }

        }
    }

    /**
     * Option modes treat position as an item index; text mode treats it as a row offset into the
     * text.
     */
    public final void scrollItems(int position) {
        if (this.mode != 3) {
            this.seekItem(position, 0);
        } else {
            this.seekItem(0, position);
        }

    }


    /**
     * Text mode only rewinds the row offset, while option modes go back to the first item and
     * enable every item again. Any pending end-of-text notification is dropped.
     */
    private void resetView() {
        if (this.mode != 2 && this.mode != 1) {
            this.scrollOffset = 0;
        } else {
            this.scrollItems(0);
            for (int i = 0; i < this.itemEnabled.length; ++i) {
                this.itemEnabled[i] = true;
            }
        }

        this.wrapPending = false;
    }

    /**
     * Draws the title, the visible rows and, when shown, the scroll bar at (x, y). The list is
     * clipped to visibleRows + 1 rows plus one pixel, and the caller's clip is restored
     * afterwards.
     */
    public final void paint(Graphics graphics, int x, int y) {
        int offsetX = x;
        int offsetY = y;
        if (this.titleLines != null && this.hasTitle) {
            graphics.setColor(this.titleColor);

            for (int line = 0; line < this.titleLines.length; ++line) {
                // Title lines are skipped while CheckersGame.screenId is 41, but the space they
                // take is still reserved below.
                if (CheckersGame.screenId != 41) {
                    drawText(graphics, this.titleLines[line],
                            offsetX + this.headerX,
                            offsetY + line * this.lineHeight
                                    + ScrollableMenu.titleOffset,
                            false, Graphics.TOP | this.headerAlign, this.fontType,
                            this.font);
                }
            }

            // Everything below the title is positioned relative to this y, with contentY added for
            // vertical alignment.
            offsetY += this.titleLines.length * this.lineHeight + this.gap;
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(offsetX, this.contentY + offsetY, this.width,
                (this.visibleRows + 1) * this.lineHeight + 1);
        int rowsWritten = 0;
        // Only the first drawn item starts at scrollOffset; offsetAcc is cleared after it, so
        // later items start at their first line.
        int offsetAcc = this.scrollOffset;

        for (int itemPos = this.topItem; itemPos < this.itemCount
                && rowsWritten < this.visibleRows + 1; ++itemPos) {
            if (!this.circular && itemPos >= this.itemCount
                    && this.mode != 3) {
                break;
            }

            int itemIndex = itemPos % this.itemCount;
            String[] currentLines = (String[]) this.items[itemIndex];
            graphics.setColor(this.rowColor);
            // The highlight band covers every line of the selected item from the current row,
            // capped at the view height; the clip trims whatever runs past the list.
            if (this.mode != 3 && itemIndex == this.selectedItem) {
                int highlightHeight = Math.min(currentLines.length * this.lineHeight, (this.visibleRows + 1)
                                * this.lineHeight);
                graphics.fillRect(offsetX, this.contentY + offsetY + rowsWritten
                        * this.lineHeight, this.width, highlightHeight);
            }

            if (this.mode == 3 || this.itemEnabled[itemIndex]) {
                graphics.setColor(this.activeColor);
            } else {
                graphics.setColor(this.disabledColor);
            }

            // In text mode every item starts at scrollOffset, while option modes use offsetAcc.
            // Lines are trimmed, which drops the leading space and trailing newline that wrapText
            // leaves on wrapped lines.
            for (int lineIndex = this.mode == 3
                    ? this.scrollOffset
                    : offsetAcc; lineIndex < currentLines.length
                            && rowsWritten < this.visibleRows
                                    + 1; ++lineIndex) {
                // The y is the list top plus the row index times lineHeight, shifted down by
                // titleOffset and half of textOffset.
                drawText(graphics, currentLines[lineIndex].trim(),
                        offsetX + this.anchorX,
                        this.contentY + offsetY + rowsWritten * this.lineHeight
                                + ScrollableMenu.titleOffset
                                + this.textOffset / 2,
                        false, Graphics.TOP | this.alignment, this.fontType, this.font);
                ++rowsWritten;
            }

            if (offsetAcc != 0) {
                offsetAcc = 0;
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // The bar's x and its arrow y positions depend on scrollBarSide: 1 at the left edge, 2 at
        // the right edge of the narrowed content width, and 3 just right of the centre with the
        // lower arrow placed below the list.
        if (this.scrollBarVisible) {
            if (this.scrollBarSide == 1) {
                this.barX = offsetX;
                this.barTop = offsetY + this.contentY;
                this.barY = this.barTop + (this.visibleRows + 1) * this.lineHeight
                        - this.scrollBarSprite.getHeight();
            } else if (this.scrollBarSide == 2) {
                this.barX = offsetX + this.width;
                this.barTop = offsetY + this.contentY;
                this.barY = this.barTop + (this.visibleRows + 1) * this.lineHeight
                        - this.scrollBarSprite.getHeight();
            } else if (this.scrollBarSide == 3) {
                this.barX = offsetX + this.width / 2 + this.scrollBarSprite.getHeight()
                        + 2;
                this.barTop = offsetY + this.contentY;
                this.barY = this.barTop + (this.visibleRows + 1) * this.lineHeight
                        + this.scrollBarSprite.getHeight();
            }

            // Frame 0 is painted at the top position, and frame 1 (or frame 2 at the end of
            // cycling text) at the bottom position.
            this.scrollBarSprite.setFrame(0);
            this.scrollBarSprite.setPosition(this.barX, this.barTop);
            this.scrollBarSprite.paint(graphics);
            this.scrollBarSprite.setFrame(1);
            // At the end of the text the lower arrow switches to its "continue" frame
            if (this.mode == 3 && this.cycleEnabled
                    && this.totalRows - this.scrollOffset - this.visibleRows - 1 <= 0) {
                this.scrollBarSprite.setFrame(2);
            }

            this.scrollBarSprite.setPosition(this.barX, this.barY);
            // While animTimer is below 20, the lower arrow appears only when blinkCounter mod 8
            // exceeds 2, and each appearance counts animTimer up. Starting from 15, it blinks five
            // times and then stays on.
            if (CheckersGame.blinkCounter % 8L > 2L && this.animTimer < 20) {
                this.scrollBarSprite.paint(graphics);
                ++this.animTimer;
            }
            else if (this.animTimer == 20) {
                this.scrollBarSprite.paint(graphics);
            }

            graphics.setColor(this.scrollBarColor);
            graphics.setStrokeStyle(Graphics.DOTTED);
            // For sides 1 and 2, the dotted track runs down the middle of the sprite, from just
            // under the upper arrow to one pixel above the lower arrow.
            this.lineX = this.barX + this.scrollBarSprite.getWidth() / 2;
            this.lineTop = this.barTop + this.scrollBarSprite.getHeight();
            this.lineBottom = this.lineTop + (this.visibleRows + 1) * this.lineHeight
                    - 2 * this.scrollBarSprite.getHeight() - 1;
            graphics.drawLine(this.lineX, this.lineTop, this.lineX,
                    this.lineBottom);
            graphics.setStrokeStyle(Graphics.SOLID);
            // trackHeight works out to the view height minus two arrow heights.
            this.trackHeight = this.lineBottom - this.lineTop + 1;
            int itemsForScroll = this.mode == 3 ? this.totalRows : this.itemCount;
            // Thumb length shrinks as the list grows: the track squared over the content height in
            // pixels, at least 4. For example, track 80, 10 items, visibleRows 7 and lineHeight 12
            // give 6400 / 204 = 31. Text mode counts rows instead of items.
            this.thumbHeight = Math.max(
                    this.trackHeight * this.trackHeight / ((itemsForScroll
                            + this.visibleRows) * this.lineHeight),
                    4);
            // The offset maps the first visible row (the rows of items above topItem plus
            // scrollOffset) onto the free track length, scaled by the scrollable row range. For
            // example, row 5, track 80, thumb 31, 20 rows and visibleRows 7 give 5 * 49 / 12 = 20.
            // Math.max keeps the divisor at least 1.
            this.thumbOffset = (this.countItemRows(0, this.topItem) + this.scrollOffset
                    - this.countItemRows(this.topItem, this.topItem))
                    * (this.trackHeight - this.thumbHeight)
                    / Math.max(1, this.totalRows - 1 - this.visibleRows);
            // The thumb is 6 pixels wide, centred on the track, filled in the bar colour and then
            // outlined.
            this.thumbX = this.lineX - 3;
            this.thumbBaseY = this.lineTop;
            graphics.setColor(this.scrollBarColor);
            graphics.fillRect(this.thumbX, this.thumbBaseY + this.thumbOffset, 6,
                    this.thumbHeight - 1);
            graphics.setColor(-16777216);
            graphics.drawRect(this.thumbX, this.thumbBaseY + this.thumbOffset, 6,
                    this.thumbHeight - 1);
        }

    }

    /**
     * Handles one down step. Text mode moves the row offset, clamped so the last page still fills
     * the view. Option modes first scroll through a selected item taller than the view, then move
     * the selection and scroll so the new item stays near the middle.
     */
    private void scrollDown() {
        if (this.mode == 3) {
            // At the end of the text, when no rows remain below the view, a further press with
            // cycling enabled only records wrapPending. For example, with 30 rows and visibleRows
            // 7 the offset stops at 22, because 30 - 22 - 8 = 0.
            if (this.mode == 3 && this.scrollBarVisible && this.cycleEnabled
                    && this.totalRows - this.scrollOffset - this.visibleRows - 1 <= 0) {
                this.wrapPending = true;
            } else {
                // Page mode advances visibleRows at a time; for example, offset 16 with 30 rows
                // and visibleRows 7 moves to min(23, 22) = 22.
                if (this.pageScroll && this.visibleRows > 0) {
                    this.scrollOffset = Math.min(this.scrollOffset + this.visibleRows,
                            Math.max(0, this.totalRows - this.visibleRows - 1));
                } else {
                    this.scrollOffset = Math.min(this.scrollOffset + 1,
                            Math.max(0, this.totalRows - this.visibleRows - 1));
                }
            }
        }

        if (this.mode == 2 || this.mode == 1) {
            // A selected item with more lines below the offset than the view holds is scrolled one
            // line before the selection moves on.
            if (((String[]) this.items[this.selectedItem]).length
                    - this.scrollOffset > this.visibleRows + 1) {
                ++this.scrollOffset;
            } else if (this.selectedItem < this.itemCount - 1 && this.mode != 3
                    || this.selectedItem + this.visibleRows < this.totalRows - 1 && this.mode == 3
                    || this.circular) {
                // The selection goes past the last item only when circular; that index is wrapped
                // further below.
                ++this.selectedItem;
                // Scrolling is needed only when the list is taller than the view; otherwise the
                // selection is just wrapped modulo itemCount.
                if (this.totalRows > this.visibleRows + 1) {
                    // Keep the newly selected item roughly centred in the view
                    if (this.selectedItem < this.itemCount && (1 + this.visibleRows) / 2
                            - this.visibleRows % 2 < this.countItemRows(this.topItem,
                            Math.max(this.selectedItem - 1, this.topItem))
                            - this.scrollOffset + (((String[]) this.items[this.selectedItem]).length - 1) / 2) {
                        // The step count is the smallest of three limits: half the previous item
                        // plus one plus half the new item (each capped at the view height), the
                        // rows still hidden below the view, and the row that would centre the new
                        // item. With single-line items the first limit is 0 + 1 + 0 = 1, so the
                        // view moves one row per press.
                        int halfVisible = Math.min(
                                ((String[]) this.items[Math.max(this.selectedItem - 1,
                                        0)]).length,
                                this.visibleRows + 1) / 2
                                + 1
                                + (Math.min(
                                        ((String[]) this.items[this.selectedItem]).length,
                                        this.visibleRows + 1) - 1) / 2;
                        // These are the rows still below the view. The rows above topItem are
                        // counted with countItemRows(0, topItem - 1), and topItem 0 is
                        // special-cased to zero because the clamped call would count item 0
                        // itself.
                        int rowsBelow = this.totalRows - (this.topItem == 0 ? 0
                                : this.countItemRows(0,
                                        Math.max(0, this.topItem - 1)))
                                - this.scrollOffset - this.visibleRows - 1;
                        int centerTarget = this.countItemRows(0, this.selectedItem - 1)
                                + Math.min(((String[]) this.items[this.selectedItem]).length
                                        - 1, this.visibleRows) / 2
                                - this.visibleRows / 2;
                        int maxAdvance = Math.min(rowsBelow, centerTarget);
                        int scrollAdvance = Math.min(halfVisible, maxAdvance);

                        // Each step moves the top down one row: within topItem while it has lines
                        // left, otherwise on to the first line of the next item.
                        for (int i = 0; i < scrollAdvance; ++i) {
                            if (this.scrollOffset >= ((String[]) this.items[this.topItem]).length
                                    - 1) {
                                this.scrollOffset = 0;
                                ++this.topItem;
                            } else {
                                ++this.scrollOffset;
                            }
                        }
                    } else if (this.circular && this.selectedItem >= this.itemCount) {
                        this.selectedItem %= this.itemCount;
                        this.topItem = 0;
                        this.scrollOffset = 0;
                    }
                } else {
                    this.selectedItem %= this.itemCount;
                }
            }
        }

        // The end-of-text notice is sent to the game as key code 21 only while CheckersGame.state
        // is 3; otherwise wrapPending stays set for a later press.
        if (this.mode == 3 && this.wrapPending && CheckersGame.state == 3) {
            CheckersGame.instance.keyPressed(21);
            this.wrapPending = false;
        }
    }

    /**
     * Mirror of scrollDown. Text mode moves the offset back by a page or a row, never below 0.
     * Option modes scroll back inside a tall selected item, then select the previous item
     * (wrapping to the last when circular) and pull the view up so the selection stays near the
     * middle.
     */
    private void scrollUp() {
        if (this.mode == 3) {
            if (this.pageScroll && this.visibleRows > 0) {
                this.scrollOffset = Math.max(this.scrollOffset - this.visibleRows, 0);
            } else {
                this.scrollOffset = Math.max(this.scrollOffset - 1, 0);
            }
        }

        if (this.mode == 2 || this.mode == 1) {
            // The in-item branch needs scrollOffset above 0, so a short or unscrolled item moves
            // the selection straight away.
            if (((String[]) this.items[this.selectedItem]).length
                    - this.scrollOffset >= this.visibleRows + 1
                    && this.scrollOffset > 0) {
                --this.scrollOffset;
            } else if (this.selectedItem > 0 || this.circular) {
                --this.selectedItem;
                if (this.totalRows > this.visibleRows + 1) {
                    // No scroll happens when the selection wrapped below 0, or when the newly
                    // selected item still lies far enough below the top of the view; the 3 *
                    // length / 2 term shifts this test by the item's height.
                    if (this.selectedItem < 0 || (2 + this.visibleRows) / 2 < this.countItemRows(this.topItem,
                            Math.max(this.selectedItem, this.topItem))
                            - this.scrollOffset
                            - 3 * ((String[]) this.items[Math.max(this.selectedItem, this.topItem)]).length / 2 + 1) {
                        if (this.selectedItem < 0 && this.circular) {
                            // Wrap around to the last item and scroll to show its end
                            this.selectedItem = this.itemCount - 1;
                            this.topItem = this.selectedItem;
                            this.scrollOffset = ((String[]) this.items[this.topItem]).length - 1;

                            // Stepping back visibleRows rows from the last line of the last item
                            // leaves that line at the bottom of the view. For example, lengths 1,
                            // 1, 1, 2 with visibleRows 3 end at topItem 1, offset 0, showing items
                            // 1 to 3 in four rows.
                            for (int i = 0; i < this.visibleRows; ++i) {
                                if (this.scrollOffset <= 0) {
                                    if (this.topItem > 0) {
                                        --this.topItem;
                                    }

                                    this.scrollOffset = ((String[]) this.items[this.topItem]).length;
                                }

                                --this.scrollOffset;
                            }
                        }
                    } else {
                        // The rows to scroll back are the smallest of halfSpan (half of the item
                        // just left plus half of the item now selected, each capped) and the two
                        // row limits below. items[selectedItem + 1] is in range here because
                        // selectedItem was just decremented from a valid index.
                        int halfSpan = (Math.min(((String[]) this.items[Math.min(this.selectedItem + 1,
                                this.itemCount - 1)]).length,
                                this.visibleRows + 1) + 1)
                                / 2
                                + Math.min(((String[]) this.items[this.selectedItem]).length,
                                        this.visibleRows + 1) / 2;
                        int rowsBelow = this.totalRows - this.countItemRows(0, this.selectedItem)
                                + Math.min(((String[]) this.items[this.selectedItem]).length,
                                        this.visibleRows + 1) / 2
                                - (this.visibleRows + 1) / 2;
                        int centerTarget = this.countItemRows(0, this.selectedItem)
                                + Math.min(((String[]) this.items[this.selectedItem
                                        + 1]).length - 1, this.visibleRows) / 2
                                - this.visibleRows / 2;
                        int maxAdvance = Math.min(rowsBelow, centerTarget);
                        int steps = Math.min(halfSpan, maxAdvance);

                        // Each step moves the top up one row: back within topItem, or, once offset
                        // 0 is reached and topItem is above 0, to the last line of the previous
                        // item.
                        for (int i = 0; i < steps; ++i) {
                            if (this.scrollOffset <= 0) {
                                if (this.topItem > 0) {
                                    --this.topItem;
                                }

                                this.scrollOffset = ((String[]) this.items[this.topItem]).length;
                            }

                            --this.scrollOffset;
                        }
                    }
                } else {
                    // When everything fits the view, the top stays at item 0, and a wrap below 0
                    // selects the last item.
                    this.topItem = 0;
                    if (this.selectedItem < 0) {
                        this.selectedItem = this.itemCount - 1;
                    }
                }
            }
        }

    }

    /**
     * Shows read-only text. Mode 3 must be set before loading, because addItem and seekItem branch
     * on the mode. textAlignment is a Graphics horizontal anchor: 1, 4 or 8.
     */
    public final void setItems(String[] items, int textAlignment) {
        this.mode = 3;
        this.loadItems(items);
        this.setTextAlign(textAlignment);
        this.resetView();
    }

    /**
     * With numbered set, each caller string is rewritten in place with a 1-based prefix (for
     * example, "Play" at index 0 becomes "1: Play"), so the caller's array changes too.
     */
    public final void setOptions(String[] options, int textAlignment) {
        this.mode = 2;
        if (this.numbered) {
            for (int i = 0; i < options.length; ++i) {
                options[i] = i + 1 + ": " + options[i];
            }
        }

        this.loadItems(options);
        this.setTextAlign(textAlignment);
        this.resetView();
    }

    /**
     * Key code 15 or KEY_NUM2 steps up, and 17 or KEY_NUM8 steps down; 19, 21 and KEY_NUM5 also
     * clear CheckersGame.gameOver. Other codes do nothing.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 15:
            case Canvas.KEY_NUM2:
                this.scrollUp();
                break;
            case 17:
            case Canvas.KEY_NUM8:
                this.scrollDown();
        }

        if (keyCode == 19 || keyCode == 21 || keyCode == Canvas.KEY_NUM5) {
            CheckersGame.gameOver = false;
        }

    }

    /**
     * Font type 2 draws glyph sprites and type 1 uses the system font; onlyDigits reaches only the
     * sprite renderer, and other types draw nothing.
     */
    private static void drawText(Graphics graphics, String string, int x, int y,
            boolean onlyDigits, int alignment, int fontType,
            Font font) {

        if (fontType == 2) {
            drawSpriteText(graphics, string, x, y, onlyDigits, alignment);
        } else if (fontType == 1) {
            graphics.setFont(font);
            graphics.drawString(string, x, y, alignment);
        }

    }

    /**
     * Draws one sprite frame per character, with one pixel between glyphs. totalWidth (n glyph
     * widths plus n - 1 gaps) is used for right, centred and bottom anchors; any anchor not
     * listed, such as TOP | LEFT, draws from (x, y).
     */
    private static void drawSpriteText(Graphics graphics, String string, int x, int y,
            boolean digitsOnly, int alignment) {
        if (charSprite == null && !digitsOnly) {
            return;
        } else {
            int totalWidth = string.length()
                    * ScrollableMenu.charSprite.getWidth()
                    + string.length() - 1;
            int drawX = x;
            int drawY = y;
            if (alignment == (Graphics.TOP | Graphics.RIGHT)) {
                drawX = x - totalWidth;
            }

            if (alignment == (Graphics.TOP | Graphics.HCENTER)) {
                drawX = x - totalWidth / 2;
            }

            if (alignment == (Graphics.BASELINE | Graphics.HCENTER)) {
                drawX = x - totalWidth / 2;
                drawY = y - ScrollableMenu.charSprite.getHeight() / 2;
            }

            if (alignment == (Graphics.BOTTOM | Graphics.LEFT)) {
                drawY = y - ScrollableMenu.charSprite.getHeight();
            }

            if (alignment == (Graphics.BOTTOM | Graphics.RIGHT)) {
                drawX = x - totalWidth;
                drawY = y - ScrollableMenu.charSprite.getHeight();
            }

            for (int i = 0; i < string.length(); ++i) {
                int ch = string.charAt(i);
                if (digitsOnly) {
                    // Digit mode maps '0' to '9' onto frames 0 to 9 and skips every other
                    // character.
                    ch = ch - 48;
                    if (ch < 0 || ch > 9) {
                        continue;
                    }
                } else {
                    // Lowercase ASCII is folded to uppercase. Codes found in the two lookup tables
                    // use their listed frames, and the rest are shifted down by 32, so a space
                    // lands on frame 0 and 'A' on frame 33.
                    if (ch >= 97 && ch <= 122) {
                        ch -= 32;
                    }

                    int mapped;
                    if ((mapped = accentIndex(ch)) != -1) {
                        ch = mapped;
                    } else if (upperAccentIndex(ch) != -1) {
                        ch = upperAccentIndex(ch);
                    } else {
                        ch -= 32;
                    }

                    // Codes outside frames 0 to 66 are skipped without advancing drawX.
                    if (ch < 0 || ch > 66) {
                        continue;
                    }
                }

                ScrollableMenu.charSprite.setPosition(drawX, drawY);
                ScrollableMenu.charSprite.setFrame(ch);
                ScrollableMenu.charSprite.paint(graphics);
                drawX += ScrollableMenu.charSprite.getWidth() + 1;
            }
        }
    }

    // Maps accented characters to frames of the character sprite
    private static int accentIndex(int ch) {
        switch (ch) {
            case 225:
                return 2;
            case 233:
                return 3;
            case 237:
                return 4;
            case 243:
                return 59;
            case 250:
                return 61;
            case 253:
                return 5;
            case 269:
                return 6;
            case 271:
                return 62;
            case 283:
                return 8;
            case 328:
                return 60;
            case 345:
                return 29;
            case 353:
                return 9;
            case 357:
                return 63;
            case 367:
                return 30;
            case 382:
                return 28;
            default:
                return -1;
        }
    }

    /**
     * A second lookup: each listed pair of codes shares one frame, 64 or 65, and -1 means there is
     * no entry.
     */
    private static int upperAccentIndex(int ch) {
        switch (ch) {
            case 196:
            case 228:
                return 64;
            case 220:
            case 252:
                return 65;
            default:
                return -1;
        }
    }

    /**
     * Width of one character, including the one-pixel gap for sprites; wrapText uses it when a
     * line must be broken mid-word.
     */
    private static int charWidth(char ch, int fontType, Font font,
            Sprite sprite) {
        switch (fontType) {
            case 1:
                return font.charWidth(ch);
            case 2:
                return sprite.getWidth() + 1;
            default:
                throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    /**
     * A sprite string is (glyph width + 1) pixels per character, so a 5-pixel glyph makes "ab cd"
     * 30 pixels wide.
     */
    private static int textWidth(String text, int fontType, Font font,
            Sprite sprite) {
        switch (fontType) {
            case 1:
                return font.stringWidth(text);
            case 2:
                return (sprite.getWidth() + 1) * text.length();
            default:
                throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    /**
     * Sprite rows are the glyph height plus 2 pixels; extraHeight is added for either type.
     */
    private static int lineHeightPadded(int fontType, Font font, Sprite sprite,
            int extraHeight) {
        switch (fontType) {
            case 1:
                return font.getHeight() + extraHeight;
            case 2:
                return sprite.getHeight() + 2 + extraHeight;
            default:
                throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    private static int lineHeight(int fontType, Font font, Sprite sprite) {
        return lineHeightPadded(fontType, font, sprite, 0);
    }

    /**
     * Splits text into lines narrower than maxWidth, breaking at spaces and newlines. A break
     * space stays at the front of the next line and a newline at the end of its line, so joining
     * the result restores the text; paint trims both. For example, "ab cd" with 6-pixel sprite
     * characters and maxWidth 20 gives "ab" (12) and " cd" (18), since "ab cd" (30) is too wide.
     */
    public static String[] wrapText(String text, int maxWidth, int fontType,
            Font font, Sprite sprite) {
        Vector lines = new Vector();

        int nextSpace = 0;
        while (nextSpace != -1) {
            int breakPos = -1;
            String fitted = null;

            // Extend the line word by word while it still fits
            for (int pos = nextSpace; pos >= nextSpace; ++pos) {
                String candidate;
                // The nearer of the next newline and the next space ends the candidate; a newline
                // is included in it and ends the line even if more would fit.
                int newlineIndex = text.indexOf(10, pos);
                int spaceIndex = text.indexOf(32, pos);
                boolean isNewline;
                if (newlineIndex != -1 && (spaceIndex == -1 || spaceIndex != -1 && newlineIndex < spaceIndex)) {
                    pos = newlineIndex + 1;
                    isNewline = true;
                } else {
                    pos = spaceIndex;
                    isNewline = false;
                }

                if (pos == -1) {
                    candidate = text.substring(nextSpace);
                } else {
                    candidate = text.substring(nextSpace, pos);
                }

                int candidateWidth = textWidth(candidate, fontType, font, sprite);
                // A candidate as wide as maxWidth or wider is rejected, so every stored line is
                // strictly narrower.
                if (candidateWidth >= maxWidth) {
                    break;
                }

                fitted = candidate;
                breakPos = pos;
                // Reaching the end of the text leaves breakPos at -1, which ends the outer loop
                // after this line is stored.
                if (pos == -1 || isNewline) {
                    break;
                }
            }

            if (fitted == null || fitted.equals("")) {
                // No whole word fits: break the text character by character
                int usedWidth = 0;
                int end;
                for (end = nextSpace; end < text.length(); ++end) {
                    int charW = charWidth(text.charAt(end), fontType, font,
                            sprite);
                    if (usedWidth + charW >= maxWidth) {
                        break;
                    }

                    usedWidth += charW;
                }

                // If no character can be placed here (nextSpace at the end of the text, or a
                // single character already too wide), the outer loop ends.
                if (end <= nextSpace) {
                    break;
                }

                lines.addElement(text.substring(nextSpace, end));
                nextSpace = end;
            } else {
                if (!fitted.equals("")) {
                    lines.addElement(fitted);
                }

                nextSpace = breakPos;
            }
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Re-wraps every item to the current content width, then settles the scroll bar. Lines are
     * joined back into the original string before each wrap, so the text can be re-wrapped any
     * number of times.
     */
    private void relayout() {
        this.setVerticalAlign(this.verticalAlign);

        int i;
        String joined;
        for (i = 0; i < this.itemCount; ++i) {
            joined = "";

            for (int row = 0; row < ((String[]) this.items[i]).length; ++row) {
                joined = joined + ((String[]) this.items[i])[row];
            }

            this.items[i] = wrapText(joined,
                    this.width - this.leftMargin - 2 * this.edgeMargin
                            - this.innerPadding,
                    this.fontType, this.font, ScrollableMenu.charSprite);
        }

        this.countRows();
        // There are three outcomes: nothing changes (no bar side, bar shown and still needed, or
        // everything fits without a bar), the bar is removed because it is no longer needed, or
        // the bar is added because it is needed; forceScroll always takes the last path.
        if ((this.scrollBarSide == 0 || this.scrollBarVisible || this.totalRows <= this.visibleRows + 1)
                && !this.forceScroll) {
            if (!this.scrollBarVisible || this.totalRows > this.visibleRows + 1) {
                return;
            }

            // Removing the bar gives back the width it took (sides 1 and 2) or the height (side
            // 3), then wraps again at that size.
            if (this.scrollBarSide != 1 && this.scrollBarSide != 2) {
                if (this.scrollBarSide == 3) {
                    this.height = this.baseHeight - (this.hasTitle && this.titleLines != null ? this.titleLines.length * this.lineHeight + this.gap : 0);
                }
            } else {
                this.width = this.baseWidth;
            }

            this.setVerticalAlign(this.verticalAlign);

            for (i = 0; i < this.itemCount; ++i) {
                joined = "";

                for (int row = 0; row < ((String[]) this.items[i]).length; ++row) {
                    joined = joined + ((String[]) this.items[i])[row];
                }

                this.items[i] = wrapText(joined,
                        this.width - this.leftMargin - 2 * this.edgeMargin
                                - this.innerPadding,
                        this.fontType, this.font, ScrollableMenu.charSprite);
            }

            this.countRows();
            this.scrollBarVisible = false;
        } else {
            // Showing the bar takes its width from the content for sides 1 and 2, or two arrow
            // heights from the height for side 3, and wraps again because narrower lines can add
            // rows.
            if (this.scrollBarSide == 1 || this.scrollBarSide == 2) {
                this.width = this.baseWidth - this.scrollBarSprite.getWidth();
            } else if (this.scrollBarSide == 3) {
                this.height = this.baseHeight - this.scrollBarSprite.getHeight()
                        * 2 - (this.hasTitle && this.titleLines != null ? this.titleLines.length
                                        * this.lineHeight + this.gap : 0);
            }

            this.setVerticalAlign(this.verticalAlign);

            for (i = 0; i < this.itemCount; ++i) {
                joined = "";

                for (int row = 0; row < ((String[]) this.items[i]).length; ++row) {
                    joined = joined + ((String[]) this.items[i])[row];
                }

                this.items[i] = wrapText(joined,
                        this.width - this.leftMargin - 2 * this.edgeMargin
                                - this.innerPadding,
                        this.fontType, this.font, ScrollableMenu.charSprite);
            }

            this.countRows();
            this.scrollBarVisible = true;
        }

    }

    private void addItem(String text) {
        if (this.itemCount < this.items.length || this.mode == 3 && this.itemCount == 0) {
            if (text.equals("")) {
                text = text + " ";
            }

            this.items[this.itemCount] = new String[] { text };
            ++this.itemCount;
            this.relayout();
            this.seekItem(this.selectedItem, this.scrollOffset);
        } else {
            throw new IllegalArgumentException("addItem error");
        }
    }

    /**
     * Swaps the text of an existing item, re-wraps everything and restores the position; an
     * out-of-range index or empty text throws.
     */
    public final void replaceItem(String newText, int itemIndex) {
        if (itemIndex >= this.itemCount || itemIndex < 0 || newText.equals("")) {
            throw new IllegalArgumentException("replaceItem error");
        } else {
            this.items[itemIndex] = new String[] { newText };
            this.relayout();
            this.seekItem(this.selectedItem, this.scrollOffset);
        }
    }

    /**
     * Counts the wrapped lines of items fromItem to toItem inclusive, in either order; returns -1
     * when the range leaves 0 to itemCount - 1, as it does for an empty list.
     */
    private int countItemRows(int fromItem, int toItem) {
        if (fromItem > toItem) {
            int swap = toItem;
            toItem = fromItem;
            fromItem = swap;
        }

        if (fromItem < 0 || toItem >= this.itemCount) {
            return -1;
        } else {
            int rows = 0;

            for (int item = fromItem; item <= toItem; ++item) {
                for (int row = 0; row < ((String[]) this.items[item]).length; ++row) {
                    ++rows;
                }
            }

            return rows;
        }
    }

    /**
     * Joins the selected item's wrapped lines, which gives back the string as stored, including
     * any numbering prefix or the " " used for an empty item.
     */
    public final String getSelectedText() {
        StringBuffer buffer = new StringBuffer(
                ((String[]) this.items[this.selectedItem])[0]);
        for (int row = 1; row < ((String[]) this.items[this.selectedItem]).length; row++)
            buffer.append(((String[]) this.items[this.selectedItem])[row]);
        return buffer.toString();
    }

    /**
     * The gap is the space in pixels between title and list; it is applied through
     * setVerticalAlign, which does nothing until the list has an item.
     */
    public final void setHeaderGap(int gap, int vAlign) {
        this.gap = gap;
        this.setVerticalAlign(vAlign);
    }

    /**
     * Places the list block vertically using Graphics anchors: 2 (VCENTER) centres the rows in
     * use, 16 (TOP) starts 3 pixels down, and 32 (BOTTOM) aligns the view with the bottom of
     * baseHeight. Any other value is stored but leaves contentY unchanged. With a title, height
     * and visibleRows are recomputed from baseHeight minus the title rows and gap.
     */
    private void setVerticalAlign(int verticalAlign) {
        if (this.items[0] == null) {
            return;
        }

        this.verticalAlign = verticalAlign;
        int verticalOffset;
        if (verticalAlign == 2) {
            if (this.titleLines != null && this.hasTitle) {
                this.height = this.baseHeight - this.titleLines.length * this.lineHeight - this.gap;
                this.visibleRows = this.height / this.lineHeight - 1;
                // Only the rows actually used are centred; for example, 100 pixels, lineHeight 12
                // and 3 rows give (100 - 36) / 2 = 32.
                verticalOffset = (this.height - Math.min(this.visibleRows + 1, this.totalRows) * this.lineHeight) / 2;
            } else {
                verticalOffset = (this.baseHeight - Math.min(this.visibleRows + 1, this.totalRows) * this.lineHeight) / 2;
            }
        } else if (verticalAlign == 16) {
            if (this.titleLines != null && this.hasTitle) {
                this.height = this.baseHeight - this.titleLines.length * this.lineHeight - this.gap;
                this.visibleRows = this.height / this.lineHeight - 1;
            }

            verticalOffset = 3;
        } else {
            if (verticalAlign != 32) {
                return;
            }

            if (this.titleLines != null && this.hasTitle) {
                this.height = this.baseHeight - this.titleLines.length * this.lineHeight - this.gap;
                this.visibleRows = this.height / this.lineHeight - 1;
            }

            verticalOffset = this.baseHeight - (this.visibleRows + 1) * this.lineHeight;
        }

        this.contentY = verticalOffset;
    }
}
