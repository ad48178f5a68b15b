/*
 * Runs a checkers game for a phone canvas. keyPressed and paint drive a state machine of splash
 * screens, menus and the board. startThread launches a worker thread that executes run(), which
 * plays the computer's reply through finishMove and chooseBestMove. The position is a 36-entry int
 * array indexed by dark square, and a parallel Cell array holds each square's screen rectangle and
 * animation state. Move checks, capture removal and scoring work on scratch copies during the
 * search and on board itself for real moves. paintBoard lays out the cells and recomputes the busy
 * flags every frame, so the game logic depends on painting having run. Level and language persist
 * in a record store.
 */
import com.samsung.util.AudioClip;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Instance and static fields are shared between the thread running run() and whichever thread
 * calls keyPressed and paint. Many fields act as flags for both menus and play, so a change must
 * be checked against every method that reads the field.
 */
public final class CheckersGame implements Runnable {
	/**
	 * Small plain system font used for drawString and for width measurement in text mode 1.
	 */
	public static Font font;
	/**
	 * Set by the constructor to the newest object so that static code can reach it.
	 */
	public static CheckersGame instance;
	/**
	 * Generator behind randomInt, which the move search uses to break ties.
	 */
	private static final Random random = new Random();
	/**
	 * One-element array reused as the item list passed to dialog and mainMenu; each new message
	 * overwrites slot 0 before setItems is called again.
	 */
	public static String[] messageBuffer = new String[1];
	/**
	 * Message box that drawPanel paints while gameOver is set and screenId is 31; keyPressed
	 * forwards keys to it in that case.
	 */
	public static ScrollableMenu dialog;
	/**
	 * Current level, 1 to 13, saved as record 0. Level 13 is shown and named as level 12:
	 * drawLevelIcon, showScreen(29) and paintBoard all apply that cap.
	 */
	public static int level;
	/**
	 * Level capped at 12, written by drawLevelIcon and read by the top bar to pick the opponent
	 * name strings[30 + levelIcon].
	 */
	public int levelIcon;
	/**
	 * Incremented once for each candidate target that the move search examines.
	 */
	public int nodeCount = 0;
	/**
	 * Last 0 or 1 drawn by randomInt when two candidate scores are equal.
	 */
	public int tieBreak = 0;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenCenterX;
	public static int screenCenterY;
	// saved cursor of the first player
	public int sideBCursorX = 0;
	public int sideBCursorY = 0;
	// saved cursor of the second player
	public int sideACursorX = 0;
	public int sideACursorY = 0;
	/**
	 * Top-left pixel of the square under the cursor. Movement keys change it by one square (board
	 * width / 8), and keyPressed hit-tests this point against cells.
	 */
	public int cursorX = 0;
	public int cursorY = 0;
	/**
	 * Cursor position where the held piece was picked up. paintBoard blinks a cursor sprite here
	 * and copies the cursor into it while selectingPiece is true.
	 */
	public int selectX = 0;
	public int selectY = 0;
	/**
	 * Piece counts for side A and side B. They are recounted after each move and again on every
	 * frame by paintBoard, so the initial values are overwritten by the first count.
	 */
	public int player1Pieces = 5;
	public int player2Pieces = 5;
	/**
	 * King counts, recounted by paintBoard. run() ends a one-player game when both sides are down
	 * to at most two pieces and all of them are kings.
	 */
	public int player1Kings = 5;
	public int player2Kings = 5;
	/**
	 * Highscore list text that showScreen(19) builds as a single newline-separated item.
	 */
	public String highscores;
	/**
	 * Side-menu text for screen 19, built from string entries 52 to 58.
	 */
	public String rules;
	/**
	 * True while the removal of a forfeited piece is announced. paintBoard clears it when
	 * messageTimer reaches 65; until then human moves and the worker thread wait.
	 */
	public boolean animating = false;
	/**
	 * -1 when idle; otherwise a frame counter that paintBoard advances while strings[43] blinks.
	 */
	public int messageTimer = -1;
	/**
	 * Landing square of the computer's last move; finishMove tests it for a further jump, and
	 * startThread resets it to 1.
	 */
	public int moveTarget = 1;
	/**
	 * True in a two-player game until side B's first move ends, so that first handoff shows
	 * strings[60] instead of the numbered turn message.
	 */
	public boolean waitingInput = false;
	/**
	 * When false, paintBoard skips the board image but still draws the frame and the pieces.
	 */
	public boolean boardVisible = true;
	/**
	 * Set by resetBoard; run() applies its kings-only end check only while this is true.
	 */
	public boolean gameStarted = false;
	/**
	 * Index of the skill label string that paintBoard picks from the level.
	 */
	public int statusTextIndex = 0;
	/**
	 * Screen rectangle and animation data per board index, parallel to board. The constructor
	 * creates entries 0 to 35 only, and paintBoard fills in x, y, width and height.
	 */
	public Cell[] cells = new Cell[46];
	// board cell values
	public static int SIDE_A = 0;
	public static int SIDE_B = 1;
	public static int KING_A = 2;
	public static int KING_B = 3;
	/**
	 * EMPTY and BLOCKED are negative, and side and opponent pass negatives through unchanged, so
	 * neither value ever matches SIDE_A or SIDE_B in a side test.
	 */
	public static int EMPTY = -1;
	public static int BLOCKED = -2;
	/**
	 * Current menu or overlay. 31 shows the dialog box and 41 the end-of-game panel; other values
	 * select the menus that showScreen builds.
	 */
	public static int screenId = -1;
	/**
	 * While set, board input and cursor movement are blocked. On the board it also means an
	 * overlay is showing: the dialog, the level panel, the pause menu or the end panel.
	 */
	public static boolean gameOver = false;
	/**
	 * Set when a two-player turn-change message is shown. run() treats it like a finished game:
	 * once every piece has stopped it sets gameOver so the dialog appears, and it clears this
	 * flag.
	 */
	public static boolean showingMessage = false;
	public static boolean useTopBar = false;
	public static boolean useBottomBar = true;
	/**
	 * End colours of the vertical gradient that paintBoard draws behind the board.
	 */
	public int boardColor1 = 14423100;
	public int boardColor2 = 11674146;
	/**
	 * Selects the single alternate capture animation, timed by captureFrames, instead of the
	 * side-specific capture sprites.
	 */
	public boolean useAltSprites = false;
	public boolean twoPlayer = false;
	/**
	 * True while the player must pick a piece; false while a piece is held and the next select
	 * press names its target square.
	 */
	public boolean selectingPiece = true;
	public boolean showingPauseMenu = false;
	/**
	 * Indices 0 to 34 cover the 32 dark squares row by row, four per row, with 8, 17, 26 and 35
	 * left BLOCKED. Because of these gaps a step down-left adds 4 and down-right adds 5. Example:
	 * square 0 (row 0, column 1) reaches 4 and 5, while square 3 at the right edge reaches 8,
	 * which is a blocked gap.
	 */
	public int[] board = new int[36];
	/**
	 * Copy of board taken on reset and again before each human move is checked.
	 */
	public int[] boardBackup = new int[36];
	/**
	 * Piece value being moved; it is promoted to a king early when a multi-jump reaches the far
	 * row.
	 */
	public int heldPiece;
	/**
	 * Side whose turn it is for human input; the computer plays opponent(currentSide).
	 */
	public int currentSide;
	public boolean dragging = false;
	/**
	 * Set by markCaptured when a move removed a piece and cleared by movePiece. After movePiece
	 * followed by markCaptured it therefore tells whether that move captured.
	 */
	public boolean mustJump = false;
	/**
	 * Board index of the held piece.
	 */
	public int selectedIndex;
	/**
	 * Landing square of the latest move. paintBoard compares its animated position with other
	 * squares to start capture animations on the squares the piece passes.
	 */
	public int lastTarget = 0;
	/**
	 * Search depth handed to minimax: 0, 1 or 2. It is assigned from the level only when
	 * paintBoard draws the level panel.
	 */
	public int difficulty = 2;
	/**
	 * True while finishMove runs, so run() does not start a second search.
	 */
	public boolean computing = false;
	/**
	 * Recomputed by paintBoard on every frame: true while any cell still shows a capture
	 * animation.
	 */
	public boolean turnPending = false;
	/**
	 * True when the last capture was made by side B, which makes paintBoard animate side A pieces
	 * as the captured ones.
	 */
	public boolean kingSide = false;
	/**
	 * Recomputed by paintBoard on every frame as true while a piece is sliding. finishMove also
	 * sets it, so human input waits until the next frame.
	 */
	public boolean aiBusy = false;
	/**
	 * Set when side A has no pieces or no moves left. In a one-player game that is the computer's
	 * side, and keyPressed then raises the level.
	 */
	public static boolean playerLost = false;
	/**
	 * Set when side B has no pieces or no moves left. A one-player game then lowers the level.
	 */
	public boolean player2Lost = false;
	/**
	 * Text line height, mainMenu's line height plus 2, refreshed by paintBoard.
	 */
	public int lineHeight = 0;
	/**
	 * True while a multi-jump keeps the same piece held.
	 */
	public boolean jumpMade = false;
	/**
	 * Total x distance of the current slide, stored when that slide's step counter starts.
	 */
	public int animDistance = 0;
	/**
	 * Read modulo 8: remainders 3 to 7 draw and 0 to 2 hide, so blinking items are visible five
	 * counts out of eight.
	 */
	public static long blinkCounter;
	/**
	 * True until the first paintBoard pass sets every cell's animation target to its own square.
	 */
	public boolean firstPaint = true;
	/**
	 * Destination and origin of the move that chooseBestMove chose.
	 */
	public int bestTo;
	public int bestFrom;
	/**
	 * Captures in the current chain. A value of 0, 1 or more picks message 26, 27 or 28 for the
	 * scrolling banner.
	 */
	public int jumpCount = 0;
	public static int languageIndex = 0;
	public Sprite titleSprite;
	public Sprite boardSprite;
	public Sprite pieceSprite;
	public Sprite frameSprite;
	public Sprite cursorSprite;
	public Sprite pieceASprite;
	public Sprite pieceBSprite;
	public Sprite kingASprite;
	public Sprite kingBSprite;
	public Sprite borderSprite;
	public Sprite cornerSprite;
	public Sprite clockSprite;
	public Sprite countIcon;
	public Sprite menuBackground;
	public CachedImage levelSheet;
	public CachedImage numberSheet;
	/**
	 * In a one-player game this marks the computer's turn. It is set after the human moves and
	 * kept while the computer chains jumps; run() then calls finishMove.
	 */
	public boolean continuesJump = false;
	/**
	 * Frame counter for the alternate capture animation, reset after 9 frames.
	 */
	public int captureFrames = 0;
	public ScrollableMenu mainMenu;
	public ScrollableMenu sideMenu;
	/**
	 * Screen state: 5 is the first language choice, 0 the audio prompt, 7 the title image, 1 the
	 * press-a-key screen, 2 the menus and 3 the board. paint and keyPressed both switch on it.
	 */
	public static int state = 4;
	/**
	 * Wrapped lines of strings[79] shown while paused; keyPressed sets this to null on resume.
	 */
	public static String[] creditsLines;
	/**
	 * Audio on or off. While false, playMusic only remembers the track.
	 */
	public static boolean soundOn = false;
	public static volatile int tick = 0;
	/**
	 * Entries 1 to 6 are compared with the selected menu text and map to languageIndex values 1 to
	 * 6.
	 */
	public static String[] languageNames = new String[] { "Language", "English", "Italiano", "Fran\u00e7ais",
			"Espa\u00f1ol", "Deutsch", "\u010cesky", "Settings" };
	/**
	 * Built-in text table used until loadStrings replaces it. Code reads entries only by fixed
	 * index, so a replacement table must keep the same order.
	 */
	public static String[] strings = new String[] { "Play!", "Highscores", "Reset Game", "Audio ", "Language",
			"Help", "About", "Exit", "1 player", "2 player", "Continue", "Restart", "Main menu", "Meksykanski",
			"Amerykanski", "Brazylijski", "Szwajcarski", "Luksemburski", "Rzymski", "Enable audio?", "Yes", "No",
			"Press any key", "Jestes w hell-pie", "Jestes w a-bucie", "Are you sure you want to exit?", "Good",
			"Great", "Awsome",
			"pisze co chce ile chce i wogole bo to wszystko i tak jest dla testow hahahaha. a nie . buahahahaha",
			"Level", "Zdzichu", "Franek", "Fonzie", "Bart", "Bear", "Beer", "Baer", "Gggg", "Ffff", "HopSiup",
			"Opponent : ", "Skill" };
	/**
	 * Thread that startThread creates to execute run(); each call creates a new one.
	 */
	public Thread worker = null;
	public String defaultColor = "black";
	/**
	 * First square of the moving side that can capture, recorded when a piece is picked up. A
	 * plain move while this is set forfeits the piece on that square.
	 */
	public int captureIndex = -1;
	/**
	 * 1 draws with the system font and 2 with the bitmap font sprite. paint resets it to 1 after
	 * each frame's screen is drawn.
	 */
	public static int textMode = 1;
	public static Sprite fontSprite;
	public static Sprite fontSpriteDigits;
	public static boolean paused = false;
	public static boolean savedGameOver = false;
	/**
	 * Last track index, reused when playMusic is called with -1.
	 */
	public static int musicIndex = 0;
	/**
	 * While set, playMusic starts only track 2.
	 */
	public static boolean musicLocked = false;
	public static AudioClip music;
	/**
	 * Index into strings of the text that drawMessage scrolls.
	 */
	public static int messageIndex;
	/**
	 * -1 when no banner is scrolling; otherwise drawMessage's frame number, which advances once
	 * per frame up to 40 or 43.
	 */
	public static int scrollPos = -1;
	/**
	 * Top of the level panel, recomputed by paintBoard to centre four text lines plus the skill
	 * bar.
	 */
	public int panelY = 1000;
	/**
	 * Image resource names. createSprite uses the same index into imageSizes for the frame width
	 * and height.
	 */
	public static String[] imagePaths = new String[] { "g_checkers_176x220", "g_ramka_162x162", "g_pole_152x152",
			"g_logo_150x124", "g_fontgraf_14x14", "g_damkacrozp_34x37", "g_damkabrozp_34x37", "g_czarrozp_34x37",
			"g_bialyrozp_34x37", "g_fire_23x38", "g_icons_22x23", "g_pionek_17x19", "g_selector_21x21",
			"g_pasek_21x21", "g_pionicon_15x12", "g_strz_11x9", "g_skill_29x10", "g_skillemp_29x10", "g_strzp_9x11",
			"g_timericon_13x13" };
	public static int[][] imageSizes = new int[][] { { 176, 220 }, { 162, 162 }, { 152, 152 }, { 150, 124 },
			{ 14, 14 }, { 34, 37 }, { 34, 37 }, { 34, 37 }, { 34, 37 }, { 23, 38 }, { 22, 23 }, { 17, 19 },
			{ 21, 21 }, { 21, 21 }, { 15, 12 }, { 11, 9 }, { 29, 10 }, { 29, 10 }, { 9, 11 }, { 13, 13 } };

	/**
	 * Returns the other side for values 0 to 3: 0 and 2 give 1, while 1 and 3 give 0. Negative
	 * cell values pass through unchanged.
	 */
	private static int opponent(int side) {
		return ((side >= 0) ? ((side + 1) % 2) : side);
	}

	/**
	 * Promotes a man to its king (0 becomes 2, 1 becomes 3); kings and negative values stay as
	 * they are.
	 */
	private static int toKing(int piece) {
		return ((piece == 0 || piece == 1) ? (piece + 2) : piece);
	}

	/**
	 * Maps any piece to its side by parity: KING_A (2) gives SIDE_A (0) and KING_B (3) gives
	 * SIDE_B (1). Negative values pass through.
	 */
	private static int side(int piece) {
		return ((piece >= 0) ? (piece % 2) : piece);
	}

	/**
	 * Loads the font, sprites and cells and picks the start state. With no language set it starts
	 * at state 5 for the first language choice; otherwise it loads that language's strings and
	 * starts at the audio prompt, state 0.
	 */
	public CheckersGame() {
		if (languageIndex == 0) {
			setState(5);
			state = 5;
		} else {
			loadStrings();
			setState(0);
			state = 0;
		}

		instance = this;

		// The dialog box is the screen width minus 10 wide and a quarter of the screen height
		// tall.
		dialog = new ScrollableMenu(screenWidth - 10, screenHeight / 4, 1, 2, null, false, 1, 0);

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Only 36 of the 46 cell slots get objects, so any index into cells must stay below 36.
		for (int i = 0; i < 36; ++i) {
			cells[i] = new Cell();
		}

		titleSprite = createSprite(3);
		boardSprite = createSprite(2);
		pieceSprite = createSprite(11);
		frameSprite = createSprite(1);
		menuBackground = createSprite(0);
		cursorSprite = createSprite(12);
		borderSprite = createSprite(13);
		cornerSprite = createSprite(10);
		clockSprite = createSprite(19);
		countIcon = createSprite(14);
		fontSprite = createSprite(4);
		kingASprite = createSprite(6);
		kingBSprite = createSprite(5);
		// numberSheet and levelSheet are the two image strips that drawLevelIcon layers to draw
		// the skill bar.
		numberSheet = CachedImage.load(imagePaths[17]);

		if (!useAltSprites) {
			pieceASprite = createSprite(8);
			pieceBSprite = createSprite(7);
		} else {
			pieceASprite = createSprite(9);
		}

		cornerSprite = createSprite(10);
		levelSheet = CachedImage.load(imagePaths[16]);
	}

	/**
	 * Fills mainMenu with the title and items for screen id (sideMenu too for screen 19), records
	 * id in screenId, and resizes mainMenu to the screen height minus 51. An unknown id leaves
	 * screenId as it was but still resizes the menu. Screen 41 only sets the id, because run()
	 * loads that screen's message itself.
	 */
	public final void showScreen(int id) {
		int screen = screenId;

		switch (id) {
		case 18:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[2], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setItems(new String[] { strings[29] }, 1);
			screen = 18;
			break;

		case 19:
			sideMenu.hasTitle = true;

			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[1], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			sideMenu.titleLines = ScrollableMenu.wrapText(strings[1], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			sideMenu.setHeaderGap(20, 2);

			highscores = " ";
			rules = (new StringBuffer()).append(strings[52]).append("\n").append(strings[53]).append("\n")
					.append(strings[54]).append("\n").append(strings[54]).append("\n").append(strings[55]).append("\n")
					.append(strings[55]).append("\n").append(strings[56]).append("\n").append(strings[56]).append("\n")
					.append(strings[57]).append("\n").append(strings[57]).append("\n").append(strings[58]).append("\n")
					.append(strings[58]).append("\n").append(strings[58]).toString();

			// Level 13 has no entry of its own in the range the loop below scans, so its marker
			// goes at the top.
			if (level == 13) {
				highscores = (new StringBuffer()).append(highscores).append(strings[74]).append("\n").toString();
			}

			// The list runs from strings[42] down to strings[31]. strings[74] is inserted right
			// after the entry for the current level, at index level + 30. Example: level 5 puts it
			// after strings[35], and level 1 puts it after strings[31] at the very end.
			for (int i = 42; i > 31; --i) {
				highscores = (new StringBuffer()).append(highscores).append(strings[i]).append("\n").toString();

				if (level + 30 == i && level + 30 > 31 && level != 13) {
					highscores = (new StringBuffer()).append(highscores).append(strings[74]).append("\n").toString();
				}
			}

			highscores = (new StringBuffer()).append(highscores).append(strings[31]).toString();

			if (level + 30 == 31) {
				highscores = (new StringBuffer()).append(highscores).append("\n").append(strings[74]).toString();
			}

			mainMenu.setItems(new String[] { highscores }, 4);
			sideMenu.setItems(new String[] { rules }, 8);
			// sideMenu gets the same size as mainMenu, so the rules column scrolls in the same
			// area as the list.
			sideMenu.setMenuSize(screenWidth, screenHeight - 30 - 21);
			screen = 19;
			break;

		case 20:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[12], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			// The same six entries also go into sideMenu. keyPressed decides what to do by
			// checking which label the selected text contains.
			mainMenu.setOptions(new String[] { strings[0], strings[1], strings[49], strings[5], strings[6], strings[7] },
					1);
			sideMenu.setOptions(
					new String[] { strings[0], strings[1], strings[49], strings[5], strings[6], strings[7] }, 1);
			screen = 20;
			break;

		case 21:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[73], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setOptions(new String[] { strings[8], strings[9] }, 1);
			screen = 21;
			break;

		case 22:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[5], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setItems(new String[] { strings[23] }, 4);
			screen = 22;
			break;

		case 23:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[6], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setItems(new String[] { strings[24] }, 4);
			screen = 23;
			break;

		case 26:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[4], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setOptions(new String[] { languageNames[1], languageNames[3], languageNames[5] }, 1);
			screen = 26;
			break;

		case 27:
			mainMenu.hasTitle = false;
			mainMenu.setItems(new String[] { strings[19] }, 1);
			screen = 27;
			break;

		case 28:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[7], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setItems(new String[] { strings[25] }, 1);
			screen = 28;
			break;

		// The level is capped at 12 in both the number and the opponent name strings[30 + level];
		// for example, level 13 shows 12 and strings[42].
		case 29:
			mainMenu.hasTitle = false;
			messageBuffer[0] = (new StringBuffer()).append(strings[30]).append(" ").append(Math.min(level, 12)).append("\n")
					.append(strings[41]).append(strings[30 + Math.min(level, 12)]).toString();
			mainMenu.setItems(messageBuffer, 1);
			screen = 29;
			break;

		case 30:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[49], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setOptions(new String[] { strings[2], strings[3], strings[4] }, 1);
			// After the labels are set, the audio entry (item 1 here, item 2 on screen 40) is
			// rebuilt with the on or off word, strings[64] or strings[65].
			mainMenu.replaceItem((new StringBuffer()).append(strings[3])
					.append(" ").append(soundOn ? strings[64] : strings[65]).toString(), 1);
			screen = 30;
			break;

		case 40:
			mainMenu.hasTitle = true;
			mainMenu.titleLines = ScrollableMenu.wrapText(strings[75], mainMenu.width, mainMenu.fontType,
					mainMenu.font, ScrollableMenu.charSprite);
			mainMenu.setHeaderGap(20, 2);
			mainMenu.setOptions(new String[] { strings[10], strings[11], strings[3], strings[12] }, 1);

			mainMenu.replaceItem((new StringBuffer()).append(strings[3])
					.append(" ").append(soundOn ? strings[64] : strings[65]).toString(), 2);
			screen = 40;
			break;

		case 41:
			screen = 41;
			break;

		default:
			break;
		}

		// The menu is resized for every id, including ids not handled above.
		screenId = screen;
		mainMenu.setMenuSize(screenWidth, screenHeight - 30 - 21);
	}

	public static void setState(int s) {
		state = s;
	}

	/**
	 * Body of the worker thread from startThread; it runs one check and returns. It ends a
	 * one-player game whose sides are both down to two or fewer pieces, all kings, with the
	 * screen-41 message. During play it lets the computer move through finishMove. Once a side has
	 * lost or a turn message is pending, it waits for every slide to stop and then sets gameOver
	 * so the dialog shows.
	 */
	public final void run() {
		// Piece and king counts here come from the last paintBoard pass. At level 13 the name
		// index uses level - 1, so it stays at strings[42].
		if ((!twoPlayer) && (!showingMessage) && (!aiBusy) && (!playerLost) && (!player2Lost) && (gameStarted) &&
				(player2Pieces <= 2) && (player2Kings == player2Pieces) && (player1Pieces <= 2) &&
				(player1Kings == player1Pieces)) {
			if (level == 13) {
				messageBuffer[0] = (new StringBuffer()).append(strings[30 + level - 1]).append(" ").append(strings[76])
						.toString();
			} else {
				messageBuffer[0] = (new StringBuffer()).append(strings[30 + level]).append(" ").append(strings[76])
						.toString();
			}

			mainMenu.setItems(messageBuffer, 1);
			screenId = 41;
			gameOver = true;
			return;
		}

		// Normal play, or anything still animating, busy or scrolling, leaves the end check for a
		// later call.
		if ((!playerLost && !player2Lost && !showingMessage) || aiBusy || gameOver || animating || turnPending ||
				scrollPos != -1) {
			// continuesJump marks the computer's turn in a one-player game, and computing stops a
			// second search from starting while one runs.
			if ((!computing) && (continuesJump) && (!aiBusy) && (!twoPlayer)) {
				finishMove();
			}

			return;
		}

		// A piece has stopped when its drawn position targetX equals its square's x; all 36 cells
		// must have stopped.
		int finishedCount = 0;

		for (int i = 0; i < 36; ++i) {
			if (cells[i].x == cells[i].targetX) {
				++finishedCount;
			}
		}

		if (finishedCount == 36) {
			gameOver = true;
			showingMessage = false;
		}
	}

	/**
	 * Text width in pixels for the current textMode: the font's width in mode 1, or one sprite
	 * frame width per character in mode 2 (5 characters with 14-pixel frames give 70). Any other
	 * mode throws IllegalArgumentException.
	 */
	private static int textWidth(String s) {
		switch (textMode) {
		case 1:
			return font.stringWidth(s);

		case 2:
			return fontSprite.getWidth() * s.length();

		default:
			throw new IllegalArgumentException("Niepoprawny argument");
		}
	}

	/**
	 * Replaces only the first occurrence of from and returns the same text when from is absent;
	 * replace("P2", "2", "X") gives "PX". The turn and win messages use it twice: first the old
	 * number or name becomes X, then X becomes the new one.
	 */
	private static String replace(String str, String from, String to) {
		int start = str.indexOf(from);
		StringBuffer buffer = new StringBuffer(str);

		if (start != -1) {
			buffer.delete(start, start + from.length());
			buffer.insert(start, to);
		}

		return buffer.toString();
	}

	/**
	 * Scores boardState for player on a 0 to 240 scale, where men count 10 and kings 20 because
	 * case 2 falls through into case 0. The result is 240 times the player's share of material: 0
	 * when the player has nothing, 240 when the opponent has nothing. Example: three A men (30)
	 * against one B king (20) give 240 * 30 / 50 = 144 for player 0 and 96 for player 1. Any other
	 * player value scores 0.
	 */
	private int evaluate(int player, int[] boardState) {
		int p1Score = 0;
		int p2Score = 0;

		// kings count twice through the fall-through
		for (int i = 0; i < 36; i++) {
			switch (boardState[i]) {
			case 2:
				p1Score += 10;
			case 0:
				p1Score += 10;
				break;

			case 3:
				p2Score += 10;
			case 1:
				p2Score += 10;
				break;

			default:
				break;
			}
		}

		switch (player) {
		case 0:
			if (p1Score == 0) {
				return 0;
			}

			if (p2Score == 0) {
				return 240;
			}

			return 240 * p1Score / (p1Score + p2Score);

		case 1:
			if (p1Score == 0) {
				return 240;
			}

			if (p2Score == 0) {
				return 0;
			}

			return 240 * p2Score / (p1Score + p2Score);

		default:
			return 0;
		}
	}

	/**
	 * Returns a square the piece on position can capture to on testBoard, or -1. Candidates are
	 * offsets along the four diagonals, all multiples of 4 or 5. A candidate counts only if the
	 * cells' screen x agrees with its direction and canJumpTo accepts it. Each accepted jump is
	 * applied to a copy and the search recurses from the landing square. The first jump that can
	 * be continued wins; otherwise the last accepted one is returned.
	 */
	private int findJump(int position, int side, int[] testBoard) {
		int[] possibleJumps = new int[24];
		int bestJump = -1;
		int[] workingBoard = new int[36];

		// side() is negative only for EMPTY or BLOCKED, so those never search, while kings map to
		// their side and do.
		if (side(side) != SIDE_A && side(side) != SIDE_B) {
			return -1;
		}

		// 20 appears twice because it lies on both diagonals in the same direction; the x test
		// below decides which diagonal a candidate stands for.
		possibleJumps[0] = position - 8;
		possibleJumps[1] = position - 10;
		possibleJumps[2] = position + 8;
		possibleJumps[3] = position + 10;
		possibleJumps[4] = position + 12;
		possibleJumps[5] = position - 12;
		possibleJumps[6] = position + 15;
		possibleJumps[7] = position - 15;
		possibleJumps[8] = position + 16;
		possibleJumps[9] = position - 16;
		possibleJumps[10] = position + 20;
		possibleJumps[11] = position - 20;
		possibleJumps[12] = position + 20;
		possibleJumps[13] = position - 20;
		possibleJumps[14] = position + 25;
		possibleJumps[15] = position - 25;
		possibleJumps[16] = position + 24;
		possibleJumps[17] = position - 24;
		possibleJumps[18] = position + 30;
		possibleJumps[19] = position - 30;
		possibleJumps[20] = position + 28;
		possibleJumps[21] = position - 28;
		possibleJumps[22] = position + 35;
		possibleJumps[23] = position - 35;

		for (int i = 0; i < 24; ++i) {
			// Diagonal test: a larger index with a larger x is the +5 diagonal, and a larger index
			// with a smaller x is the +4 one; smaller indices mirror this. Example from square 9:
			// target 19 counts as down-right only if its x is greater and (19 - 9) % 5 == 0. The x
			// values come from paintBoard's layout.
			if (possibleJumps[i] >= 0 && possibleJumps[i] <= 34 && ((possibleJumps[i] > position &&
					cells[possibleJumps[i]].x > cells[position].x && (possibleJumps[i] - position) % 5 == 0) ||
					(possibleJumps[i] > position && cells[possibleJumps[i]].x < cells[position].x &&
							(possibleJumps[i] - position) % 4 == 0) ||
					(possibleJumps[i] < position && cells[possibleJumps[i]].x > cells[position].x &&
							(position - possibleJumps[i]) % 4 == 0) ||
					(possibleJumps[i] < position && cells[possibleJumps[i]].x < cells[position].x &&
							(position - possibleJumps[i]) % 5 == 0)) &&
					canJumpTo(position, possibleJumps[i], testBoard, side)) {
				// The jump is tried on a copy so testBoard stays as given, although applyJump may
				// still set the shared mustJump field.
				System.arraycopy(testBoard, 0, workingBoard, 0, 36);
				applyJump(position, possibleJumps[i], workingBoard);

				bestJump = possibleJumps[i];

				// stop at the first jump that can be continued
				if (findJump(possibleJumps[i], side, workingBoard) >= 0) {
					i = 24;
				}
			}
		}

		return bestJump;
	}

	/**
	 * Returns the lowest index holding a piece of targetSide that has a capture on state, or -1.
	 * The loop stops at the first hit because pos becomes non-negative.
	 */
	private int findJumper(int targetSide, int[] state) {
		int pos = -1;

		for (int i = 0; pos < 0 && i < 36; ++i) {
			if (side(state[i]) == targetSide && findJump(i, targetSide, state) >= 0) {
				pos = i;
			}
		}

		return pos;
	}

	/**
	 * Returns position itself when it holds a piece of side that can capture, and -1 otherwise.
	 */
	private int canJumpFrom(int position, int side, int[] state) {
		int pos = -1;

		if (side(state[position]) == side && findJump(position, side, state) >= 0) {
			pos = position;
		}

		return pos;
	}

	/**
	 * Scans squares along the diagonal between from and to and returns 1 when one holds an
	 * opposing man or king, else -1. canJumpTo requires this for long king captures. Callers
	 * already require testBoard[to] to be EMPTY, so the second half of each test is then true
	 * whenever the first half is.
	 */
	private int capturableOnPath(int from, int to, int[] testBoard, int side) {
		if (to > from) {
			// Down-right diagonal: scanned in steps of 5 from from + 5 up to to - 2.
			if (cells[to].x > cells[from].x) {
				for (int i = from + 5; i < to - 1; i += 5) {
					if ((testBoard[i] == opponent(side) || (testBoard[i] == KING_B && (side == SIDE_A)) ||
							(testBoard[i] == KING_A && (side == SIDE_B))) && ((testBoard[i] == side) ||
							(testBoard[i] == EMPTY) || (testBoard[i + 5] == EMPTY) || (testBoard[to] == EMPTY))) {
						return 1;
					}
				}
			}

			else {
				// Down-left diagonal: scanned in steps of 4.
				for (int i = from + 4; i < to - 1; i += 4) {
					if ((testBoard[i] == opponent(side) || (testBoard[i] == KING_B && (side == SIDE_A)) ||
							(testBoard[i] == KING_A && (side == SIDE_B))) && ((testBoard[i] == side) ||
							(testBoard[i] == EMPTY) || (testBoard[i + 4] == EMPTY) || (testBoard[to] == EMPTY))) {
						return 1;
					}
				}
			}
		}

		else if (to < from) {
			// Up-left diagonal: scanned upward from to in steps of 5.
			if (cells[to].x < cells[from].x) {
				for (int i = to; i < from - 1; i += 5) {
					if ((testBoard[i] == opponent(side) || (testBoard[i] == KING_B && (side == SIDE_A)) ||
							(testBoard[i] == KING_A && (side == SIDE_B))) && ((testBoard[i] == side) ||
							(testBoard[i] == EMPTY) || (testBoard[i + 5] == EMPTY) || (testBoard[to] == EMPTY))) {
						return 1;
					}
				}
			}

			else {
				// Up-right diagonal: scanned in steps of 4, starting one step past to.
				for (int i = to + 4; i < from - 1; i += 4) {
					if ((testBoard[i] == opponent(side) || (testBoard[i] == KING_B && (side == SIDE_A)) ||
							(testBoard[i] == KING_A && (side == SIDE_B))) && ((testBoard[i] == side) ||
							(testBoard[i] == EMPTY) || (testBoard[i + 4] == EMPTY) || (testBoard[to] == EMPTY))) {
						return 1;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Tells whether side has any legal move at all. For each of its pieces it asks canCaptureTo
	 * about single steps (4, 5) and short captures (8, 10) in both directions, and it returns true
	 * at the first success. False means the side is blocked, which the callers turn into a loss.
	 */
	private boolean hasCapture(int side) {
		for (int i = 0; i < 35; ++i) {
			if (((board[i] == SIDE_B) || (board[i] == KING_B)) && (side == SIDE_B) ||
					((board[i] == SIDE_A) || (board[i] == KING_A)) && (side == SIDE_A)) {
				if (canCaptureTo(i, i + 4, board, side(side))) {
					return true;
				}

				if (canCaptureTo(i, i - 4, board, side(side))) {
					return true;
				}

				if (canCaptureTo(i, i + 5, board, side(side))) {
					return true;
				}

				if (canCaptureTo(i, i - 5, board, side(side))) {
					return true;
				}

				if (canCaptureTo(i, i + 8, board, side(side))) {
					return true;
				}

				if (canCaptureTo(i, i - 8, board, side(side))) {
					return true;
				}

				if (canCaptureTo(i, i + 10, board, side(side))) {
					return true;
				}

				if (canCaptureTo(i, i - 10, board, side(side))) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks a long king move from from to to. to must be EMPTY, and the distance must be a
	 * multiple of 5 or 4 according to the x direction. No square on the way may hold the mover's
	 * man or king, and no two occupied squares may sit back to back. Passing single pieces is
	 * therefore allowed: from 0 to 15 with an enemy on 5 and 10 empty passes.
	 */
	private boolean isPathClear(int from, int to, int[] testBoard, int side) {
		if (testBoard[to] != EMPTY) {
			return false;
		}

		if (to > from) {
			if (cells[to].x > cells[from].x) {
				if ((to - from) % 5 != 0) {
					return false;
				}

				for (int i = from + 5; i < to + 1; i += 5) {
					if ((testBoard[i] == toKing(side)) || (testBoard[i] == side(side)) ||
							(testBoard[i] != EMPTY && testBoard[i + 5] != EMPTY) || (testBoard[to] != EMPTY)) {
						return false;
					}
				}

				return true;
			}

			if ((to - from) % 4 != 0) {
				return false;
			}

			for (int i = from + 4; i < to + 1; i += 4) {
				if ((testBoard[i] == toKing(side)) || (testBoard[i] == side(side)) ||
						(testBoard[i] != EMPTY && testBoard[i + 4] != EMPTY) || (testBoard[to] != EMPTY)) {
					return false;
				}
			}
		} else if (to < from) {
			// Moving up with a smaller x uses steps of 5. The pair test skips i + 5 == from
			// because from still holds the moving piece.
			if (cells[to].x < cells[from].x) {
				if ((to - from) % 5 != 0) {
					return false;
				}

				for (int i = to; i < from - 4; i += 5) {
					if ((testBoard[i] == toKing(side)) || (testBoard[i] == side(side)) ||
							(testBoard[i] != EMPTY && testBoard[i + 5] != EMPTY && i + 5 != from) ||
							(testBoard[to] != EMPTY)) {
						return false;
					}
				}

				return true;
			}

			if ((to - from) % 4 != 0) {
				return false;
			}

			// Moving up with a larger x uses steps of 4, with the same exception for the square
			// that holds the mover.
			for (int i = to; i < from - 3; i += 4) {
				if ((testBoard[i] == toKing(side)) || (testBoard[i] == side(side)) ||
						(testBoard[i] != EMPTY && testBoard[i + 4] != EMPTY && i + 4 != from) ||
						(testBoard[to] != EMPTY)) {
					return false;
				}
			}

			return true;
		}

		return true;
	}

	/**
	 * Decides whether the piece on from may capture by landing on to. Both squares must be in
	 * 0..35, from must hold player's piece and to must be EMPTY. The move is then either a short
	 * jump of 8 or 10 over an adjacent opponent, in either direction so men capture backwards too,
	 * or a king move over a listed distance that isPathClear allows and that passes an opponent.
	 * player must be a side value, 0 or 1, because side(testBoard[from]) never equals a king
	 * value.
	 */
	private boolean canJumpTo(int from, int to, int[] testBoard, int player) {
		if (side(player) == currentSide) {
			if ((to >= 0) && (to <= 35) && (from >= 0) && (from <= 35) && (side(testBoard[from]) == player) &&
					(testBoard[to] == EMPTY) && ((from - to == 10 && side(testBoard[from - 5]) == opponent(player)) ||
							(from - to == 8 && side(testBoard[from - 4]) == opponent(player)) ||
							(to - from == 10 && side(testBoard[from + 5]) == opponent(player)) ||
							(to - from == 8 && side(testBoard[from + 4]) == opponent(player)) ||
							(testBoard[from] == toKing(player)) &&
									((to - from == 4) || (to - from == 5) || (from - to == 8) || (from - to == 10) ||
											(from - to == 12) || (from - to == 15) || (from - to == 16) ||
											(from - to == 20) ||
											(from - to == 20) || (from - to == 25) || (from - to == 24) ||
											(from - to == 30) ||
											(from - to == 28) || (from - to == 35) || (to - from == 8) ||
											(to - from == 10) ||
											(to - from == 12) || (to - from == 15) || (to - from == 16) ||
											(to - from == 20) ||
											(to - from == 20) || (to - from == 25) || (to - from == 24) ||
											(to - from == 30) ||
											(to - from == 28) || (to - from == 35)) &&
									isPathClear(from, to, testBoard, player) &&
									capturableOnPath(from, to, testBoard, player) > 0)) {
				return true;
			}

			return false;
		}

		if ((to >= 0) && (to <= 35) && (from >= 0) && (from <= 35) && (side(testBoard[from]) == player) &&
				(testBoard[to] == EMPTY) && ((from - to == 10 && side(testBoard[from - 5]) == opponent(player)) ||
						(from - to == 8 && side(testBoard[from - 4]) == opponent(player)) ||
						(to - from == 10 && side(testBoard[from + 5]) == opponent(player)) ||
						(to - from == 8 && side(testBoard[from + 4]) == opponent(player)) ||
						(testBoard[from] == toKing(player)) &&
								((to - from == 4) || (to - from == 5) || (from - to == 8) || (from - to == 10) ||
										(from - to == 12) || (from - to == 15) || (from - to == 16) ||
										(from - to == 20) ||
										(from - to == 20) || (from - to == 25) || (from - to == 24) ||
										(from - to == 30) ||
										(from - to == 28) || (from - to == 35) || (to - from == 8) ||
										(to - from == 10) ||
										(to - from == 12) || (to - from == 15) || (to - from == 16) ||
										(to - from == 20) ||
										(to - from == 20) || (to - from == 25) || (to - from == 24) ||
										(to - from == 30) ||
										(to - from == 28) || (to - from == 35)) &&
								isPathClear(from, to, testBoard, player) &&
								capturableOnPath(from, to, testBoard, player) > 0 && (testBoard[to] == EMPTY))) {
			return true;
		}

		return false;
	}

	/**
	 * The general legality test for any move, not only captures. Besides canJumpTo's short
	 * captures it accepts a single forward step: 4 or 5 toward lower indices for side B, toward
	 * higher indices for side A. For a king it accepts any listed distance that isPathClear
	 * allows. Example: a side A man on 9 may go to 13 or 14 if empty, but not to 4.
	 */
	private boolean canCaptureTo(int from, int to, int[] testBoard, int player) {
		if (side(player) == SIDE_B) {
			if ((to >= 0) && (to <= 35) && (from >= 0) && (from <= 35) && (side(testBoard[from]) == player) &&
					(testBoard[to] == EMPTY) && ((from - to == 4) || (from - to == 5) ||
							(from - to == 10 && side(testBoard[from - 5]) == opponent(player)) ||
							(from - to == 8 && side(testBoard[from - 4]) == opponent(player)) ||
							(to - from == 10 && side(testBoard[from + 5]) == opponent(player)) ||
							(to - from == 8 && side(testBoard[from + 4]) == opponent(player)) ||
							(testBoard[from] == toKing(player)) &&
									((to - from == 4) || (to - from == 5) || (from - to == 4) || (from - to == 5) ||
											(from - to == 8) || (from - to == 10) ||
											(from - to == 12) || (from - to == 15) || (from - to == 16) ||
											(from - to == 20) || (from - to == 20) ||
											(from - to == 25) ||
											(from - to == 24) || (from - to == 30) || (from - to == 28) ||
											(from - to == 35) ||
											(to - from == 8) || (to - from == 10) || (to - from == 12) ||
											(to - from == 15) ||
											(to - from == 16) || (to - from == 20) || (to - from == 20) ||
											(to - from == 25) ||
											(to - from == 24) || (to - from == 30) || (to - from == 28) ||
											(to - from == 35)) &&
									isPathClear(from, to, testBoard, player))) {
				return true;
			}

			return false;
		}

		if ((to >= 0) && (to <= 35) && (from >= 0) && (from <= 35) && (side(testBoard[from]) == player) &&
				(testBoard[to] == EMPTY) && ((to - from == 4) || (to - from == 5) ||
						(from - to == 10 && side(testBoard[from - 5]) == opponent(player)) ||
						(from - to == 8 && side(testBoard[from - 4]) == opponent(player)) ||
						(to - from == 10 && side(testBoard[from + 5]) == opponent(player)) ||
						(to - from == 8 && side(testBoard[from + 4]) == opponent(player)) ||
						(testBoard[from] == toKing(player)) &&
								((to - from == 4) || (to - from == 5) || (from - to == 8) || (from - to == 10) ||
										(from - to == 12) || (from - to == 15) || (from - to == 16) ||
										(from - to == 20) ||
										(from - to == 4) || (from - to == 5) || (from - to == 20) ||
										(from - to == 25) ||
										(from - to == 24) || (from - to == 30) || (from - to == 28) ||
										(from - to == 35) ||
										(to - from == 8) || (to - from == 10) || (to - from == 12) ||
										(to - from == 15) ||
										(to - from == 16) || (to - from == 20) || (to - from == 20) ||
										(to - from == 25) ||
										(to - from == 24) || (to - from == 30) || (to - from == 28) ||
										(to - from == 35)) &&
								isPathClear(from, to, testBoard, player))) {
			return true;
		}

		return false;
	}

	/**
	 * Moves the value on from to to and empties from, in place, returning the same array. It
	 * clears mustJump, so markCaptured must run after it to record a capture.
	 */
	private int[] movePiece(int from, int to, int[] moveBoard) {
		moveBoard[to] = moveBoard[from];
		moveBoard[from] = EMPTY;
		mustJump = false;

		return moveBoard;
	}

	/**
	 * First clears every cell flag, then empties every square strictly between from and to for the
	 * move's distance, flagging the cells that held a piece so paintBoard animates their removal.
	 * mustJump becomes true when anything was removed. Distance 20 is split by the cells' x: the
	 * +5 diagonal passes 5, 10 and 15, the +4 one passes 4, 8, 12 and 16. Finally kingSide records
	 * whether the piece now on to belongs to side B, so movePiece must run first.
	 */
	private int[] markCaptured(int from, int to, int[] bd) {
		for (int i = 0; i < 36; ++i) {
			cells[i].flagged = false;
		}

		if (to > from) {
			if (to - from == 8) {
				if (bd[from + 4] != EMPTY) {
					cells[from + 4].flagged = true;
					mustJump = true;
				}

				bd[from + 4] = EMPTY;
			} else if (to - from == 10) {
				if (bd[from + 5] != EMPTY) {
					cells[from + 5].flagged = true;
					mustJump = true;
				}

				bd[from + 5] = EMPTY;
			} else if (to - from == 12) {
				if (bd[from + 4] != EMPTY) {
					cells[from + 4].flagged = true;
					mustJump = true;
				}

				if (bd[from + 8] != EMPTY) {
					cells[from + 8].flagged = true;
					mustJump = true;
				}

				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
			} else if (to - from == 15) {
				if (bd[from + 5] != EMPTY) {
					cells[from + 5].flagged = true;
					mustJump = true;
				}

				if (bd[from + 10] != EMPTY) {
					cells[from + 10].flagged = true;
					mustJump = true;
				}

				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
			} else if (to - from == 16) {
				if (bd[from + 4] != EMPTY) {
					cells[from + 4].flagged = true;
					mustJump = true;
				}

				if (bd[from + 8] != EMPTY) {
					cells[from + 8].flagged = true;
					mustJump = true;
				}

				if (bd[from + 12] != EMPTY) {
					cells[from + 12].flagged = true;
					mustJump = true;
				}

				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
			} else if (to - from == 20 && cells[to].x > cells[from].x) {
				if (bd[from + 5] != EMPTY) {
					cells[from + 5].flagged = true;
					mustJump = true;
				}

				if (bd[from + 10] != EMPTY) {
					cells[from + 10].flagged = true;
					mustJump = true;
				}

				if (bd[from + 15] != EMPTY) {
					cells[from + 15].flagged = true;
					mustJump = true;
				}

				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
			} else if (to - from == 20 && cells[to].x < cells[from].x) {
				if (bd[from + 4] != EMPTY) {
					cells[from + 4].flagged = true;
					mustJump = true;
				}

				if (bd[from + 8] != EMPTY) {
					cells[from + 8].flagged = true;
					mustJump = true;
				}

				if (bd[from + 12] != EMPTY) {
					cells[from + 12].flagged = true;
					mustJump = true;
				}

				if (bd[from + 16] != EMPTY) {
					cells[from + 16].flagged = true;
					mustJump = true;
				}

				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
				bd[from + 16] = EMPTY;
			} else if (to - from == 25) {
				if (bd[from + 5] != EMPTY) {
					cells[from + 5].flagged = true;
					mustJump = true;
				}

				if (bd[from + 10] != EMPTY) {
					cells[from + 10].flagged = true;
					mustJump = true;
				}

				if (bd[from + 15] != EMPTY) {
					cells[from + 15].flagged = true;
					mustJump = true;
				}

				if (bd[from + 20] != EMPTY) {
					cells[from + 20].flagged = true;
					mustJump = true;
				}

				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
				bd[from + 20] = EMPTY;
			} else if (to - from == 24) {
				if (bd[from + 4] != EMPTY) {
					cells[from + 4].flagged = true;
					mustJump = true;
				}

				if (bd[from + 8] != EMPTY) {
					cells[from + 8].flagged = true;
					mustJump = true;
				}

				if (bd[from + 12] != EMPTY) {
					cells[from + 12].flagged = true;
					mustJump = true;
				}

				if (bd[from + 16] != EMPTY) {
					cells[from + 16].flagged = true;
					mustJump = true;
				}

				if (bd[from + 20] != EMPTY) {
					cells[from + 20].flagged = true;
					mustJump = true;
				}

				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
				bd[from + 16] = EMPTY;
				bd[from + 20] = EMPTY;
			} else if (to - from == 30) {
				if (bd[from + 5] != EMPTY) {
					cells[from + 5].flagged = true;
					mustJump = true;
				}

				if (bd[from + 10] != EMPTY) {
					cells[from + 10].flagged = true;
					mustJump = true;
				}

				if (bd[from + 15] != EMPTY) {
					cells[from + 15].flagged = true;
					mustJump = true;
				}

				if (bd[from + 20] != EMPTY) {
					cells[from + 20].flagged = true;
					mustJump = true;
				}

				if (bd[from + 25] != EMPTY) {
					cells[from + 25].flagged = true;
					mustJump = true;
				}

				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
				bd[from + 20] = EMPTY;
				bd[from + 25] = EMPTY;
			} else if (to - from == 28) {
				if (bd[from + 4] != EMPTY) {
					cells[from + 4].flagged = true;
					mustJump = true;
				}

				if (bd[from + 8] != EMPTY) {
					cells[from + 8].flagged = true;
					mustJump = true;
				}

				if (bd[from + 12] != EMPTY) {
					cells[from + 12].flagged = true;
					mustJump = true;
				}

				if (bd[from + 16] != EMPTY) {
					cells[from + 16].flagged = true;
					mustJump = true;
				}

				if (bd[from + 20] != EMPTY) {
					cells[from + 20].flagged = true;
					mustJump = true;
				}

				if (bd[from + 24] != EMPTY) {
					cells[from + 24].flagged = true;
					mustJump = true;
				}

				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
				bd[from + 16] = EMPTY;
				bd[from + 20] = EMPTY;
				bd[from + 24] = EMPTY;
			} else if (to - from == 35) {
				if (bd[from + 5] != EMPTY) {
					cells[from + 5].flagged = true;
					mustJump = true;
				}

				if (bd[from + 10] != EMPTY) {
					cells[from + 10].flagged = true;
					mustJump = true;
				}

				if (bd[from + 15] != EMPTY) {
					cells[from + 15].flagged = true;
					mustJump = true;
				}

				if (bd[from + 20] != EMPTY) {
					cells[from + 20].flagged = true;
					mustJump = true;
				}

				if (bd[from + 25] != EMPTY) {
					cells[from + 25].flagged = true;
					mustJump = true;
				}

				if (bd[from + 30] != EMPTY) {
					cells[from + 30].flagged = true;
					mustJump = true;
				}

				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
				bd[from + 20] = EMPTY;
				bd[from + 25] = EMPTY;
				bd[from + 30] = EMPTY;
			}
		} else if (to < from) {
			if (from - to == 8) {
				if (bd[from - 4] != EMPTY) {
					cells[from - 4].flagged = true;
					mustJump = true;
				}

				bd[from - 4] = EMPTY;
			} else if (from - to == 10) {
				if (bd[from - 5] != EMPTY) {
					cells[from - 5].flagged = true;
					mustJump = true;
				}

				bd[from - 5] = EMPTY;
			} else if (from - to == 12) {
				if (bd[from - 4] != EMPTY) {
					cells[from - 4].flagged = true;
					mustJump = true;
				}

				if (bd[from - 8] != EMPTY) {
					cells[from - 8].flagged = true;
					mustJump = true;
				}

				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
			} else if (from - to == 15) {
				if (bd[from - 5] != EMPTY) {
					cells[from - 5].flagged = true;
					mustJump = true;
				}

				if (bd[from - 10] != EMPTY) {
					cells[from - 10].flagged = true;
					mustJump = true;
				}

				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
			} else if (from - to == 16) {
				if (bd[from - 4] != EMPTY) {
					cells[from - 4].flagged = true;
					mustJump = true;
				}

				if (bd[from - 8] != EMPTY) {
					cells[from - 8].flagged = true;
					mustJump = true;
				}

				if (bd[from - 12] != EMPTY) {
					cells[from - 12].flagged = true;
					mustJump = true;
				}

				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
			} else if (from - to == 20 && cells[to].x < cells[from].x) {
				if (bd[from - 5] != EMPTY) {
					cells[from - 5].flagged = true;
					mustJump = true;
				}

				if (bd[from - 10] != EMPTY) {
					cells[from - 10].flagged = true;
					mustJump = true;
				}

				if (bd[from - 15] != EMPTY) {
					cells[from - 15].flagged = true;
					mustJump = true;
				}

				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
			} else if (from - to == 20 && cells[to].x > cells[from].x) {
				if (bd[from - 4] != EMPTY) {
					cells[from - 4].flagged = true;
					mustJump = true;
				}

				if (bd[from - 8] != EMPTY) {
					cells[from - 8].flagged = true;
					mustJump = true;
				}

				if (bd[from - 12] != EMPTY) {
					cells[from - 12].flagged = true;
					mustJump = true;
				}

				if (bd[from - 16] != EMPTY) {
					cells[from - 16].flagged = true;
					mustJump = true;
				}

				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
				bd[from - 16] = EMPTY;
			} else if (from - to == 25) {
				if (bd[from - 5] != EMPTY) {
					cells[from - 5].flagged = true;
					mustJump = true;
				}

				if (bd[from - 10] != EMPTY) {
					cells[from - 10].flagged = true;
					mustJump = true;
				}

				if (bd[from - 15] != EMPTY) {
					cells[from - 15].flagged = true;
					mustJump = true;
				}

				if (bd[from - 20] != EMPTY) {
					cells[from - 20].flagged = true;
					mustJump = true;
				}

				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
				bd[from - 20] = EMPTY;
			} else if (from - to == 24) {
				if (bd[from - 4] != EMPTY) {
					cells[from - 4].flagged = true;
					mustJump = true;
				}

				if (bd[from - 8] != EMPTY) {
					cells[from - 8].flagged = true;
					mustJump = true;
				}

				if (bd[from - 12] != EMPTY) {
					cells[from - 12].flagged = true;
					mustJump = true;
				}

				if (bd[from - 16] != EMPTY) {
					cells[from - 16].flagged = true;
					mustJump = true;
				}

				if (bd[from - 20] != EMPTY) {
					cells[from - 20].flagged = true;
					mustJump = true;
				}

				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
				bd[from - 16] = EMPTY;
				bd[from - 20] = EMPTY;
			} else if (from - to == 30) {
				if (bd[from - 5] != EMPTY) {
					cells[from - 5].flagged = true;
					mustJump = true;
				}

				if (bd[from - 10] != EMPTY) {
					cells[from - 10].flagged = true;
					mustJump = true;
				}

				if (bd[from - 15] != EMPTY) {
					cells[from - 15].flagged = true;
					mustJump = true;
				}

				if (bd[from - 20] != EMPTY) {
					cells[from - 20].flagged = true;
					mustJump = true;
				}

				if (bd[from - 25] != EMPTY) {
					cells[from - 25].flagged = true;
					mustJump = true;
				}

				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
				bd[from - 20] = EMPTY;
				bd[from - 25] = EMPTY;
			} else if (from - to == 28) {
				if (bd[from - 4] != EMPTY) {
					cells[from - 4].flagged = true;
					mustJump = true;
				}

				if (bd[from - 8] != EMPTY) {
					cells[from - 8].flagged = true;
					mustJump = true;
				}

				if (bd[from - 12] != EMPTY) {
					cells[from - 12].flagged = true;
					mustJump = true;
				}

				if (bd[from - 16] != EMPTY) {
					cells[from - 16].flagged = true;
					mustJump = true;
				}

				if (bd[from - 20] != EMPTY) {
					cells[from - 20].flagged = true;
					mustJump = true;
				}

				if (bd[from - 24] != EMPTY) {
					cells[from - 24].flagged = true;
					mustJump = true;
				}

				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
				bd[from - 16] = EMPTY;
				bd[from - 20] = EMPTY;
				bd[from - 24] = EMPTY;
			} else if (from - to == 35) {
				if (bd[from - 5] != EMPTY) {
					cells[from - 5].flagged = true;
					mustJump = true;
				}

				if (bd[from - 10] != EMPTY) {
					cells[from - 10].flagged = true;
					mustJump = true;
				}

				if (bd[from - 15] != EMPTY) {
					cells[from - 15].flagged = true;
					mustJump = true;
				}

				if (bd[from - 20] != EMPTY) {
					cells[from - 20].flagged = true;
					mustJump = true;
				}

				if (bd[from - 25] != EMPTY) {
					cells[from - 25].flagged = true;
					mustJump = true;
				}

				if (bd[from - 30] != EMPTY) {
					cells[from - 30].flagged = true;
					mustJump = true;
				}

				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
				bd[from - 20] = EMPTY;
				bd[from - 25] = EMPTY;
				bd[from - 30] = EMPTY;
			}
		}

		if ((bd[to] != SIDE_B) && (bd[to] != KING_B)) {
			kingSide = false;
		} else {
			kingSide = true;
		}

		return bd;
	}

	/**
	 * Search version of movePiece plus markCaptured: it moves the piece and empties the squares in
	 * between without touching cell flags or kingSide. For distance 15 downward and for 28 or 35
	 * upward it also raises the shared mustJump field when a particular path square was occupied,
	 * so running the search can change that field.
	 */
	private int[] applyJump(int from, int to, int[] bd) {
		bd[to] = bd[from];
		bd[from] = EMPTY;

		if (to > from) {
			if (to - from == 8) {
				bd[from + 4] = EMPTY;
			} else if (to - from == 10) {
				bd[from + 5] = EMPTY;
			} else if (to - from == 12) {
				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
			} else if (to - from == 15) {
				if (bd[from + 10] != EMPTY) {
					mustJump = true;
				}

				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
			} else if (to - from == 16) {
				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
			} else if (to - from == 20 && cells[to].x > cells[from].x) {
				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
			} else if (to - from == 20 && cells[to].x < cells[from].x) {
				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
				bd[from + 16] = EMPTY;
			} else if (to - from == 25) {
				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
				bd[from + 20] = EMPTY;
			} else if (to - from == 24) {
				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
				bd[from + 16] = EMPTY;
				bd[from + 20] = EMPTY;
			} else if (to - from == 30) {
				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
				bd[from + 20] = EMPTY;
				bd[from + 25] = EMPTY;
			} else if (to - from == 28) {
				bd[from + 4] = EMPTY;
				bd[from + 8] = EMPTY;
				bd[from + 12] = EMPTY;
				bd[from + 16] = EMPTY;
				bd[from + 20] = EMPTY;
				bd[from + 24] = EMPTY;
			} else if (to - from == 35) {
				bd[from + 5] = EMPTY;
				bd[from + 10] = EMPTY;
				bd[from + 15] = EMPTY;
				bd[from + 20] = EMPTY;
				bd[from + 25] = EMPTY;
				bd[from + 30] = EMPTY;
			}

			return bd;
		}

		if (to < from) {
			if (from - to == 8) {
				bd[from - 4] = EMPTY;
			} else if (from - to == 10) {
				bd[from - 5] = EMPTY;
			} else if (from - to == 12) {
				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
			} else if (from - to == 15) {
				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
			} else if (from - to == 16) {
				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
			} else if (from - to == 20 && cells[to].x < cells[from].x) {
				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
			} else if (from - to == 20 && cells[to].x > cells[from].x) {
				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
				bd[from - 16] = EMPTY;
			} else if (from - to == 25) {
				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
				bd[from - 20] = EMPTY;
			} else if (from - to == 24) {
				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
				bd[from - 16] = EMPTY;
				bd[from - 20] = EMPTY;
			} else if (from - to == 30) {
				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
				bd[from - 20] = EMPTY;
				bd[from - 25] = EMPTY;
			} else if (from - to == 28) {
				if (bd[from - 24] != EMPTY) {
					mustJump = true;
				}

				bd[from - 4] = EMPTY;
				bd[from - 8] = EMPTY;
				bd[from - 12] = EMPTY;
				bd[from - 16] = EMPTY;
				bd[from - 20] = EMPTY;
				bd[from - 24] = EMPTY;
			} else if (from - to == 35) {
				if (bd[from - 25] != EMPTY) {
					mustJump = true;
				}

				bd[from - 5] = EMPTY;
				bd[from - 10] = EMPTY;
				bd[from - 15] = EMPTY;
				bd[from - 20] = EMPTY;
				bd[from - 25] = EMPTY;
				bd[from - 30] = EMPTY;
			}

			return bd;
		}

		return bd;
	}

	/**
	 * Starts a worker thread running run(), unless aiBusy is set. During normal play it starts one
	 * only when continuesJump marks the computer's turn and no animation, banner or overlay is
	 * pending. Before that it checks whether side A has any move; if not, it shows the no-move
	 * message and sets playerLost. When a side has lost or a turn message is pending and nothing
	 * is busy, it starts the thread so run() can finish the game.
	 */
	public final void startThread() {
		moveTarget = 1;

		if (aiBusy) {
			return;
		}

		if ((!playerLost && !player2Lost && !showingMessage) || aiBusy || gameOver || animating || turnPending ||
				scrollPos != -1) {
			if (!continuesJump || animating || player2Lost || playerLost) {
				return;
			}

			if (!hasCapture(SIDE_A)) {
				continuesJump = false;
				screenId = 31;
				// strings[70] holds one of the two names strings[71] and strings[72]. The three
				// replacements turn whichever name is present into X, then X into strings[72], the
				// name used for side A.
				strings[70] = replace(strings[70], strings[71], "X");
				strings[70] = replace(strings[70], strings[72], "X");
				strings[70] = replace(strings[70], "X", strings[72]);
				messageBuffer[0] = strings[70];

				if (level == 12) {
					messageBuffer[0] = strings[50];
				}

				dialog.setItems(messageBuffer, 4);
				playerLost = true;
				continuesJump = false;
			}

			if (!continuesJump || turnPending || aiBusy || gameOver || animating || scrollPos != -1) {
				return;
			}
		}

		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Plays the computer's move on board. chooseBestMove picks and applies the move for
	 * opponent(currentSide) and sets bestFrom, bestTo and the slide targets. This method then
	 * updates the two changed cells, recounts both sides and records a win or loss. continuesJump
	 * stays true only when the move captured and the landing piece can capture again, so run()
	 * calls back for the next jump. Otherwise it checks whether the side to move has any move
	 * left.
	 */
	private void finishMove() {
		computing = true;

		chooseBestMove(opponent(currentSide), board);

		lastTarget = bestTo;
		moveTarget = bestTo;

		// Only the moved piece's cells change here. Captured squares keep their old piece value,
		// so the flagged capture animation can still draw it.
		cells[bestTo].piece = board[bestTo];
		cells[bestFrom].piece = EMPTY;

		player2Pieces = 0;

		for (int i = 0; i < 35; ++i) {
			if ((board[i] == SIDE_B) || (board[i] == KING_B)) {
				++player2Pieces;
			}
		}

		player1Pieces = 0;

		for (int i = 0; i < 35; ++i) {
			if ((board[i] == SIDE_A) || (board[i] == KING_A)) {
				++player1Pieces;
			}
		}

		if (player2Pieces == 0) {
			screenId = 31;
			messageBuffer[0] = strings[44];
			dialog.setItems(messageBuffer, 4);
			player2Lost = true;
			aiBusy = true;
		} else if (player1Pieces == 0) {
			screenId = 31;
			messageBuffer[0] = strings[45];
			dialog.setItems(messageBuffer, 4);
			playerLost = true;

			if (level == 12) {
				messageBuffer[0] = strings[50];
			}
		}

		// aiBusy blocks human input until paintBoard's next frame recomputes it from the sliding
		// piece.
		aiBusy = true;
		continuesJump = false;

		// moveTarget equals bestTo, so the chain test looks from the computer's landing square
		// using the side of the piece that landed there.
		if (mustJump && findJump(moveTarget, side(board[bestTo]), board) >= 0) {
			continuesJump = true;
		} else {
			continuesJump = false;

			// With no chain, the side in currentSide is checked for any move; a blocked side ends
			// the game with strings[70] naming it through strings[71].
			if ((!hasCapture(side(currentSide))) && (!player2Lost)) {
				screenId = 31;
				strings[70] = replace(strings[70], strings[71], "X");
				strings[70] = replace(strings[70], strings[72], "X");
				strings[70] = replace(strings[70], "X", strings[71]);
				messageBuffer[0] = strings[70];
				dialog.setItems(messageBuffer, 4);
				player2Lost = true;
			}
		}

		computing = false;
	}

	/**
	 * Recursive score used by chooseBestMove. It returns evaluate's static score at depth 0 or
	 * when one side has no material (0 or 240). Otherwise it explores player's moves and returns
	 * 240 minus the lowest score found, which turns it into the other player's view. The move
	 * loops run only while state is 2. In any other state minScore stays 250 and is replaced by
	 * evaluate(player, input), so the result is, for example, 240 - 144 = 96.
	 */
	private int minimax(int origPlayer, int player, int[] input, int depth) {
		int[] testPositions = new int[28];
		int[] tempBoard = new int[36];
		int bestScore = 0;
		int minScore = 250;
		int maxScore = -10;
		int checkScore = evaluate(player, input);

		if (depth == 0 || checkScore == 0 || checkScore == 240) {
			return checkScore;
		}

		if (state == 2) {
			// When player has a capture, only captures from findJump are tried, and only from
			// squares holding side(origPlayer) or KING_A.
			if (findJumper(player, input) >= 0) {
				for (int i = 0; i < 36; ++i) {
					int target;

					if ((input[i] == side(origPlayer) || input[i] == KING_A) &&
							(target = findJump(i, player, input)) >= 0) {
						boolean canJ = canCaptureTo(i, target, input, player);
						System.arraycopy(input, 0, tempBoard, 0, 36);

						if (canJ && tempBoard[target] == EMPTY) {
							movePiece(i, target, tempBoard);
						}

						if (canJ) {
							int score = minimax(origPlayer, opponent(player), tempBoard, depth - 1);

							// A capture that can be continued adds 1 when player is side A.
							if (mustJump && findJump(target, player, tempBoard) >= 0 && player == SIDE_A) {
								++score;
							}

							if (score > maxScore) {
								maxScore = score;
							}

							if (score < minScore) {
								minScore = score;
							}

							if (score == maxScore) {
								tieBreak = randomInt(1);

								if (tieBreak == 1) {
									maxScore = score;
								}
							}

							if (score == minScore) {
								tieBreak = randomInt(1);

								if (tieBreak == 1) {
									minScore = score;
								}
							}
						}
					}
				}
			} else {
				for (int i = 0; i < 36; ++i) {
					// Without captures, each qualifying piece of player tries all 28 offsets,
					// filtered by the same diagonal and x test as findJump and then by
					// canCaptureTo.
					if ((input[i] == side(origPlayer) || input[i] == KING_A) && side(input[i]) == player) {
						testPositions[0] = i + 5;
						testPositions[1] = i - 5;
						testPositions[2] = i + 4;
						testPositions[3] = i - 4;
						testPositions[4] = i + 8;
						testPositions[5] = i - 8;
						testPositions[6] = i + 10;
						testPositions[7] = i - 10;
						testPositions[8] = i + 12;
						testPositions[9] = i - 12;
						testPositions[10] = i + 15;
						testPositions[11] = i - 15;
						testPositions[12] = i + 16;
						testPositions[13] = i - 16;
						testPositions[14] = i + 20;
						testPositions[15] = i - 20;
						testPositions[16] = i + 20;
						testPositions[17] = i - 20;
						testPositions[18] = i + 25;
						testPositions[19] = i - 25;
						testPositions[20] = i + 24;
						testPositions[21] = i - 24;
						testPositions[22] = i + 30;
						testPositions[23] = i - 30;
						testPositions[24] = i + 28;
						testPositions[25] = i - 28;
						testPositions[26] = i + 35;
						testPositions[27] = i - 35;

						for (int j = 0; j < 28; ++j) {
							++nodeCount;
							int target = testPositions[j];

							if (target >= 0 && target <= 35 && ((target > i && cells[target].x > cells[i].x &&
									(target - i) % 5 == 0) ||
									(target > i && cells[target].x < cells[i].x && (target - i) % 4 == 0) ||
									(target < i && cells[target].x > cells[i].x && (i - target) % 4 == 0) ||
									(target < i && cells[target].x < cells[i].x && (i - target) % 5 == 0))) {
								boolean canJ = canCaptureTo(i, target, input, player);
								System.arraycopy(input, 0, tempBoard, 0, 36);

								if (canJ && tempBoard[target] == EMPTY) {
									movePiece(i, target, tempBoard);
								}

								if (canJ) {
									bestScore = minimax(origPlayer, opponent(player), tempBoard, depth - 1);

									// One point is added if any piece on the resulting board has a
									// capture. The blocks below add one point when the real board
									// has a side B man next to the target that canJumpTo says
									// could jump over it, and one more if it could then jump
									// again.
									for (int k = 0; k < 35; ++k) {
										if (findJumper(side(tempBoard[k]), tempBoard) > -1) {
											++bestScore;
											k = 35;
										}
									}

									if (target + 5 < 36 && board[target + 5] == SIDE_B &&
											cells[target + 5].x > cells[target].x &&
											canJumpTo(target + 5, target - 5, tempBoard, side(currentSide))) {
										++bestScore;
										tempBoard[target] = EMPTY;
										tempBoard[target + 5] = EMPTY;
										tempBoard[target - 5] = board[target + 5];

										if (canJumpTo(target - 5, target - 5 + 10, tempBoard, side(currentSide)) ||
												canJumpTo(target - 5, target - 5 - 10, tempBoard, side(currentSide)) ||
												canJumpTo(target - 5, target - 5 + 8, tempBoard, side(currentSide)) ||
												canJumpTo(target - 5, target - 5 - 8, tempBoard, side(currentSide))) {
											++bestScore;
										}
									}

									if (target - 5 > -1 && board[target - 5] == SIDE_B &&
											cells[target - 5].x < cells[target].x &&
											canJumpTo(target - 5, target + 5, tempBoard, side(currentSide))) {
										++bestScore;
										tempBoard[target] = EMPTY;
										tempBoard[target - 5] = EMPTY;
										tempBoard[target + 5] = board[target - 5];

										if (canJumpTo(target + 5, target + 5 + 10, tempBoard, side(currentSide)) ||
												canJumpTo(target + 5, target + 5 - 10, tempBoard, side(currentSide)) ||
												canJumpTo(target + 5, target + 5 + 8, tempBoard, side(currentSide)) ||
												canJumpTo(target + 5, target + 5 - 8, tempBoard, side(currentSide))) {
											++bestScore;
										}
									}

									if (target - 4 > -1 && board[target - 4] == SIDE_B &&
											cells[target - 4].x > cells[target].x &&
											canJumpTo(target - 4, target + 4, tempBoard, side(currentSide))) {
										++bestScore;
										tempBoard[target] = EMPTY;
										tempBoard[target - 4] = EMPTY;
										tempBoard[target + 4] = board[target - 4];

										if (canJumpTo(target + 4, target + 4 + 10, tempBoard, side(currentSide)) ||
												canJumpTo(target + 4, target + 4 - 10, tempBoard, side(currentSide)) ||
												canJumpTo(target + 4, target + 4 + 8, tempBoard, side(currentSide)) ||
												canJumpTo(target + 4, target + 4 - 8, tempBoard, side(currentSide))) {
											++bestScore;
										}
									}

									if (target + 4 < 36 && board[target + 4] == SIDE_B &&
											cells[target + 4].x < cells[target].x &&
											canJumpTo(target + 4, target - 4, tempBoard, side(currentSide))) {
										++bestScore;
										tempBoard[target] = EMPTY;
										tempBoard[target + 4] = EMPTY;
										tempBoard[target - 4] = board[target + 4];

										if (canJumpTo(target - 4, target - 4 + 10, tempBoard, side(currentSide)) ||
												canJumpTo(target - 4, target - 4 - 10, tempBoard, side(currentSide)) ||
												canJumpTo(target - 4, target - 4 + 8, tempBoard, side(currentSide)) ||
												canJumpTo(target - 4, target - 4 - 8, tempBoard, side(currentSide))) {
											++bestScore;
										}
									}
								}

								// Landing on an empty 31, 33 or 34 subtracts 10.
								if (board[target] == EMPTY && (target == 31 || target == 33 || target == 34)) {
									bestScore -= 10;
								}

								if (bestScore > maxScore) {
									maxScore = bestScore;
								}

								if (bestScore < minScore) {
									minScore = bestScore;
								}

								if (bestScore == maxScore) {
									tieBreak = randomInt(1);

									if (tieBreak == 1) {
										maxScore = bestScore;
									}
								}

								if (bestScore == minScore) {
									tieBreak = randomInt(1);

									if (tieBreak == 1) {
										minScore = bestScore;
									}
								}
							}
						}
					}
				}
			}
		}

		// Scores outside 0..240, including the untouched 250, fall back to the static evaluation.
		if (minScore < 0 || minScore > 240) {
			minScore = evaluate(player, input);
		}

		return 240 - minScore;
	}

	/**
	 * Picks and applies a move for player on moveBoard. With a capture available, each capturing
	 * piece's findJump target is scored; during a chain only the piece on bestTo is tried.
	 * Otherwise side A men try offsets 5 and 4, and KING_A tries all 28. Each candidate is played
	 * on tempBoard, scored by minimax at depth difficulty plus adjustments, and the lowest score
	 * wins; an equal score replaces it on a coin flip. If no candidate passes, moveBoard stays as
	 * it was and bestFrom and bestTo keep their old values.
	 */
	private void chooseBestMove(int player, int[] moveBoard) {
		int[] tempBoard = new int[36];
		int[] probeBoard = new int[36];
		int[] testPositions = new int[28];
		int maxScore = -10;
		int minScore = 250;
		int[] maxBoard = new int[36];
		int[] minBoard = new int[36];

		System.arraycopy(moveBoard, 0, minBoard, 0, 36);
		System.arraycopy(moveBoard, 0, maxBoard, 0, 36);

		// a multi-jump continues only from the piece that moved last
		boolean continuing = false;

		if (mustJump && continuesJump) {
			continuing = true;
		}

		if (findJumper(player, moveBoard) >= 0) {
			for (int i = 0; i < 36; ++i) {
				// i is set to bestTo, the previous jump's landing square, and the check at the end
				// of the loop stops after that one pass.
				if (continuing) {
					i = bestTo;
				}

				int target;

				if ((target = findJump(i, player, moveBoard)) >= 0) {
					// movePiece clears this flag again and markCaptured restores it if the jump
					// removes a piece; when canJ is false it stays true.
					mustJump = true;

					boolean canJ = canCaptureTo(i, target, moveBoard, player);
					System.arraycopy(moveBoard, 0, tempBoard, 0, 36);

					if (canJ && tempBoard[target] == EMPTY) {
						movePiece(i, target, tempBoard);
						markCaptured(i, target, tempBoard);
					}

					int from = i;
					int to = target;

					if (canJ) {
						int score = minimax(player, opponent(player), tempBoard, difficulty);

						// A capture that can be continued subtracts 1, which favours it because
						// lower scores win.
						if (mustJump && findJump(target, player, tempBoard) >= 0) {
							--score;
						}

						if (board[5] == SIDE_B && cells[5].x > cells[0].x && canJumpTo(5, -5, tempBoard, side(currentSide))) {
							++score;

							for (int j = 0; j < 36; ++j) {
								probeBoard[j] = tempBoard[j];
							}

							probeBoard[0] = EMPTY;
							probeBoard[-5] = board[5];
							probeBoard[5] = EMPTY;

							if (difficulty == 2 && (canJumpTo(-5, 5, probeBoard, side(currentSide)) ||
									canJumpTo(-5, -15, probeBoard, side(currentSide)) ||
									canJumpTo(-5, 3, probeBoard, side(currentSide)) ||
									canJumpTo(-5, -13, probeBoard, side(currentSide)))) {
								++score;
							}
						}

						if (board[4] == SIDE_B && cells[4].x < cells[0].x && canJumpTo(4, -4, tempBoard, side(currentSide))) {
							++score;

							for (int j = 0; j < 36; ++j) {
								probeBoard[j] = tempBoard[j];
							}

							probeBoard[0] = EMPTY;
							probeBoard[-4] = board[4];
							probeBoard[4] = EMPTY;

							if (difficulty == 2 && (canJumpTo(-4, 6, probeBoard, side(currentSide)) ||
									canJumpTo(-4, -14, probeBoard, side(currentSide)) ||
									canJumpTo(-4, 4, probeBoard, side(currentSide)) ||
									canJumpTo(-4, -12, probeBoard, side(currentSide)))) {
								++score;
							}
						}

						if (score > maxScore) {
							maxScore = score;
							System.arraycopy(tempBoard, 0, maxBoard, 0, 36);
						}

						// The lower score wins: its board, endpoints and slide targets are stored.
						// cells[to] starts its slide at the from square's pixels; with 19-pixel
						// squares, from at (45, 60) and to at (64, 79) give a slide of 19 pixels
						// on each axis.
						if (score < minScore) {
							minScore = score;
							System.arraycopy(tempBoard, 0, minBoard, 0, 36);
							bestTo = to;
							bestFrom = from;

							for (int j = 0; j < 36; ++j) {
								cells[j].targetX = cells[j].x;
								cells[j].targetY = cells[j].y;
							}

							cells[to].targetX = cells[from].x;
							cells[to].targetY = cells[from].y;
						}

						if (score == maxScore) {
							tieBreak = randomInt(1);

							if (tieBreak == 1) {
								maxScore = score;
								System.arraycopy(tempBoard, 0, maxBoard, 0, 36);
							}
						}

						if (score == minScore) {
							tieBreak = randomInt(1);

							if (tieBreak == 1) {
								minScore = score;
								System.arraycopy(tempBoard, 0, minBoard, 0, 36);
								bestTo = to;
								bestFrom = from;

								for (int j = 0; j < 36; ++j) {
									cells[j].targetX = cells[j].x;
									cells[j].targetY = cells[j].y;
								}

								cells[to].targetX = cells[from].x;
								cells[to].targetY = cells[from].y;
							}
						}
					}
				}

				if (continuing) {
					i = 36;
					continuing = false;
				}
			}
		} else {
			for (int i = 0; i < 36; ++i) {
				int piece = moveBoard[i];
				// men only try the two forward steps, kings try every distance
				int moveCount = 0;

				// Any other piece value, side B's included, gets a count of 0 and is never moved
				// here.
				if (piece == SIDE_A) {
					moveCount = 2;
				} else if (piece == KING_A) {
					moveCount = 28;
				}

				if (side(piece) == player) {
					testPositions[0] = i + 5;
					testPositions[1] = i + 4;
					testPositions[2] = i - 5;
					testPositions[3] = i - 4;
					testPositions[4] = i + 8;
					testPositions[5] = i - 8;
					testPositions[6] = i + 10;
					testPositions[7] = i - 10;
					testPositions[8] = i + 12;
					testPositions[9] = i - 12;
					testPositions[10] = i + 15;
					testPositions[11] = i - 15;
					testPositions[12] = i + 16;
					testPositions[13] = i - 16;
					testPositions[14] = i + 20;
					testPositions[15] = i - 20;
					testPositions[16] = i + 20;
					testPositions[17] = i - 20;
					testPositions[18] = i + 25;
					testPositions[19] = i - 25;
					testPositions[20] = i + 24;
					testPositions[21] = i - 24;
					testPositions[22] = i + 30;
					testPositions[23] = i - 30;
					testPositions[24] = i + 28;
					testPositions[25] = i - 28;
					testPositions[26] = i + 35;
					testPositions[27] = i - 35;

					for (int g = 0; g < moveCount; ++g) {
						int target = testPositions[g];
						++nodeCount;

						if (target >= 0 && target <= 35 && ((testPositions[g] > i &&
								cells[testPositions[g]].x > cells[i].x && (testPositions[g] - i) % 5 == 0) ||
								(testPositions[g] > i && cells[testPositions[g]].x < cells[i].x &&
										(testPositions[g] - i) % 4 == 0) ||
								(testPositions[g] < i && cells[testPositions[g]].x > cells[i].x &&
										(i - testPositions[g]) % 4 == 0) ||
								(testPositions[g] < i && cells[testPositions[g]].x < cells[i].x &&
										(i - testPositions[g]) % 5 == 0))) {
							boolean canJ = canCaptureTo(i, target, moveBoard, player);
							System.arraycopy(moveBoard, 0, tempBoard, 0, 36);

							if (canJ) {
								movePiece(i, target, tempBoard);
								markCaptured(i, target, tempBoard);
							}

							int from = i;
							int to = target;

							if (canJ) {
								int score = minimax(player, opponent(player), tempBoard, difficulty);

								// At difficulty 1 or 2, one point is added if any piece can
								// capture on the resulting board.
								for (int j = 0; j < 35; ++j) {
									if (findJumper(side(tempBoard[j]), tempBoard) > -1 &&
											(difficulty == 2 || difficulty == 1)) {
										++score;
										j = 35;
									}

									if (findJumper(toKing(tempBoard[j]), tempBoard) > -1 &&
											(difficulty == 2 || difficulty == 1)) {
										++score;
										j = 35;
									}
								}

								// Each of the four blocks adds 1 when the real board has a side B
								// man diagonally next to the landing square that canJumpTo lets
								// jump over it. At difficulty 2 one more is added if that man
								// could jump again from where it would land.
								if (target + 5 < 36 && board[target + 5] == SIDE_B &&
										cells[target + 5].x > cells[target].x &&
										canJumpTo(target + 5, target - 5, tempBoard, side(currentSide))) {
									++score;

									for (int j = 0; j < 36; ++j) {
										probeBoard[j] = tempBoard[j];
									}

									probeBoard[target] = EMPTY;
									probeBoard[target - 5] = tempBoard[target + 5];
									probeBoard[target + 5] = EMPTY;

									if (difficulty == 2 && (canJumpTo(target - 5, target - 5 + 10, probeBoard, side(currentSide)) ||
											canJumpTo(target - 5, target - 5 - 10, probeBoard, side(currentSide)) ||
											canJumpTo(target - 5, target - 5 + 8, probeBoard, side(currentSide)) ||
											canJumpTo(target - 5, target - 5 - 8, probeBoard, side(currentSide)))) {
										++score;
									}
								}

								if (target - 5 > -1 && board[target - 5] == SIDE_B &&
										cells[target - 5].x < cells[target].x &&
										canJumpTo(target - 5, target + 5, tempBoard, side(currentSide))) {
									++score;

									for (int j = 0; j < 36; ++j) {
										probeBoard[j] = tempBoard[j];
									}

									probeBoard[target] = EMPTY;
									probeBoard[target + 5] = tempBoard[target - 5];
									probeBoard[target - 5] = EMPTY;

									if (difficulty == 2 && (canJumpTo(target + 5, target + 5 + 10, probeBoard, side(currentSide)) ||
											canJumpTo(target + 5, target + 5 - 10, probeBoard, side(currentSide)) ||
											canJumpTo(target + 5, target + 5 + 8, probeBoard, side(currentSide)) ||
											canJumpTo(target + 5, target + 5 - 8, probeBoard, side(currentSide)))) {
										++score;
									}
								}

								if (target - 4 > -1 && board[target - 4] == SIDE_B &&
										cells[target - 4].x > cells[target].x &&
										canJumpTo(target - 4, target + 4, tempBoard, side(currentSide))) {
									++score;

									for (int j = 0; j < 36; ++j) {
										probeBoard[j] = tempBoard[j];
									}

									probeBoard[target] = EMPTY;
									probeBoard[target + 4] = tempBoard[target - 4];
									probeBoard[target - 4] = EMPTY;

									if (difficulty == 2 && (canJumpTo(target + 4, target + 4 + 10, probeBoard, side(currentSide)) ||
											canJumpTo(target + 4, target + 4 - 10, probeBoard, side(currentSide)) ||
											canJumpTo(target + 4, target + 4 + 8, probeBoard, side(currentSide)) ||
											canJumpTo(target + 4, target + 4 - 8, probeBoard, side(currentSide)))) {
										++score;
									}
								}

								if (target + 4 < 36 && board[target + 4] == SIDE_B &&
										cells[target + 4].x < cells[target].x &&
										canJumpTo(target + 4, target - 4, tempBoard, side(currentSide))) {
									++score;

									for (int j = 0; j < 36; ++j) {
										probeBoard[j] = tempBoard[j];
									}

									probeBoard[target] = EMPTY;
									probeBoard[target - 4] = tempBoard[target + 4];
									probeBoard[target + 4] = EMPTY;

									if (difficulty == 2 && (canJumpTo(target - 4, target - 4 + 10, probeBoard, side(currentSide)) ||
											canJumpTo(target - 4, target - 4 - 10, probeBoard, side(currentSide)) ||
											canJumpTo(target - 4, target - 4 + 8, probeBoard, side(currentSide)) ||
											canJumpTo(target - 4, target - 4 - 8, probeBoard, side(currentSide)))) {
										++score;
									}
								}

								// A target of 31, 33 or 34 that is empty on the real board
								// subtracts 10, pulling those moves toward being chosen.
								if (board[target] == EMPTY && (target == 31 || target == 33 || target == 34)) {
									score -= 10;
								}

								if (score > maxScore) {
									maxScore = score;
									System.arraycopy(tempBoard, 0, maxBoard, 0, 36);
								}

								if (score < minScore) {
									minScore = score;
									System.arraycopy(tempBoard, 0, minBoard, 0, 36);
									bestTo = to;
									bestFrom = from;

									for (int j = 0; j < 36; ++j) {
										cells[j].targetX = cells[j].x;
										cells[j].targetY = cells[j].y;
									}

									cells[to].targetX = cells[from].x;
									cells[to].targetY = cells[from].y;
								}

								if (score == maxScore) {
									tieBreak = randomInt(1);

									if (tieBreak == 1) {
										maxScore = score;
										System.arraycopy(tempBoard, 0, maxBoard, 0, 36);
									}
								}

								if (score == minScore) {
									tieBreak = randomInt(1);

									if (tieBreak == 1) {
										minScore = score;
										System.arraycopy(tempBoard, 0, minBoard, 0, 36);
										bestTo = to;
										bestFrom = from;

										for (int j = 0; j < 36; ++j) {
											cells[j].targetX = cells[j].x;
											cells[j].targetY = cells[j].y;
										}

										cells[to].targetX = cells[from].x;
										cells[to].targetY = cells[from].y;
									}
								}
							}
						}
					}
				}
			}

			// After a non-capturing move the chain flag is cleared.
			mustJump = false;
		}

		// The lowest-scoring board becomes the position.
		System.arraycopy(minBoard, 0, moveBoard, 0, 36);
	}

	/**
	 * True when (x, y) lies in cell index's rectangle, widened by 5 pixels up and to the left.
	 * Cell sizes come from paintBoard, so this works only after a paint.
	 */
	private boolean hitTest(int index, int x, int y) {
		if (x >= cells[index].x - 5 && y >= cells[index].y - 5 &&
				x <= cells[index].x + cells[index].width &&
				y <= cells[index].y + cells[index].height) {
			return true;
		}

		return false;
	}

	/**
	 * Starts a new game. It restarts the game music, then shows the level panel (one player) or
	 * the two-player start message, and clears the animation state. Side B's cursor and the shared
	 * cursor go to row 6, column 0 of the board and side A's to the top-left, and side B moves
	 * first.
	 */
	private void resetBoard() {
		messageTimer = -1;
		animating = false;
		scrollPos = -1;

		stopMusic(true);

		if (soundOn) {
			playMusic(1);
		}

		if (!twoPlayer) {
			gameOver = true;
			showScreen(29);
		} else {
			waitingInput = true;
			messageBuffer[0] = strings[59];
			gameOver = true;
			screenId = 31;
			dialog.setItems(messageBuffer, 4);
			dialog.animTimer = 0;
		}

		for (int i = 0; i < 35; ++i) {
			cells[i].frame = 0;
			cells[i].flagged = false;
			cells[i].highlighted = false;
		}

		continuesJump = false;
		sideBCursorX = (screenWidth - boardSprite.getWidth()) / 2;
		sideBCursorY = (screenHeight - boardSprite.getHeight()) / 2 + 6 * (boardSprite.getWidth() / 8);
		sideACursorX = (screenWidth - boardSprite.getWidth()) / 2;
		sideACursorY = (screenHeight - boardSprite.getHeight()) / 2;
		cursorX = (screenWidth - boardSprite.getWidth()) / 2;
		cursorY = (screenHeight - boardSprite.getHeight()) / 2 + 6 * (boardSprite.getWidth() / 8);
		gameStarted = true;
		jumpMade = false;
		selectingPiece = true;
		currentSide = SIDE_B;

		// Side A fills indices 0 to 12 (rows 0 to 2) and side B 22 to 34 (rows 5 to 7). The gap
		// indices in these ranges are overwritten with BLOCKED just below, leaving 12 pieces each.
		for (int i = 0; i < 13; ++i) {
			board[i] = SIDE_A;
			cells[i].piece = SIDE_A;
		}

		for (int i = 13; i < 22; ++i) {
			board[i] = EMPTY;
			cells[i].piece = EMPTY;
		}

		for (int i = 22; i < 35; ++i) {
			board[i] = SIDE_B;
			cells[i].piece = SIDE_B;
		}

		// Each cell's drawn position starts on its own square so nothing slides.
		for (int i = 0; i < 35; ++i) {
			cells[i].targetX = cells[i].x;
			cells[i].targetY = cells[i].y;
		}

		// cells that do not exist on the board
		board[8] = BLOCKED;
		board[17] = BLOCKED;
		board[26] = BLOCKED;
		board[35] = BLOCKED;

		// boardBackup starts out equal to the fresh position.
		System.arraycopy(board, 0, boardBackup, 0, 36);
	}

	public static String resourcePath(String name) {
		return "/" + name;
	}

	/**
	 * Builds a framed Sprite from imagePaths[index] with its frame size from imageSizes[index] and
	 * its reference pixel at the frame centre; index 12 gives 21 x 21 frames referenced at (10,
	 * 10).
	 */
	public static Sprite createSprite(int index) {
		Sprite s = new Sprite(CachedImage.getImage(imagePaths[index]),
				imageSizes[index][0], imageSizes[index][1]);
		s.setRefPixelPosition(s.getWidth() / 2, s.getHeight() / 2);

		return s;
	}

	/**
	 * Replaces the string table with the file for languageIndex 1 to 6; any other value keeps the
	 * current table. A read failure is swallowed and also keeps the current table. The first
	 * "[Ver]" in entry 24 is then filled with Main.VERSION.
	 */
	public static void loadStrings() {
		try {
			switch (languageIndex) {
			case 1:
				strings = Main.readLanguage("/strings_en.mas");
				break;

			case 2:
				strings = Main.readLanguage("/strings_it.mas");
				break;

			case 3:
				strings = Main.readLanguage("/strings_fr.mas");
				break;

			case 4:
				strings = Main.readLanguage("/strings_es.mas");
				break;

			case 5:
				strings = Main.readLanguage("/strings_de.mas");
				break;

			case 6:
				strings = Main.readLanguage("/strings_cz.mas");
				break;

			default:
				break;
			}

		} catch (Exception ex) {
		}

		strings[24] = replace(strings[24], "[Ver]", Main.VERSION);
	}

	/**
	 * True when record 0, the saved level, does not exist yet.
	 */
	public static final boolean isFirstRun() {
		if (readRecord(0) == null) {
			return true;
		}

		return false;
	}

	/**
	 * Reads the record with ID record + 1 from the "checkteq" store, creating the store if needed;
	 * record IDs start at 1. Returns null when the record is absent or the store fails. Bytes are
	 * decoded with the platform's default encoding.
	 */
	private static String readRecord(int record) {
		String s = null;

		try {
			RecordStore rs = RecordStore.openRecordStore("checkteq", true);

			if (record + 1 <= rs.getNumRecords()) {
				byte[] data = rs.getRecord(record + 1);

				if (data != null) {
					s = new String(data);
				}
			}

			rs.closeRecordStore();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		return s;
	}

	/**
	 * Parses the record as an int, returning 0 when it is missing or not a number.
	 */
	public static int readRecordInt(int record) {
		String s = readRecord(record);

		if (s == null) {
			return 0;
		}

		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	/**
	 * Writes s to ID record + 1, replacing it when that ID is within the current count. Otherwise
	 * addRecord appends at the next ID, so index and ID line up only when the records below
	 * already exist, for example record 0 written before record 1. Store errors are swallowed
	 * after closing the store.
	 */
	public static void writeRecord(String s, int record) {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("checkteq", true);
			int num = rs.getNumRecords();
			byte[] data = s.getBytes();

			if (record + 1 > num) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(record + 1, data, 0, data.length);
			}

			rs.closeRecordStore();
		} catch (RecordStoreException ex) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ex2) {
					ex2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Single entry point for keys in every state. A paused game resumes on any key, and state 1
	 * goes to the main menu. A finished game shown in the dialog takes its own keys. Otherwise 21,
	 * KEY_NUM5, and 19 in states 0, 2 and 5 act as select; 19 on the board drives the pause menu;
	 * 20 goes back; and number keys and codes 15 to 18 move the menu or cursor. The blocks are
	 * separate ifs, so each one sees the state the earlier blocks left.
	 */
	public final void keyPressed(int keyCode) {
		// Restores the gameOver value that pause saved and resumes the remembered track.
		if (paused) {
			playMusic(-1);
			gameOver = savedGameOver;
			paused = false;
			creditsLines = null;

			return;
		}

		if (state == 1) {
			setState(2);
			state = 2;
			showScreen(20);

			return;
		}

		// On the board, any key closes the level panel or another plain overlay. The dialog (31),
		// the end panel (41) and the pause menu keep their own handling.
		if ((gameOver) && (state == 3) && (!showingPauseMenu) &&
				(screenId != 31) && (screenId != 41)) {
			gameOver = false;

			return;
		}

		// With the dialog up, a select key after a finished game starts a new one. In one-player
		// mode the level follows the result: playerLost (side A, the computer, beaten) raises it
		// up to 13, player2Lost lowers it down to 1. The new level is saved to record 0.
		if ((gameOver) && (screenId == 31)) {
			dialog.handleKey(keyCode);

			if (((player2Lost) || (playerLost)) && ((keyCode == 19) ||
					(keyCode == 21) || (keyCode == Canvas.KEY_NUM5))) {
				resetBoard();

				if ((playerLost) && (!twoPlayer)) {
					showScreen(29);

					if (level != 13) {
						++level;
					}

					writeRecord(String.valueOf(level), 0);
					gameOver = true;
				}

				if (player2Lost & !twoPlayer) {
					showScreen(29);

					if (level != 1) {
						--level;
					}

					writeRecord(String.valueOf(level), 0);
					gameOver = true;
				}

				player2Lost = false;
				playerLost = false;

				return;
			}

			// Any other select key on the one-player dialog returns to the level panel.
			if ((!twoPlayer) && ((keyCode == 19) ||
					(keyCode == 21) || (keyCode == Canvas.KEY_NUM5))) {
				gameOver = true;
				showScreen(29);

				return;
			}

			return;
		}

		// cursor position at the moment of the key press
		int pressX = cursorX;
		int pressY = cursorY;

		// Select applies to 21 and KEY_NUM5 in every state, and to 19 only in states 0, 2 and 5;
		// && binds tighter than || in this test.
		if ((keyCode == Canvas.KEY_NUM5) || (keyCode == 21) || ((state == 2) ||
				(state == 5) || (state == 0)) &&
				(keyCode == 19)) {
			switch (state) {
			// Accepting the audio prompt turns sound on and starts track 0 before the title image
			// state.
			case 0:
				soundOn = true;
				playMusic(0);
				setState(7);
				state = 7;
				break;

			case 1:
				setState(2);
				state = 2;
				showScreen(20);
				break;

			case 2:
				switch (screenId) {
				// Confirming screen 18 resets the saved level to 1.
				case 18:
					writeRecord("1", 0);
					level = 1;
					showScreen(30);
					mainMenu.scrollItems(0);
					break;

				case 20:
					// The choice is made by label: each test looks for an entry's text inside the
					// selected item, so the audio item still matches with its on or off word
					// appended.
					if (mainMenu.getSelectedText().indexOf(strings[0]) != -1) {
						showScreen(21);
					}

					if (mainMenu.getSelectedText().indexOf(strings[1]) != -1) {
						showScreen(19);
					}

					if (mainMenu.getSelectedText().indexOf(strings[49]) != -1) {
						showScreen(30);
					}

					if (mainMenu.getSelectedText().indexOf(strings[3]) != -1) {
						soundOn = !soundOn;

						mainMenu.replaceItem((new StringBuffer())
								.append(strings[3])
								.append(" ")
								.append(soundOn ? strings[64] : strings[65]).toString(), 3);

						if (soundOn) {
							playMusic(0);
						} else {
							stopMusic(true);
						}
					}

					if (mainMenu.getSelectedText().indexOf(strings[4]) != -1) {
						showScreen(26);
					}

					if (mainMenu.getSelectedText().indexOf(strings[5]) != -1) {
						showScreen(22);
					}

					if (mainMenu.getSelectedText().indexOf(strings[6]) != -1) {
						showScreen(23);
					}

					if (mainMenu.getSelectedText().indexOf(strings[7]) != -1) {
						showScreen(28);
					}

					break;

				case 21:
					switch (mainMenu.selectedItem) {
					// Item 0 starts a one-player game at the saved level and shows strings[46] in
					// the dialog; item 1 starts a two-player game with strings[59].
					case 0:
						twoPlayer = false;
						showScreen(29);
						resetBoard();
						state = 3;
						setState(3);
						gameOver = true;
						screenId = 31;
						messageBuffer[0] = strings[46];
						dialog.setItems(messageBuffer, 4);
						dialog.animTimer = 0;
						break;

					case 1:
						twoPlayer = true;
						resetBoard();
						waitingInput = true;
						messageBuffer[0] = strings[59];
						gameOver = true;
						screenId = 31;
						dialog.setItems(messageBuffer, 4);
						dialog.animTimer = 0;
						setState(3);
						state = 3;
						selectingPiece = true;
						break;

					default:
						break;
					}

					break;

				case 26:
					// A language choice reloads the strings, saves the index as record 1, and
					// returns to the main menu in the new language.
					if (mainMenu.getSelectedText().indexOf(languageNames[1]) != -1) {
						languageIndex = 1;
						loadStrings();
						writeRecord("1", 1);
						showScreen(20);
					}

					if (mainMenu.getSelectedText().indexOf(languageNames[2]) != -1) {
						languageIndex = 2;
						loadStrings();
						writeRecord("2", 1);
						showScreen(20);
					}

					if (mainMenu.getSelectedText().indexOf(languageNames[3]) != -1) {
						languageIndex = 3;
						loadStrings();
						writeRecord("3", 1);
						showScreen(20);
					}

					if (mainMenu.getSelectedText().indexOf(languageNames[4]) != -1) {
						languageIndex = 4;
						loadStrings();
						writeRecord("4", 1);
						showScreen(20);
					}

					if (mainMenu.getSelectedText().indexOf(languageNames[5]) != -1) {
						languageIndex = 5;
						loadStrings();
						writeRecord("5", 1);
						showScreen(20);
					}

					if (mainMenu.getSelectedText().indexOf(languageNames[6]) != -1) {
						languageIndex = 6;
						loadStrings();
						writeRecord("6", 1);
						showScreen(20);
					}

					break;

				case 28:
					MainCanvas.quit = true;
					break;

				// From the level panel, the board is reset and play begins at once; showScreen(40)
				// fills mainMenu with the pause-menu items.
				case 29:
					resetBoard();
					twoPlayer = false;
					setState(3);
					state = 3;
					selectingPiece = true;
					showScreen(40);
					gameOver = false;
					break;

				case 30:
					if (mainMenu.getSelectedText().indexOf(strings[3]) != -1) {
						soundOn = !soundOn;

						mainMenu.replaceItem((new StringBuffer())
								.append(strings[3])
								.append(" ")
								.append(soundOn ? strings[64] : strings[65]).toString(), 1);

						mainMenu.setMenuSize(screenWidth, screenHeight - 30 - 21);

						if (soundOn) {
							playMusic(0);
						} else {
							stopMusic(true);
						}
					}

					if (mainMenu.getSelectedText().indexOf(strings[2]) != -1) {
						showScreen(18);
					}

					if (mainMenu.getSelectedText().indexOf(strings[4]) != -1) {
						showScreen(26);
					}

					break;

				default:
					break;
				}

				break;

			case 3:
				// While an overlay other than the pause menu is up, select does nothing on the
				// board.
				if (gameOver && !showingPauseMenu) {
					break;
				}

				// Pause menu: strings[10] resumes, the audio item toggles sound, strings[11]
				// restarts the game, and strings[12] returns to the main menu.
				if (showingPauseMenu) {
					if (mainMenu.getSelectedText().indexOf(strings[10]) != -1) {
						gameOver = false;
						showingPauseMenu = false;

						if (twoPlayer) {
							screenId = 31;
						}
					}

					if (mainMenu.getSelectedText().indexOf(strings[3]) != -1) {
						soundOn = !soundOn;

						mainMenu.replaceItem((new StringBuffer())
								.append(strings[3])
								.append(" ")
								.append(soundOn ? strings[64] : strings[65]).toString(), 2);

						mainMenu.setMenuSize(screenWidth, screenHeight - 30 - 21);

						if (soundOn) {
							playMusic(1);
						} else {
							stopMusic(true);
						}
					}

					if (mainMenu.getSelectedText().indexOf(strings[11]) != -1) {
						stopMusic(true);

						if (soundOn) {
							playMusic(1);
						}

						resetBoard();
						showingPauseMenu = false;
						playerLost = false;
						player2Lost = false;
					}

					if (mainMenu.getSelectedText().indexOf(strings[12]) != -1) {
						stopMusic(true);

						if (soundOn) {
							playMusic(0);
						}

						setState(2);
						state = 2;
						showScreen(20);
						gameOver = false;
						showingPauseMenu = false;
					}

					break;
				}

				// The first press picks up the side-to-move's piece under the cursor and records
				// captureIndex for the forfeit rule.
				if (selectingPiece && !aiBusy && !continuesJump && !animating) {
					for (int i = 0; i < 36; ++i) {
						if (hitTest(i, pressX, pressY) && side(board[i]) == currentSide) {
							captureIndex = findJumper(side(board[i]), board);
							heldPiece = board[i];
							selectedIndex = i;
							dragging = true;
							selectingPiece = false;
						}
					}

					break;
				}

				// The second press either re-picks another own piece or tries an empty square as
				// the destination.
				if (!continuesJump && !animating && !aiBusy) {
					blinkCounter = 0L;

					for (int i = 0; i < 36; ++i) {
						if (hitTest(i, pressX, pressY) && board[i] != EMPTY && side(board[i]) == currentSide) {
							captureIndex = findJumper(side(board[i]), board);
							heldPiece = board[i];
							selectedIndex = i;
							dragging = true;
							selectingPiece = false;
							selectX = cursorX;
							selectY = cursorY;
						} else if (hitTest(i, pressX, pressY) && board[i] == EMPTY) {
							// The held piece is written back before the board is backed up and the
							// move is checked. If canCaptureTo rejects it, the loop stops with the
							// piece still selected.
							lastTarget = i;
							board[selectedIndex] = heldPiece;
							System.arraycopy(board, 0, boardBackup, 0, 36);

							if (!canCaptureTo(selectedIndex, i, board, side(heldPiece))) {
								break;
							}

							// Same order as in the search: movePiece clears mustJump, markCaptured
							// sets it if something was taken, and then cells[i] begins its slide
							// from the old square.
							movePiece(selectedIndex, i, board);
							markCaptured(selectedIndex, i, board);

							cells[i].piece = board[i];
							cells[selectedIndex].piece = EMPTY;
							cells[i].targetX = cells[selectedIndex].x;
							cells[i].targetY = cells[selectedIndex].y;
							dragging = false;

							player2Pieces = 0;

							for (int j = 0; j < 35; ++j) {
								if ((board[j] == SIDE_B) || (board[j] == KING_B)) {
									++player2Pieces;
								}
							}

							player1Pieces = 0;

							for (int j = 0; j < 35; ++j) {
								if ((board[j] == SIDE_A) || (board[j] == KING_A)) {
									++player1Pieces;
								}
							}

							// A side left with no pieces ends the game. In two-player mode both
							// digits in strings[62] become X, and X then becomes the number of the
							// side that just moved: 1 for side B, 2 for side A.
							if (player2Pieces == 0) {
								screenId = 31;
								messageBuffer[0] = strings[44];

								if (twoPlayer) {
									strings[62] = replace(strings[62], "2", "X");
									strings[62] = replace(strings[62], "1", "X");

									if (currentSide == SIDE_B) {
										strings[62] = replace(strings[62], "X", "1");
									} else if (currentSide == SIDE_A) {
										strings[62] = replace(strings[62], "X", "2");
									}

									messageBuffer[0] = strings[62];
								}

								dialog.setItems(messageBuffer, 4);
								dialog.animTimer = 0;
								player2Lost = true;
							} else if (player1Pieces == 0) {
								screenId = 31;
								messageBuffer[0] = strings[45];

								if (level == 12) {
									messageBuffer[0] = strings[50];
								}

								if (twoPlayer) {
									strings[62] = replace(strings[62], "2", "X");
									strings[62] = replace(strings[62], "1", "X");

									if (currentSide == SIDE_B) {
										strings[62] = replace(strings[62], "X", "1");
									} else if (currentSide == SIDE_A) {
										strings[62] = replace(strings[62], "X", "2");
									}

									messageBuffer[0] = strings[62];
								}

								dialog.setItems(messageBuffer, 4);
								dialog.animTimer = 0;
								playerLost = true;
							} else {
								// a capture was available but a plain move was made: the piece is taken
								if (captureIndex >= 0 && !mustJump) {
									animating = true;
									messageTimer = 0;

									// If the piece that could capture is the one just moved, it is
									// removed from its landing square and animated on its old
									// square. Otherwise the piece on captureIndex is removed. Both
									// paths set kingSide so the animation uses the mover's own
									// sprites.
									if (captureIndex == selectedIndex) {
										cells[selectedIndex].piece = cells[i].piece;
										board[i] = EMPTY;
										cells[selectedIndex].flagged = true;
										cells[selectedIndex].highlighted = true;
										cursorX = cells[selectedIndex].x;
										cursorY = cells[selectedIndex].y;

										if (currentSide == SIDE_B) {
											kingSide = false;
										} else {
											kingSide = true;
										}
									} else {
										board[(captureIndex == selectedIndex) ? i : captureIndex] = EMPTY;
										cells[(captureIndex == selectedIndex) ? i : captureIndex].flagged = true;
										cells[(captureIndex == selectedIndex) ? i : captureIndex].highlighted = true;
										cursorX = cells[(captureIndex == selectedIndex) ? i : captureIndex].x;
										cursorY = cells[(captureIndex == selectedIndex) ? i : captureIndex].y;

										if (currentSide == SIDE_B) {
											kingSide = false;
										} else {
											kingSide = true;
										}
									}
								}

								// Recount after the forfeit. Now only the mover can have lost its
								// last piece, so the number written into strings[62] is the other
								// side's.
								player2Pieces = 0;

								for (int j = 0; j < 35; ++j) {
									if ((board[j] == SIDE_B) || (board[j] == KING_B)) {
										++player2Pieces;
									}
								}

								player1Pieces = 0;

								for (int j = 0; j < 35; ++j) {
									if ((board[j] == SIDE_A) || (board[j] == KING_A)) {
										++player1Pieces;
									}
								}

								if (player2Pieces == 0) {
									screenId = 31;
									messageBuffer[0] = strings[44];

									if (twoPlayer) {
										strings[62] = replace(strings[62], "2", "X");
										strings[62] = replace(strings[62], "1", "X");

										if (currentSide == SIDE_A) {
											strings[62] = replace(strings[62], "X", "1");
										} else if (currentSide == SIDE_B) {
											strings[62] = replace(strings[62], "X", "2");
										}

										messageBuffer[0] = strings[62];
									}

									dialog.setItems(messageBuffer, 4);
									dialog.animTimer = 0;
									player2Lost = true;
								} else if (player1Pieces == 0) {
									screenId = 31;
									messageBuffer[0] = strings[45];

									if (level == 12) {
										messageBuffer[0] = strings[50];
									}

									if (twoPlayer) {
										strings[62] = replace(strings[62], "2", "X");
										strings[62] = replace(strings[62], "1", "X");

										if (currentSide == SIDE_A) {
											strings[62] = replace(strings[62], "X", "1");
										} else if (currentSide == SIDE_B) {
											strings[62] = replace(strings[62], "X", "2");
										}

										messageBuffer[0] = strings[62];
									}

									dialog.setItems(messageBuffer, 4);
									dialog.animTimer = 0;
									playerLost = true;
								}

								// Each capture starts the scrolling banner with message 26, 27 or
								// 28, depending on how many captures the chain already has.
								if (mustJump) {
									if (jumpCount > -1) {
										if (jumpCount == 0) {
											messageIndex = 26;
										}

										if (jumpCount == 1) {
											messageIndex = 27;
										}

										if (jumpCount > 1) {
											messageIndex = 28;
										}

										scrollPos = 0;
									}

									++jumpCount;
								}

								// If the capture can continue, the same piece stays held on its
								// landing square. If side B lands on 0 to 3, or side A on 31 to
								// 34, it is held as a king before paintBoard crowns it on the
								// board.
								if (mustJump && findJump(i, side(board[i]), board) >= 0) {
									captureIndex = canJumpFrom(i, side(board[i]), board);
									selectX = cursorX;
									selectY = cursorY;
									jumpMade = true;
									heldPiece = board[i];

									if ((currentSide == SIDE_B) && ((i == 0) || (i == 1) || (i == 2) || (i == 3))) {
										heldPiece = KING_B;
									}

									if ((currentSide == SIDE_A) && ((i == 31) || (i == 32) || (i == 33) || (i == 34))) {
										heldPiece = KING_A;
									}

									selectedIndex = i;
									dragging = true;
									selectingPiece = false;
								} else if (!twoPlayer && !player2Lost && !playerLost) {
									turnPending = true;
									continuesJump = true;
									jumpMade = false;
									selectingPiece = true;
									jumpCount = 0;
									mustJump = false;
								} else if (!player2Lost && !playerLost) {
									jumpCount = 0;
									jumpMade = false;
									selectingPiece = true;

									// In two-player mode each side keeps its own cursor. The first
									// handoff after side B moves shows strings[60]; later ones
									// show strings[61] with the next player's number, 2 for side A
									// and 1 for side B.
									if ((currentSide == SIDE_B) && (waitingInput)) {
										sideBCursorX = cursorX;
										sideBCursorY = cursorY;
										cursorX = sideACursorX;
										cursorY = sideACursorY;
										messageBuffer[0] = strings[60];
										screenId = 31;
										showingMessage = true;
										dialog.setItems(messageBuffer, 4);
										dialog.animTimer = 0;
										currentSide = SIDE_A;
										waitingInput = false;
									} else {
										strings[61] = replace(strings[61], "2", "X");
										strings[61] = replace(strings[61], "1", "X");
										screenId = 31;
										boolean switched = true;

										if (currentSide == SIDE_B) {
											sideBCursorX = cursorX;
											sideBCursorY = cursorY;
											cursorX = sideACursorX;
											cursorY = sideACursorY;
											currentSide = SIDE_A;
											strings[61] = replace(strings[61], "X", "2");
										} else if (currentSide == SIDE_A) {
											sideACursorX = cursorX;
											sideACursorY = cursorY;
											cursorX = sideBCursorX;
											cursorY = sideBCursorY;
											currentSide = SIDE_B;
											strings[61] = replace(strings[61], "X", "1");
										} else {
											switched = false;
										}

										if (switched) {
											messageBuffer[0] = strings[61];
											dialog.setItems(messageBuffer, 4);
											dialog.animTimer = 0;
											showingMessage = true;
										}
									}

									// The side now to move is checked for any move. If it has
									// none, strings[70] gets that side's name (72 for side A, 71
									// for side B) and player2Lost ends the game.
									if (!hasCapture(side(currentSide))) {
										strings[70] = replace(strings[70], strings[71], "X");
										strings[70] = replace(strings[70], strings[72], "X");

										if (currentSide == SIDE_A) {
											strings[70] = replace(strings[70], "X", strings[72]);
										} else {
											strings[70] = replace(strings[70], "X", strings[71]);
										}

										messageBuffer[0] = strings[70];
										dialog.setItems(messageBuffer, 4);
										dialog.animTimer = 0;
										player2Lost = true;
										continuesJump = false;
									}
								}
							}
						}
					}

					// Dragging stays on only while a multi-jump keeps a piece held.
					if (!jumpMade) {
						dragging = false;
					}

					System.gc();
				}

				break;

			// First language choice at start-up: saves it, loads the strings, and moves on to the
			// audio prompt, state 0.
			case 5:
				if (mainMenu.getSelectedText().indexOf(languageNames[1]) != -1) {
					languageIndex = 1;
					writeRecord("1", 1);
				}

				if (mainMenu.getSelectedText().indexOf(languageNames[2]) != -1) {
					languageIndex = 2;
					writeRecord("2", 1);
				}

				if (mainMenu.getSelectedText().indexOf(languageNames[3]) != -1) {
					languageIndex = 3;
					writeRecord("3", 1);
				}

				if (mainMenu.getSelectedText().indexOf(languageNames[4]) != -1) {
					languageIndex = 4;
					writeRecord("4", 1);
				}

				if (mainMenu.getSelectedText().indexOf(languageNames[5]) != -1) {
					languageIndex = 5;
					writeRecord("5", 1);
				}

				if (mainMenu.getSelectedText().indexOf(languageNames[6]) != -1) {
					languageIndex = 6;
					writeRecord("6", 1);
				}

				showScreen(27);
				state = 0;
				loadStrings();
				setState(0);
				break;

			default:
				break;
			}
		}

		// On the board, key 19 opens the pause menu during play, acts on the pause menu when it is
		// open, and on the end panel (41) starts the next game.
		if (keyCode == 19) {
			if ((state == 3) && (!gameOver)) {
				gameOver = true;
				showingPauseMenu = true;
				showScreen(40);
				mainMenu.scrollItems(0);
			} else if ((state == 3) && (gameOver) && (showingPauseMenu)) {
				if (mainMenu.getSelectedText().indexOf(strings[10]) != -1) {
					gameOver = false;
					showingPauseMenu = false;

					if (twoPlayer) {
						screenId = 31;
					}
				}

				if (mainMenu.getSelectedText().indexOf(strings[3]) != -1) {
					soundOn = !soundOn;

					mainMenu.replaceItem((new StringBuffer())
							.append(strings[3])
							.append(" ")
							.append(soundOn ? strings[64] : strings[65]).toString(), 2);

					mainMenu.setMenuSize(screenWidth, screenHeight - 30 - 21);

					if (soundOn) {
						playMusic(1);
					} else {
						stopMusic(true);
					}
				}

				if (mainMenu.getSelectedText().indexOf(strings[11]) != -1) {
					stopMusic(true);

					if (soundOn) {
						playMusic(1);
					}

					resetBoard();
					showingPauseMenu = false;
				}

				if (mainMenu.getSelectedText().indexOf(strings[12]) != -1) {
					stopMusic(true);

					if (soundOn) {
						playMusic(0);
					}

					setState(2);
					state = 2;
					showScreen(20);
					gameOver = false;
					showingPauseMenu = false;
				}
			} else if ((state == 3) && (gameOver) && (screenId == 41)) {
				stopMusic(true);

				if (soundOn) {
					playMusic(1);
				}

				continuesJump = false;
				resetBoard();
				showScreen(29);
			}
		}

		// Key 20 refuses audio in state 0, leaves the press-a-key screen, goes back one menu level
		// in state 2 (screen 26 returns to 30, 29 to 21), and on the board closes the end panel.
		if (keyCode == 20) {
			switch (state) {
			case 0:
				soundOn = false;
				setState(7);
				state = 7;
				break;

			case 1:
				setState(2);
				state = 2;
				showScreen(20);
				break;

			case 2:
				int target = -1;

				switch (screenId) {
				case 18:
					target = 30;
					break;

				case 19:
					target = 20;
					break;

				case 21:
					target = 20;
					break;

				case 22:
					target = 20;
					break;

				case 23:
					target = 20;
					break;

				case 26:
					target = 30;
					break;

				case 28:
					target = 20;
					break;

				case 29:
					target = 21;
					break;

				case 30:
					target = 20;
					break;

				default:
					break;
				}

				if (target != -1) {
					showScreen(target);
					mainMenu.scrollItems(0);
				}

				break;

			case 3:
				if ((state == 3) && (gameOver) && (screenId == 41)) {
					gameOver = false;
					gameStarted = false;
					showScreen(29);
				}

				break;

			default:
				break;
			}
		}

		// Up (KEY_NUM2 or 15) scrolls the menus or moves the cursor one square up, stopping at the
		// board's top edge; while an overlay shows, only the pause menu scrolls.
		if ((keyCode == Canvas.KEY_NUM2) || (keyCode == 15)) {
			switch (state) {
			case 2:
			case 5:
				mainMenu.handleKey(15);

				if (screenId == 19) {
					sideMenu.handleKey(15);
				}

				break;

			case 3:
				if (!gameOver && !continuesJump) {
					if (cursorY - boardSprite.getWidth() / 8 >= (screenHeight - boardSprite.getHeight()) / 2) {
						cursorY -= boardSprite.getWidth() / 8;
					}

					break;
				}

				if (showingPauseMenu) {
					mainMenu.handleKey(15);
				}

				break;

			default:
				break;
			}
		}

		// Down (KEY_NUM8 or 17) scrolls the menus or moves the cursor one square down, stopping
		// within the board's last square.
		if ((keyCode == Canvas.KEY_NUM8) || (keyCode == 17)) {
			switch (state) {
			case 2:
			case 5:
				mainMenu.handleKey(17);

				if (screenId == 19) {
					sideMenu.handleKey(17);
				}

				break;

			case 3:
				if (!gameOver && !continuesJump) {
					if (cursorY + boardSprite.getWidth() / 8 <= (screenHeight - boardSprite.getHeight()) / 2 +
							boardSprite.getWidth() - 1) {
						cursorY += boardSprite.getWidth() / 8;
					}

					break;
				}

				if (showingPauseMenu) {
					mainMenu.handleKey(17);
				}

				break;

			default:
				break;
			}
		}

		// Left and right (KEY_NUM4 or 18, KEY_NUM6 or 16) move the cursor one square within the
		// board's width; while an overlay shows they go to the pause menu.
		if ((keyCode == Canvas.KEY_NUM4) || (keyCode == 18)) {
			if (!gameOver && !continuesJump) {
				if (cursorX - boardSprite.getWidth() / 8 >= (screenWidth - boardSprite.getWidth()) / 2) {
					cursorX -= boardSprite.getWidth() / 8;
				}
			} else if (showingPauseMenu) {
				mainMenu.handleKey(18);
			}
		}

		if ((keyCode == Canvas.KEY_NUM6) || (keyCode == 16)) {
			if (!gameOver && !continuesJump) {
				if (cursorX + boardSprite.getWidth() / 8 <= (screenWidth - boardSprite.getWidth()) / 2 +
						boardSprite.getWidth() - 1) {
					cursorX += boardSprite.getWidth() / 8;
				}
			} else if (showingPauseMenu) {
				mainMenu.handleKey(16);
			}
		}

		// Keys 1, 3, 7 and 9 move the cursor one square diagonally, and only when both coordinates
		// stay on the board.
		if (keyCode == Canvas.KEY_NUM1 && !gameOver && !continuesJump &&
				cursorX - boardSprite.getWidth() / 8 >= (screenWidth - boardSprite.getWidth()) / 2 &&
				cursorY - boardSprite.getWidth() / 8 >= (screenHeight - boardSprite.getHeight()) / 2) {
			cursorX -= boardSprite.getWidth() / 8;
			cursorY -= boardSprite.getWidth() / 8;
		}

		if (keyCode == Canvas.KEY_NUM7 && !gameOver && !continuesJump &&
				cursorX - boardSprite.getWidth() / 8 >= (screenWidth - boardSprite.getWidth()) / 2 &&
				cursorY + boardSprite.getWidth() / 8 <= (screenHeight - boardSprite.getHeight()) / 2 +
						boardSprite.getWidth() - 1) {
			cursorX -= boardSprite.getWidth() / 8;
			cursorY += boardSprite.getWidth() / 8;
		}

		if (keyCode == Canvas.KEY_NUM9 && !gameOver && !continuesJump &&
				cursorX + boardSprite.getWidth() / 8 <= (screenWidth - boardSprite.getWidth()) / 2 +
						boardSprite.getWidth() - 1 &&
				cursorY + boardSprite.getWidth() / 8 <= (screenHeight - boardSprite.getHeight()) / 2 +
						boardSprite.getWidth() - 1) {
			cursorX += boardSprite.getWidth() / 8;
			cursorY += boardSprite.getWidth() / 8;
		}

		if (keyCode == Canvas.KEY_NUM3 && !gameOver && !continuesJump &&
				cursorX + boardSprite.getWidth() / 8 <= (screenWidth - boardSprite.getWidth()) / 2 +
						boardSprite.getWidth() - 1 &&
				cursorY - boardSprite.getWidth() / 8 >= (screenHeight - boardSprite.getHeight()) / 2) {
			cursorX += boardSprite.getWidth() / 8;
			cursorY -= boardSprite.getWidth() / 8;
		}
	}

	/**
	 * Mode 2 wraps the text to the screen width and draws line i with the bitmap font at y + i *
	 * frame height + 3. Mode 1 draws with the system font and the given anchor. Other modes draw
	 * nothing.
	 */
	private static void drawText(Graphics g, String text, int x, int y, boolean isNumber, int anchor) {
		if (textMode == 2) {
			String[] s = ScrollableMenu.wrapText(text, screenWidth, 2, font, fontSprite);

			for (int i = 0; i < s.length; ++i) {
				drawBitmapText(g, s[i], x, y + i * fontSprite.getHeight() + 3, isNumber, anchor);
			}

			return;
		}

		if (textMode == 1) {
			g.setFont(font);
			g.drawString(text, x, y, anchor);
		}
	}

	/**
	 * Draws text frame by frame from the letter or digit sprite, one pixel apart, after moving the
	 * start for the anchor by the total width. The total width is n frames plus n - 1 gaps, so 3
	 * characters with 14-pixel frames give 44. Anchors other than the five tested draw from (x, y)
	 * as the top-left corner. Returns at once when the needed sprite is null.
	 */
	private static void drawBitmapText(Graphics g, String text, int x, int y, boolean isNumber, int anchor) {
		if (fontSprite == null && !isNumber) {
			return;
		}

		if (fontSpriteDigits == null && isNumber) {
			return;
		}

		Sprite s = (isNumber) ? fontSpriteDigits : fontSprite;
		int w = text.length() * s.getWidth() + text.length() - 1;
		int cx = x;
		int cy = y;

		if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
			cx -= w;
		}

		if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
			cx -= w / 2;
		}

		if (anchor == (Graphics.BASELINE | Graphics.HCENTER)) {
			cx -= w / 2;
			cy -= s.getHeight() / 2;
		}

		if (anchor == (Graphics.BOTTOM | Graphics.LEFT)) {
			cy -= s.getHeight();
		}

		if (anchor == (Graphics.BOTTOM | Graphics.RIGHT)) {
			cx -= w;
			cy -= s.getHeight();
		}

		for (int i = 0; i < text.length(); ++i) {
			int c = text.charAt(i);

			if (isNumber) {
				// Digits use frame = code - 48, so '7' (55) is frame 7; any other character is
				// skipped without advancing.
				c -= 48;

				if (c < 0 || c > 9) {
					continue;
				}
			} else {
				// Lowercase becomes uppercase, and then everything except the two mapped umlauts
				// subtracts 32. A space is frame 0 and 'b' (98) ends as 34; codes that land
				// outside 0 to 66 are skipped.
				if (c >= 97 && c <= 122) {
					c -= 32;
				}

				int t = mapUmlaut(c);

				if (t == -1) {
					c -= 32;
				} else {
					c = t;
				}

				if (c < 0 || c > 66) {
					continue;
				}
			}

			s.setPosition(cx, cy);
			s.setFrame(c);
			s.paint(g);

			cx += s.getWidth() + 1;
		}
	}

	/**
	 * Maps the Latin-1 codes of Ä/ä (196/228) to bitmap frame 64 and Ü/ü (220/252) to 65; -1 means
	 * no special frame.
	 */
	private static int mapUmlaut(int c) {
		switch (c) {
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
	 * Paints count bands stacked down (vertical) or across, shading from color1 toward color2.
	 * With h = 100 and steps = 10 each band is 10 pixels and is drawn 11 high to cover rounding
	 * gaps. Band i gets color1 + i * (color2 - color1) / steps per channel, so with count equal to
	 * steps the last band reaches nine tenths of the way.
	 */
	private static void fillGradient(Graphics g, int x, int y, int w, int h, int color1, int color2, int steps, int count, boolean vertical) {
		int r1 = (color1 & 0xFF0000) >> 16;
		int g1 = (color1 & 0xFF00) >> 8;
		int b1 = color1 & 0xFF;
		int r2 = (color2 & 0xFF0000) >> 16;
		int g2 = (color2 & 0xFF00) >> 8;
		int b2 = color2 & 0xFF;
		int rl = steps << 10;
		// 22.10 fixed point position and band size
		int c = (vertical ? y : x) << 10;
		int v = ((vertical ? h : w) << 10) / steps;

		for (int i = 0; i < count; ++i) {
			g.setColor(r1 + (i * (r2 - r1) << 10) / rl,
					g1 + (i * (g2 - g1) << 10) / rl,
					b1 + (i * (b2 - b1) << 10) / rl);

			if (vertical) {
				g.fillRect(x, c >> 10, w, (v >> 10) + 1);
			} else {
				g.fillRect(c >> 10, y, (v >> 10) + 1, h);
			}

			c += v;
		}
	}

	/**
	 * Returns 0 to limit inclusive: the remainder lies in -limit..limit and Math.abs folds it.
	 * With limit 1, even numbers give 0 and odd numbers give 1.
	 */
	private static int randomInt(int limit) {
		return Math.abs(random.nextInt() % (limit + 1));
	}

	/**
	 * Prepares the credits lines for the pause screen, stops music, saves gameOver and forces it
	 * true so board input stops; the next key press in keyPressed undoes this.
	 */
	public final void pause() {
		creditsLines = ScrollableMenu.wrapText(strings[79], screenWidth - 10, 1, mainMenu.font, ScrollableMenu.charSprite);

		stopMusic(true);
		paused = true;
		savedGameOver = gameOver;
		gameOver = true;
	}

	/**
	 * Starts track index from a fixed list of five resources, or the remembered track for -1. The
	 * index is stored even with sound off, so a later playMusic(-1) resumes it. With sound on, the
	 * current clip stops first, and musicLocked lets only track 2 start. Load or play failures are
	 * swallowed.
	 */
	private static void playMusic(int index) {
		if (index == -1) {
			index = musicIndex;
		}

		musicIndex = index;

		if (soundOn) {
			stopMusic(true);

			if ((musicLocked) && (index != 2)) {
				return;
			}

			try {
				String[] musicFiles = { "menu.mmf", "bg_4.mmf", "0.mmf", "4.mmf", "5.mmf" };
				music = new AudioClip(1,
						(new StringBuffer()).append("/").append(musicFiles[index])
								.toString());
				music.play(200, 1);
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Stops and drops the current clip and then requests garbage collection; does nothing when
	 * there is no clip.
	 */
	public static void stopMusic(boolean force) {
		if (music != null) {
			music.stop();
			music = null;
			System.gc();
		}
	}

	/**
	 * Animates the banner for strings[messageIndex] with the bitmap font. Frames 0 to 20 slide it
	 * from the top toward the centre, 21 to 30 shake it, and later frames move it further down.
	 * With screenCenterY 110 and 14-pixel glyphs, frame 10 is at 14 + 96 * 10 / 20 = 62. It ends
	 * at frame 40 for messages 77 and 74, otherwise at 43, and freezes while the pause menu shows.
	 */
	private void drawMessage(Graphics g) {
		if (scrollPos >= 0) {
			int textY;

			if (scrollPos <= 20) {
				textY = fontSprite.getHeight() + (screenCenterY - fontSprite.getWidth()) * scrollPos / 20;
			} else if (scrollPos <= 30) {
				// Even frames draw 5 pixels below the centre and odd frames 5 above.
				textY = (scrollPos % 2 == 0) ? screenCenterY + 5 : screenCenterY - 5;
			} else {
				textY = screenCenterY - fontSprite.getHeight() * 2 + (scrollPos - 30) * screenCenterY / 20;
			}

			g.setColor(16777215);
			textMode = 2;
			String text = strings[messageIndex];
			int textX = screenWidth / 2;

			if (!showingPauseMenu) {
				++scrollPos;
			}

			// Ending a banner sets scrollPos back to -1, which also stops that frame's draw.
			if (((messageIndex == 77) || (messageIndex == 74)) && (scrollPos == 40)) {
				scrollPos = -1;
			}

			if (scrollPos == 43) {
				scrollPos = -1;
			}

			if (scrollPos != -1 && !showingPauseMenu) {
				drawText(g, text, textX, textY, false, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Draws the game screen and runs part of the game each frame. It lays out cells from the board
	 * image, one square being board width / 8; advances sliding pieces; crowns men that have
	 * stopped on the far row; plays capture animations; and recomputes aiBusy, turnPending and
	 * both sides' piece and king counts. Then come the counters, the turn line and the overlay
	 * chosen by gameOver, screenId and the pause flag.
	 */
	private void paintBoard(Graphics g) {
		g.setFont(font);
		lineHeight = mainMenu.lineHeight + 2;
		// panelY centres four text lines plus the skill-bar image height on the screen.
		panelY = screenHeight / 2 - (lineHeight * 4 + numberSheet.height) / 2;

		int x = (screenWidth - boardSprite.getWidth()) / 2;
		int y = (screenHeight - boardSprite.getHeight()) / 2;
		int squareW = boardSprite.getWidth() / 8;
		int squareH = boardSprite.getWidth() / 8;
		// Both flags start false on each frame and are set again below while a piece slides or a
		// capture animation runs; run() and startThread wait on them.
		turnPending = false;
		aiBusy = false;
		int movingIndex = 0;

		g.setColor(-65536);
		fillGradient(g, 0, borderSprite.getHeight(), screenWidth, screenHeight - 2 * borderSprite.getHeight(), boardColor1, boardColor2, 10, 10, true);
		boardSprite.setPosition(x, y);

		if (boardVisible) {
			boardSprite.paint(g);
		}

		frameSprite.setPosition(x - 5, y - 4);
		frameSprite.paint(g);

		g.setColor(1550823);
		fillGradient(g, 0, 0, screenWidth, borderSprite.getHeight(), 1550823, 7194348, 10, 10, true);
		cursorSprite.setPosition(cursorX - 1, cursorY - 1);

		// The cursor blinks when it sits on the held piece's square, the held-piece marker blinks
		// on its own, and both are hidden on the computer's turn.
		if (!selectingPiece && cursorX == selectX && cursorY == selectY) {
			if (blinkCounter % 8L > 2L && !continuesJump) {
				cursorSprite.paint(g);
			}
		} else if (!continuesJump) {
			cursorSprite.paint(g);
		}

		if (!selectingPiece) {
			cursorSprite.setPosition(selectX - 1, selectY - 1);

			if (blinkCounter % 8L > 2L && !continuesJump) {
				cursorSprite.paint(g);
			}
		} else {
			selectX = cursorX;
			selectY = cursorY;
		}

		int i = 0;

		// Walks the 8 x 8 grid. Only squares with col % 2 != row % 2 get an index, and i skips 8,
		// 17 and 26, so row 0 gets 0 to 3, row 1 gets 4 to 7 and row 2 starts at 9.
		for (int row = 0, cellY = (screenHeight - boardSprite.getHeight()) / 2; row < 8; row++, cellY += squareH) {
			for (int col = 0, cellX = (screenWidth - boardSprite.getWidth()) / 2; col < 8; col++, cellX += squareW) {
				if (col % 2 != row % 2 && i < 35) {
					if (i == 8 || i == 17 || i == 26) {
						i++;
					}

					cells[i].x = cellX;
					cells[i].y = cellY;

					if (firstPaint) {
						cells[i].targetX = cells[i].x;
						cells[i].targetY = cells[i].y;
					}

					cells[i].width = squareW - 2;
					cells[i].height = squareH - 2;

					g.setColor(-16777216);

					if (board[i] >= 0 && board[i] <= 3) {
						if (board[i] == SIDE_A) {
							pieceSprite.setFrame(0);
						} else if (board[i] == SIDE_B) {
							pieceSprite.setFrame(1);
						} else if (board[i] == KING_A) {
							pieceSprite.setFrame(2);
						} else if (board[i] == KING_B) {
							pieceSprite.setFrame(3);
						}

						// A piece is drawn at targetX and targetY, its current animated spot,
						// which moves toward x and y; when the two meet, the piece has stopped.
						if (cells[i].x != cells[i].targetX) {
							if (!gameOver) {
								movingIndex = i;
								// the moving piece accelerates and then slows down near its square
								int step = cells[i].step;

								// For a 19-pixel diagonal the remaining distance per frame runs
								// 19, 18, 17, 16, 15, 13, 11, 8, 5, 3, 1, 0. The step is 2 once
								// more than 3 pixels are covered and 3 after more than 7, then
								// falls to 2 within 6 pixels and to 1 within 2. Each branch
								// handles one diagonal direction.
								if (cells[i].x < cells[i].targetX && cells[i].y < cells[i].targetY) {
									if (step == 0) {
										step = 1;
										animDistance = cells[i].targetX - cells[i].x;
									}

									if (cells[i].targetX - cells[i].x < (animDistance - 3)) {
										step = 2;
									}

									if (cells[i].targetX - cells[i].x < (animDistance - 7)) {
										step = 3;
									}

									if (cells[i].targetX - cells[i].x < 6) {
										step = 2;
									}

									if (cells[i].targetX - cells[i].x < 2) {
										step = 1;
									}

									pieceSprite.setPosition(cells[i].targetX + 1, cells[i].targetY - 1);
									cells[i].targetX -= step;
									cells[i].targetY -= step;
								} else if (cells[i].x > cells[i].targetX && cells[i].y > cells[i].targetY) {
									if (step == 0) {
										step = 1;
										animDistance = cells[i].x - cells[i].targetX;
									}

									if (cells[i].x - cells[i].targetX < (animDistance - 3)) {
										step = 2;
									}

									if (cells[i].x - cells[i].targetX < (animDistance - 7)) {
										step = 3;
									}

									if (cells[i].x - cells[i].targetX < 6) {
										step = 2;
									}

									if (cells[i].x - cells[i].targetX < 2) {
										step = 1;
									}

									pieceSprite.setPosition(cells[i].targetX + 1, cells[i].targetY - 1);
									cells[i].targetX += step;
									cells[i].targetY += step;
								} else if (cells[i].x < cells[i].targetX && cells[i].y > cells[i].targetY) {
									if (step == 0) {
										animDistance = cells[i].targetX - cells[i].x;
										step = 1;
									}

									if (cells[i].targetX - cells[i].x < (animDistance - 3)) {
										step = 2;
									}

									if (cells[i].targetX - cells[i].x < (animDistance - 7)) {
										step = 3;
									}

									if (cells[i].targetX - cells[i].x < 6) {
										step = 2;
									}

									if (cells[i].targetX - cells[i].x < 2) {
										step = 1;
									}

									pieceSprite.setPosition(cells[i].targetX + 1, cells[i].targetY - 1);
									cells[i].targetX -= step;
									cells[i].targetY += step;
								} else if (cells[i].x > cells[i].targetX && cells[i].y < cells[i].targetY) {
									if (step == 0) {
										animDistance = cells[i].x - cells[i].targetX;
										step = 1;
									}

									if (cells[i].x - cells[i].targetX < (animDistance - 3)) {
										step = 2;
									}

									if (cells[i].x - cells[i].targetX < (animDistance - 7)) {
										step = 3;
									}

									if (cells[i].x - cells[i].targetX < 6) {
										step = 2;
									}

									if (cells[i].x - cells[i].targetX < 2) {
										step = 1;
									}

									pieceSprite.setPosition(cells[i].targetX + 1, cells[i].targetY - 1);
									cells[i].targetX += step;
									cells[i].targetY -= step;
								}

								cells[i].step = step;
								aiBusy = true;
							}
						} else {
							// Men are crowned only once they have stopped: side B on 0 to 3, side
							// A on 31 to 34.
							if (((i >= 0) && (i <= 3) && (board[i] == SIDE_B)) || ((i >= 31) && (i <= 34) && (board[i] == SIDE_A))) {
								board[i] = toKing(board[i]);
							}

							cells[i].step = 0;
							pieceSprite.setPosition(cellX + 1, cellY - 1);
							pieceSprite.paint(g);
						}

						cells[i].flagged = false;
					}

					// A flagged empty square is a captured piece still to be animated. The
					// animation starts once the slide of the piece landing on lastTarget comes
					// within 4 pixels of this square's x. The flag and frame reset when frame 6 is
					// reached, and kingSide picks side A's sprites for pieces taken by side B.
					if ((board[i] == EMPTY) && (cells[i].flagged)) {
						if (!useAltSprites) {
							if (kingSide) {
								if ((cells[lastTarget].targetX < cells[i].x + 4) && (cells[lastTarget].targetX > cells[i].x - 4)) {
									cells[i].highlighted = true;
								}

								if ((cells[i].highlighted) && (cells[i].frame != 0) && (cells[i].piece == SIDE_A)) {
									pieceASprite.setFrame(cells[i].frame);
									pieceASprite.setPosition((cellX + 1) - 10, (cellY - 1) - 14);
									pieceASprite.paint(g);
								} else if ((cells[i].highlighted) && (cells[i].frame != 0) && (cells[i].piece == KING_A)) {
									kingASprite.setFrame(cells[i].frame);
									kingASprite.setPosition((cellX + 1) - 10, (cellY - 1) - 14);
									kingASprite.paint(g);
								} else {
									if (cells[i].piece != SIDE_A) {
										pieceSprite.setFrame(2);
									} else {
										pieceSprite.setFrame(0);
									}

									pieceSprite.setPosition(cellX + 1, cellY - 1);
									pieceSprite.paint(g);
								}

								if (cells[i].frame == 6) {
									cells[i].frame = 0;
									cells[i].flagged = false;
									cells[i].highlighted = false;
								}

								if (cells[i].highlighted) {
									pieceASprite.nextFrame();
									cells[i].frame = pieceASprite.getFrame();
								}
							} else {
								if ((cells[lastTarget].targetX < cells[i].x + 4) && (cells[lastTarget].targetX > cells[i].x - 4)) {
									cells[i].highlighted = true;
								}

								if ((cells[i].highlighted) && (cells[i].frame != 0) && (cells[i].piece == SIDE_B)) {
									pieceBSprite.setFrame(cells[i].frame);
									pieceBSprite.setPosition((cellX + 1) - 10, (cellY - 1) - 14);
									pieceBSprite.paint(g);
								} else if ((cells[i].highlighted) && (cells[i].frame != 0) && (cells[i].piece == KING_B)) {
									kingBSprite.setFrame(cells[i].frame);
									kingBSprite.setPosition((cellX + 1) - 10, (cellY - 1) - 14);
									kingBSprite.paint(g);
								} else {
									if (cells[i].piece == KING_B) {
										pieceSprite.setFrame(3);
									} else if (cells[i].piece == SIDE_B) {
										pieceSprite.setFrame(1);
									}

									pieceSprite.setPosition(cellX + 1, cellY - 1);
									pieceSprite.paint(g);
								}

								if (cells[i].frame == 6) {
									cells[i].frame = 0;
									cells[i].flagged = false;
									cells[i].highlighted = false;
								}

								if (cells[i].highlighted) {
									pieceBSprite.nextFrame();
									cells[i].frame = pieceBSprite.getFrame();
								}
							}
						} else {
							pieceASprite.setFrame(cells[i].frame);
							pieceASprite.nextFrame();
							pieceASprite.setPosition((cellX + 1) - 2, (cellY - 1) - 26);
							pieceASprite.paint(g);
							cells[i].frame = pieceASprite.getFrame();
							++captureFrames;

							if (captureFrames == 9) {
								cells[i].flagged = false;
								captureFrames = 0;
							}
						}
					}

					// Any flag still set keeps turnPending true for this frame.
					if (cells[i].flagged) {
						turnPending = true;
					}

					++i;
				} else {
					g.setColor(-1);
				}
			}
		}

		firstPaint = false;
		g.setColor(-65536);

		// The sliding piece is redrawn last, on top of the others, at its animated spot; its frame
		// number equals the piece value, matching frames 0 to 3 used above.
		if (aiBusy) {
			pieceSprite.setPosition(cells[movingIndex].targetX + 1, cells[movingIndex].targetY - 1);
			pieceSprite.setFrame(board[movingIndex]);
			pieceSprite.paint(g);
		}

		for (int r = 0, numFrames = (screenWidth / borderSprite.getWidth()) + 1; r < numFrames; r++) {
			borderSprite.setPosition(r * borderSprite.getWidth(), screenHeight - borderSprite.getHeight());
			borderSprite.paint(g);
		}

		cornerSprite.setFrame(0);
		cornerSprite.setPosition(0, screenHeight - cornerSprite.getHeight());
		cornerSprite.paint(g);

		clockSprite.setPosition(cornerSprite.getWidth() + 2, screenHeight - (borderSprite.getHeight() - clockSprite.getHeight()) * 2);

		g.setColor(-16777216);
		// x where the clock area ends: corner sprite, clock icon and a "00:00" label, with small
		// gaps.
		int clockEndX = cornerSprite.getWidth() + 1 + clockSprite.getWidth() + 3 + font.stringWidth("00:00");
		// The width left after the clock area, two icons and two "x00" labels is shared by three
		// equal gaps.
		int spaceBetween = (screenWidth - clockEndX - countIcon.getWidth() * 2 - font.stringWidth("x00") * 2) / 3;

		int p1X = clockEndX + spaceBetween;
		int p1TextX = p1X + countIcon.getWidth() + 1;
		int p2X = p1TextX + font.stringWidth("x00") + spaceBetween;
		int p2TextX = p2X + countIcon.getWidth() + 1;

		countIcon.setPosition(p1X, screenHeight - borderSprite.getHeight() / 2 - countIcon.getHeight() / 2);
		countIcon.setFrame(0);

		if (screenId != 41) {
			countIcon.paint(g);
		}

		// Counts are shown as "x" plus two digits, so 7 becomes "x07". These loops also refresh
		// the piece and king counts that run() reads.
		int count = 0;
		StringBuffer buffer = new StringBuffer();

		for (int k = 0; k < 35; k++) {
			if ((board[k] == SIDE_A) || (board[k] == KING_A)) {
				count++;
			}
		}

		player1Kings = 0;

		for (int k = 0; k < 35; k++) {
			if (board[k] == KING_A) {
				player1Kings++;
			}
		}

		player1Pieces = count;
		buffer.delete(0, buffer.length());
		buffer.append("x");

		if (count < 10) {
			buffer.append("0");
		}

		buffer.append(count);

		if (screenId != 41) {
			g.drawString(buffer.toString(), p1TextX, screenHeight - borderSprite.getHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}

		countIcon.setPosition(p2X, screenHeight - borderSprite.getHeight() / 2 - countIcon.getHeight() / 2);
		countIcon.setFrame(1);

		if (screenId != 41) {
			countIcon.paint(g);
		}

		count = 0;

		for (int k = 0; k < 35; k++) {
			if ((board[k] == SIDE_B) || (board[k] == KING_B)) {
				count++;
			}
		}

		player2Kings = 0;

		for (int k = 0; k < 35; k++) {
			if (board[k] == KING_B) {
				player2Kings++;
			}
		}

		player2Pieces = count;
		buffer.delete(0, buffer.length());
		buffer.append("x");

		if (count < 10) {
			buffer.append("0");
		}

		buffer.append(count);

		if (screenId != 41) {
			g.drawString(buffer.toString(), p2TextX, screenHeight - borderSprite.getHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}

		// Top line: in two-player mode strings[69] with the icon of the side to move. In
		// one-player mode it shows the opponent name plus strings[68] with icon 0 while the
		// computer is to move, and strings[69] with icon 1 otherwise.
		if (twoPlayer) {
			g.setColor(-16777216);
			int textX = screenWidth / 2 - (font.stringWidth(strings[69]) + 5 + countIcon.getWidth()) / 2;
			countIcon.setPosition(textX + font.stringWidth(strings[69]) + 5, borderSprite.getHeight() / 2 - countIcon.getHeight() / 2);

			if (currentSide == SIDE_A) {
				countIcon.setFrame(0);
			} else {
				countIcon.setFrame(1);
			}

			countIcon.paint(g);
			g.drawString(strings[69], textX, borderSprite.getHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(-16777216);
			int textX;
			String text;

			if (continuesJump) {
				textX = screenWidth / 2 - (font.stringWidth(strings[30 + levelIcon]) + font.stringWidth(" ") +
						font.stringWidth(strings[68]) + 5 + countIcon.getWidth()) / 2;
				countIcon.setPosition(textX + font.stringWidth(strings[30 + levelIcon]) + font.stringWidth(" ") +
						font.stringWidth(strings[68]) + 5, borderSprite.getHeight() / 2 - countIcon.getHeight() / 2);
				countIcon.setFrame(0);
				countIcon.paint(g);
				text = (new StringBuffer()).append(strings[30 + levelIcon]).append(" ").append(strings[68]).toString();
			} else {
				textX = screenWidth / 2 - (font.stringWidth(strings[69]) + 5 + countIcon.getWidth()) / 2;
				countIcon.setPosition(textX + font.stringWidth(strings[69]) + 5, borderSprite.getHeight() / 2 - countIcon.getHeight() / 2);
				countIcon.setFrame(1);
				countIcon.paint(g);
				text = strings[69];
			}

			g.drawString(text, textX, borderSprite.getHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}

		if ((gameOver) && (screenId == 31)) {
			drawPanel(g, (screenWidth - dialog.width) / 2, screenHeight - dialog.height - 30, dialog.width, dialog.height, true);
		}

		// Level panel shown over the board before play: level number, opponent, skill label and,
		// on screen 29, the skill bar and strings[48].
		if ((gameOver) && (!showingPauseMenu) && (screenId != 31) && (screenId != 41)) {
			g.setFont(font);
			lineHeight = mainMenu.lineHeight + 2;
			fillGradient(g, 0, panelY - 3, mainMenu.width + 20, lineHeight * 5 + 3, 16771840, 16751104, 50, 50, true);
			g.setColor(-16777216);
			g.drawRect(0, panelY - 3, mainMenu.width + 20, lineHeight * 5 + 3);

			if (level == 13) {
				messageBuffer[0] = (new StringBuffer()).append(strings[30]).append(" ").append(level - 1).toString();
			} else {
				messageBuffer[0] = (new StringBuffer()).append(strings[30]).append(" ").append(level).toString();
			}

			g.drawString(messageBuffer[0], screenWidth / 2, panelY, Graphics.TOP | Graphics.HCENTER);

			if (level == 13) {
				messageBuffer[0] = (new StringBuffer()).append(strings[47]).append(" ").append(strings[30 + level - 1]).toString();
			} else {
				messageBuffer[0] = (new StringBuffer()).append(strings[47]).append(" ").append(strings[30 + level]).toString();
			}

			g.drawString(messageBuffer[0], screenWidth / 2, panelY + lineHeight, Graphics.TOP | Graphics.HCENTER);

			// Level pairs map to skill labels 58 down to 52, with levels 11 and 13 sharing 53.
			if (level == 2 || level == 1) {
				statusTextIndex = 58;
			} else if (level == 4 || level == 3) {
				statusTextIndex = 57;
			} else if (level == 6 || level == 5) {
				statusTextIndex = 56;
			} else if (level == 8 || level == 7) {
				statusTextIndex = 55;
			} else if (level == 10 || level == 9) {
				statusTextIndex = 54;
			} else if (level == 11 || level == 13) {
				statusTextIndex = 53;
			} else if (level == 12) {
				statusTextIndex = 52;
			}

			// Levels 1 and 2 give depth 0, levels 3 to 7 depth 1, and levels 8 to 13 depth 2.
			if (level == 1 || level == 2) {
				difficulty = 0;
			} else if (level == 5 || level == 6 || level == 7 || level == 3 || level == 4) {
				difficulty = 1;
			} else if (level == 8 || level == 9 || level == 10 || level == 11 || level == 12 || level == 13) {
				difficulty = 2;
			}

			messageBuffer[0] = (new StringBuffer()).append(strings[63])
					.append(" ").append(strings[statusTextIndex]).toString();

			g.drawString(messageBuffer[0], screenWidth / 2, panelY + lineHeight * 2, Graphics.TOP | Graphics.HCENTER);

			if (screenId == 29) {
				drawLevelIcon(g);
				g.drawString(strings[48], screenWidth / 2, panelY + lineHeight * 3, Graphics.TOP | Graphics.HCENTER);
			}

			if (screenId != 28 && screenId != 22 && screenId != 23) {
				cornerSprite.setFrame(0);
				cornerSprite.setPosition(0, screenHeight - cornerSprite.getHeight());
				cornerSprite.paint(g);
			}
		}

		// Pause menu: title box, gradient list area and the menu, with the same layout arithmetic
		// as the state 2 menus.
		if ((gameOver) && (showingPauseMenu)) {
			g.setFont(font);
			g.setColor(15897600);
			// In these expressions - binds tighter than >>, so a - b >> 1 is the centred offset (a
			// - b) / 2; for example, 176 - 160 >> 1 is 8.
			g.fillRect(screenWidth - mainMenu.width >> 1, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1, mainMenu.width, mainMenu.titleLines.length * mainMenu.lineHeight);
			g.setColor(-16777216);
			g.drawRect(screenWidth - mainMenu.width >> 1, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1, mainMenu.width, mainMenu.titleLines.length * mainMenu.lineHeight);

			int listY = screenHeight - mainMenu.height - cornerSprite.getHeight() + mainMenu.titleLines.length * mainMenu.lineHeight + mainMenu.gap >> 1;

			fillGradient(g, screenWidth - mainMenu.width >> 1, listY, mainMenu.width, mainMenu.height, 16706560, 15897600, 50, 50, true);

			g.setColor(-16777216);
			g.drawRect(-1, listY, screenWidth + 1, mainMenu.height);

			g.setColor(-16777216);
			mainMenu.paint(g, 0, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1);
		}

		// End panel for screen 41: the run() message on a gradient band covering the middle third
		// of the screen, with corner frame 1 at the bottom right.
		if ((gameOver) && (screenId == 41)) {
			fillGradient(g, 0, screenHeight / 2 - screenHeight / 6, mainMenu.width + 20,
					screenHeight / 3, 16771840, 16751104, 50, 50, true);

			mainMenu.paint(g, 0, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1);

			g.setColor(-16777216);
			g.drawRect(0, screenHeight / 2 - screenHeight / 6, mainMenu.width + 20,
					screenHeight / 3);

			cornerSprite.setFrame(1);
			cornerSprite.setPosition(screenWidth - cornerSprite.getWidth(), screenHeight - cornerSprite.getHeight());
			cornerSprite.paint(g);
		}

		// Forfeit notice: strings[43] blinks until messageTimer reaches 65, which also clears
		// animating and lets play continue.
		if (messageTimer > -1) {
			textMode = 2;

			if (blinkCounter % 8L > 2L && !showingPauseMenu) {
				drawText(g, strings[43], screenWidth / 2, screenHeight / 3, false, Graphics.TOP | Graphics.HCENTER);
			}

			if (!showingPauseMenu) {
				messageTimer++;
			}

			if (messageTimer == 65) {
				messageTimer = -1;
				animating = false;
			}
		}

		drawMessage(g);

		// Computer-turn prompt strings[77], drawn only when nothing else is animating, scrolling
		// or shown over the board.
		if ((continuesJump) && (!turnPending) && (!aiBusy) && (!gameOver) && (!animating) && (scrollPos == -1)) {
			textMode = 2;
			drawText(g, strings[77], screenWidth / 2, screenHeight / 3, false, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Paints the dialog backdrop. With useBottomBar, the default, it fills a full-width bar at the
	 * bottom as tall as the dialog plus the absolute title offset, and draws the dialog unless
	 * state is 6 or withDialog is false. useTopBar does the same at the top. Otherwise only a
	 * framed gradient box at the given rectangle is drawn.
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height, boolean withDialog) {
		if (useBottomBar) {
			int offset = Math.abs(ScrollableMenu.titleOffset);
			fillGradient(g, 0, screenHeight - dialog.height - offset, screenWidth, dialog.height + offset, 16771840, 16751104, 10, 10, true);

			if ((state != 6) && (withDialog)) {
				dialog.paint(g, (screenWidth - dialog.width) / 2, screenHeight - dialog.height);
			}

			g.setColor(0);
			g.drawRect(-1, screenHeight - dialog.height - offset, screenWidth + 1, dialog.height + offset);
		} else if (useTopBar) {
			fillGradient(g, 0, 0, screenWidth, dialog.height, 16771840, 16751104, 10, 10, true);

			if ((state != 6) && (withDialog)) {
				dialog.paint(g, (screenWidth - dialog.width) / 2, 0);
			}

			g.setColor(0);
			g.drawRect(-1, 0, screenWidth + 1, dialog.height);
		} else {
			fillGradient(g, x, y, width, height + 10, 16771840, 16751104, 10, 10, true);

			g.setColor(0);
			g.drawRect(x - 1, y - 1, width + 1, height + 10);
		}
	}

	/**
	 * Draws the skill bar four lines below panelY: two 25-pixel empty segments side by side, then
	 * the filled strip with a width of 4 per level. Levels up to 6 fill only the first segment;
	 * higher levels fill it and pass 4 * (level - 6) to the second, so level 9 passes 12. Level 13
	 * is drawn as 12.
	 */
	private void drawLevelIcon(Graphics g) {
		levelIcon = level;

		if (levelIcon == 13) {
			levelIcon = 12;
		}

		numberSheet.draw(g, 0, 0, 25, 10, Sprite.TRANS_NONE, screenWidth / 2 - 25, panelY + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
		numberSheet.draw(g, 4, 0, 25, 10, Sprite.TRANS_NONE, screenWidth / 2, panelY + lineHeight * 4, Graphics.TOP | Graphics.LEFT);

		if (levelIcon < 7) {
			levelSheet.draw(g, 0, 0, 4 * levelIcon, 10, Sprite.TRANS_NONE, screenWidth / 2 - 25, panelY + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
		} else {
			levelSheet.draw(g, 0, 0, 29, 10, Sprite.TRANS_NONE, screenWidth / 2 - 25, panelY + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
			levelSheet.draw(g, 4, 0, 4 * (levelIcon - 6), 10, Sprite.TRANS_NONE, screenWidth / 2, panelY + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Paints one frame on a black background: the audio prompt (state 0), the title with a
	 * blinking prompt (1), the menus (2), the board (3), the first language menu (5) or the title
	 * image (7). Other states leave the screen black. textMode is then reset to 1, and while
	 * paused the credits cover everything. Any exception while painting is printed and the rest of
	 * the frame is skipped.
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		try {
			switch (state) {
			case 0:
				g.setColor(-1);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(-16777216);
				cornerSprite.setFrame(0);
				cornerSprite.setPosition(0, screenHeight - cornerSprite.getHeight());
				cornerSprite.paint(g);
				cornerSprite.setFrame(1);
				cornerSprite.setPosition(screenWidth - cornerSprite.getWidth(), screenHeight - cornerSprite.getHeight());
				cornerSprite.paint(g);
				drawText(g, strings[19], screenCenterX, screenHeight / 3, false, Graphics.BASELINE | Graphics.HCENTER);
				break;

			case 1:
				menuBackground.setPosition(0, 0);
				g.setColor(16646144);
				g.fillRect(0, 0, screenWidth, screenHeight);
				menuBackground.paint(g);

				// The prompt is wrapped to the screen width and drawn right-aligned at the bottom
				// on a box that blinks with blinkCounter.
				String[] lines = ScrollableMenu.wrapText(strings[22], screenWidth - 6, 1, font, fontSprite);

				if (blinkCounter % 8L > 2L) {
					g.setColor(16646144);
					g.fillRect(screenWidth - textWidth(lines[0]) - 7, screenHeight - font.getHeight() * lines.length - 3, textWidth(lines[0]) + 7, font.getHeight() * lines.length + 5);
					g.setColor(-1);

					for (int i = 0; i < lines.length; i++) {
						drawText(g, lines[i], screenWidth - 4, screenHeight - font.getHeight() * (lines.length - i) - 1, false, Graphics.TOP | Graphics.RIGHT);
					}
				}

				break;

			case 2:
				g.setFont(font);
				g.setColor(10617089);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(1550823);
				g.fillRect(screenWidth - mainMenu.width >> 1, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1,
						mainMenu.width, mainMenu.titleLines.length * mainMenu.lineHeight);
				g.setColor(-16777216);
				g.drawRect(screenWidth - mainMenu.width >> 1, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1,
						mainMenu.width, mainMenu.titleLines.length * mainMenu.lineHeight);
				fillGradient(g, screenWidth - mainMenu.width >> 1,
						screenHeight - mainMenu.height - cornerSprite.getHeight() + mainMenu.titleLines.length
								* mainMenu.lineHeight + mainMenu.gap >> 1, mainMenu.width, mainMenu.height,
						16706560, 15897600, 50, 50, true);
				g.setColor(-16777216);
				g.drawRect(-1, screenHeight - mainMenu.height - cornerSprite.getHeight()
						+ mainMenu.titleLines.length * mainMenu.lineHeight + mainMenu.gap >> 1, screenWidth + 1,
						mainMenu.height);
				g.setColor(-16777216);
				mainMenu.paint(g, 0, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1);

				for (int i = 0, r = (screenWidth / borderSprite.getWidth()) + 1; i < r; i++) {
					borderSprite.setPosition(i * borderSprite.getWidth(), screenHeight - borderSprite.getHeight());
					borderSprite.paint(g);
				}

				// Screen 19 also draws the side menu in the same area.
				if (screenId == 19) {
					sideMenu.paint(g, 0, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1);
				}

				if (screenId == 29) {
					drawLevelIcon(g);
					g.drawString(strings[42], screenWidth / 2 - 5, screenHeight / 3 * 2, Graphics.TOP | Graphics.RIGHT);
				}

				if (screenId != 22 && screenId != 23 && screenId != 19) {
					cornerSprite.setFrame(0);
					cornerSprite.setPosition(0, screenHeight - cornerSprite.getHeight());
					cornerSprite.paint(g);
				}

				// Every menu screen except the main menu shows corner frame 2 at the bottom right.
				if (screenId != 20) {
					cornerSprite.setFrame(2);
					cornerSprite.setPosition(screenWidth - cornerSprite.getWidth(), screenHeight - cornerSprite.getHeight());
					cornerSprite.paint(g);
				}

				break;

			case 3:
				paintBoard(g);
				break;

			case 5:
				g.setFont(font);
				g.setColor(10617089);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(1550823);
				g.fillRect(screenWidth - mainMenu.width >> 1, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1,
						mainMenu.width, mainMenu.titleLines.length * mainMenu.lineHeight);
				g.setColor(-16777216);
				g.drawRect(screenWidth - mainMenu.width >> 1, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1,
						mainMenu.width, mainMenu.titleLines.length * mainMenu.lineHeight);
				fillGradient(g, screenWidth - mainMenu.width >> 1,
						screenHeight - mainMenu.height - cornerSprite.getHeight() + mainMenu.titleLines.length
								* mainMenu.lineHeight + mainMenu.gap >> 1, mainMenu.width, mainMenu.height,
						16706560, 15897600, 50, 50, true);
				g.setColor(-16777216);
				g.drawRect(-1, screenHeight - mainMenu.height - cornerSprite.getHeight()
						+ mainMenu.titleLines.length * mainMenu.lineHeight + mainMenu.gap >> 1, screenWidth + 1,
						mainMenu.height);
				g.setColor(-16777216);
				mainMenu.paint(g, 0, screenHeight - mainMenu.height - cornerSprite.getHeight() >> 1);

				for (int i = 0, r = (screenWidth / borderSprite.getWidth()) + 1; i < r; i++) {
					borderSprite.setPosition(i * borderSprite.getWidth(), screenHeight - borderSprite.getHeight());
					borderSprite.paint(g);
				}

				if (screenId != 22 && screenId != 23 && screenId != 19) {
					cornerSprite.setFrame(0);
					cornerSprite.setPosition(0, screenHeight - cornerSprite.getHeight());
					cornerSprite.paint(g);
				}

				break;

			case 7:
				g.setColor(-1);
				g.fillRect(0, 0, screenWidth, screenHeight);
				titleSprite.setPosition(screenWidth / 2 - titleSprite.getWidth() / 2, screenHeight / 8);
				titleSprite.paint(g);
				break;

			default:
				break;
			}

			textMode = 1;

			if (paused) {
				g.setFont(font);
				g.setColor(-1);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(-16777216);

				// Credits lines are centred, starting at screenCenterY * 2 / 3 with one font
				// height per line.
				for (int i = 0; i < creditsLines.length; i++) {
					g.drawString(creditsLines[i], screenCenterX - (font.stringWidth(creditsLines[i]) >> 1),
							i * font.getHeight() + (screenCenterY << 1) / 3, 0);
				}

				cornerSprite.setFrame(0);
				cornerSprite.setPosition(1, screenHeight - cornerSprite.getHeight() - 1);
				cornerSprite.paint(g);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
