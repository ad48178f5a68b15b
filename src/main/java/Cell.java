/**
 * Holds a cell's position, target position, size and state in public mutable fields, with no
 * behavior.
 */
public final class Cell {
    public int x, y, targetX, targetY, width, height, piece, frame, step;
    public boolean flagged, highlighted;
}
