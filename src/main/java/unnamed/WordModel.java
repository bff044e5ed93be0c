package unnamed;

import com.solsavel.cw.crossword.core.view.ViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of a grid: it starts on the cell that carries its number and runs across ("a") or down
 * ("d"). wordLengths, when set, tells the lengths of the parts of a word made of several (e.g.
 * "3,4"). The cells on screen are linked by ViewGrid and are not part of the json.
 */
public class WordModel {
    public int number;
    public String direction;
    public String word;
    public String hint;
    public String wordLengths;

    public transient List<ViewCell> cells = new ArrayList<>();

    public void addViewCell(ViewCell cell) {
        cells.add(cell);
    }

    public List<ViewCell> getAllCells() {
        return cells;
    }

    /**
     * Shows the colours and letters set on the cells since the last update.
     */
    public void updateView() {
        for (ViewCell cell : cells) {
            cell.refreshColors();
        }
    }

    public void setWordCellsColor(int color) {
        for (ViewCell cell : cells) {
            cell.setCellBackgroundColor(color);
        }
    }

    public boolean isAllCellsFilled() {
        for (ViewCell cell : cells) {
            if (!cell.hasUserAnswer()) return false;
        }
        return true;
    }

    public boolean isAllCellsCorrectFilled() {
        for (ViewCell cell : cells) {
            if (!cell.isCorrect()) return false;
        }
        return true;
    }
}
