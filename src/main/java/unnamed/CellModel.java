package unnamed;

/**
 * One square of a grid, as the grid's json holds it: the solution letter (ViewGrid.BLANK_MARKER
 * for a blank square) and the number printed in it (0 for none). The player's answers are kept in
 * the same type, where only letter is used. ViewGrid sets lineNumber and rowNumber (the column)
 * when it builds the grid; ViewCell compares cells by them.
 */
public class CellModel {
    public String letter;
    public int number;
    public transient int lineNumber;
    public transient int rowNumber;
}
