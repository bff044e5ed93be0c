package unnamed;

import com.solsavel.cw.crossword.core.view.ViewGrid;

/**
 * A grid as its json gives it, bundled or downloaded: cells[line][column] and the words with their
 * hints, the kind of grid (type) and its difficulty (level, a Level id).
 */
public class DailyPuzzle {
    public int type;
    public int level;
    public CellModel[][] cells;
    public WordModel[] words;

    /**
     * Regular grids have type 0.
     */
    public enum PuzzleType {
        DAILY_REWARD(1);

        private final int id;

        PuzzleType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum Level {
        BEGINER(1), EASY(2), MEDIUM(3), HARD(4), EXPERT(5), UNCATEGORIZED(6);

        private final int id;

        Level(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * A grid can be played when its lines are all of one length, every square has a letter, and
     * every word lies in the grid from the square with its number, letter by letter.
     */
    public boolean isValid() {
        if (cells == null || cells.length == 0 || words == null || words.length == 0) return false;
        for (CellModel[] line : cells) {
            if (line == null || line.length == 0 || line.length != cells[0].length) return false;
            for (CellModel cell : line) {
                if (cell == null || cell.letter == null) return false;
            }
        }
        for (WordModel word : words) {
            if (word == null || word.word == null || word.hint == null || !fitsGrid(word)) return false;
        }
        return true;
    }

    private boolean fitsGrid(WordModel word) {
        boolean across = ViewGrid.DIRECTION_ACROSS.equals(word.direction);
        if (!across && !ViewGrid.DIRECTION_DOWN.equals(word.direction)) return false;
        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[y].length; x++) {
                if (cells[y][x].number != word.number) continue;
                for (int i = 0; i < word.word.length(); i++) {
                    int line = across ? y : y + i;
                    int column = across ? x + i : x;
                    if (line >= cells.length || column >= cells[line].length
                            || !cells[line][column].letter.equals(word.word.substring(i, i + 1))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
