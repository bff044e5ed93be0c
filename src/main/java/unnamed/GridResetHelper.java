package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solsavel.cw.crossword.core.view.ViewCell;
import com.solsavel.cw.crossword.core.view.ViewGrid;

/**
 * The game of one grid. create reads the grid's row, builds the ViewGrid into the screen's grid
 * container and hands it the saved answers; the screen then drives the game through it (keys,
 * navigation, menu actions, pause and resume). The time played is counted while the game runs.
 * Answers, percent done, time played and last access are saved to the grid's row on pause, on
 * completion and on reset, and restored when the grid is opened again.
 */
public class GridResetHelper {

    /**
     * The grid's row is missing or its json is no playable grid.
     */
    public static class GridLoadException extends Exception {
        public GridLoadException(String message) {
            super(message);
        }
    }

    /**
     * Told on the main thread when resetAllGrids is done, with the time of the reset.
     */
    public interface ResetCallback {
        void onGridsReset(String lastUpdate);
    }

    public Context context;
    public int gridId;
    public DailyPuzzle puzzle;
    public String savedProgress;
    public int progressPercent;
    /**
     * Milliseconds played up to the last pause; resumedAt is the clock at the last resume, 0 while
     * paused.
     */
    public long elapsedTime;
    public long resumedAt = 0;
    public int cellSize;
    public float keyTextSize;
    public TextView hintTextView;
    public TextView timerTextView;
    public ViewGrid viewGrid;
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the time played once a second while the game runs, in the timer GameTimer shows or hides.
     */
    public Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            timerTextView.setText(getElapsedTime());
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The cells are square and as large as the grid fits in width by height.
     */
    public static GridResetHelper create(Context context, ViewGrid.GameListener listener, LinearLayout gridContainer,
                                         TextView hintTextView, TextView timerTextView, int gridId,
                                         int width, int height) throws GridLoadException {
        CrosswordDbHelper.GridProgress row = CrosswordDbHelper.getInstance(context).getGridById(gridId);
        DailyPuzzle puzzle = null;
        try {
            puzzle = new Gson().fromJson(row.gridJson, DailyPuzzle.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (puzzle == null || !puzzle.isValid()) {
            throw new GridLoadException("grid " + gridId + " cannot be played");
        }

        GridResetHelper game = new GridResetHelper();
        game.context = context;
        game.gridId = gridId;
        game.puzzle = puzzle;
        game.savedProgress = (row.progress == null || row.progress.isEmpty()) ? null : row.progress;
        game.progressPercent = row.intProgress;
        game.elapsedTime = row.elapsedTime;
        game.cellSize = Math.min(width / game.getColumnCount(), height / game.getLineCount());
        game.keyTextSize = width / 20f;
        game.hintTextView = hintTextView;
        game.timerTextView = timerTextView;

        game.viewGrid = new ViewGrid(context, listener, game);
        gridContainer.addView(game.viewGrid);
        return game;
    }

    /**
     * Clears the answers, percent done, time played and last access of every grid, on a worker
     * thread.
     */
    public static void resetAllGrids(Context context, final ResetCallback callback) {
        final CrosswordDbHelper db = CrosswordDbHelper.getInstance(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.putNull(CrosswordDbHelper.COLUMN_PROGRESS);
                values.put(CrosswordDbHelper.COLUMN_INT_PROGRESS, 0);
                values.put(CrosswordDbHelper.COLUMN_LONG_ELAPSED_TIME, 0);
                values.putNull(CrosswordDbHelper.COLUMN_LAST_ACCESS);
                db.updateRow(CrosswordDbHelper.TABLE_NAME_DATA, values, null, null);

                final String lastUpdate = AppHelper.getNowTimestamp();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGridsReset(lastUpdate);
                    }
                });
            }
        }).start();
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put(CrosswordDbHelper.COLUMN_PROGRESS, viewGrid.getUserProgress());
        values.put(CrosswordDbHelper.COLUMN_INT_PROGRESS, progressPercent);
        values.put(CrosswordDbHelper.COLUMN_LONG_ELAPSED_TIME, getElapsedTimeMillis());
        values.put(CrosswordDbHelper.COLUMN_LAST_ACCESS, AppHelper.getNowTimestamp());
        CrosswordDbHelper.getInstance(context).updateRow(CrosswordDbHelper.TABLE_NAME_DATA, values,
                "_id=?", new String[]{String.valueOf(gridId)});
    }

    public void pause() {
        if (resumedAt != 0) {
            elapsedTime = getElapsedTimeMillis();
            resumedAt = 0;
        }
        handler.removeCallbacks(timerTick);
        progressPercent = viewGrid.getUserProgressPercent();
        save();
    }

    public void resume() {
        if (resumedAt == 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
        GameTimer.refresh();
        handler.removeCallbacks(timerTick);
        handler.post(timerTick);
    }

    /**
     * Clears every answer and the time played, and saves the cleared grid.
     */
    public void reset() {
        viewGrid.resetPuzzle();
        elapsedTime = 0;
        if (resumedAt != 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
        progressPercent = 0;
        save();
    }

    /**
     * Marks the grid done (ViewGrid gives 100 on completion) and saves it.
     */
    public void setProgressPercent(int percent) {
        progressPercent = percent;
        save();
    }

    public long getElapsedTimeMillis() {
        return elapsedTime + (resumedAt == 0 ? 0 : SystemClock.elapsedRealtime() - resumedAt);
    }

    /**
     * The time played as m:ss, or h:mm:ss from one hour on.
     */
    public String getElapsedTime() {
        long seconds = getElapsedTimeMillis() / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Passes a key of the keyboard (a letter or one of KeyboardView's key strings) to the grid.
     */
    public void selectClue(String key) {
        viewGrid.onKeyPressed(key);
    }

    public void nextLetter(boolean overwrite) {
        viewGrid.moveForward(overwrite, false, false, false, false);
    }

    public void previousLetter(boolean overwrite) {
        viewGrid.moveBackward(overwrite, false, false, false, false);
    }

    public void nextWord(boolean overwrite) {
        viewGrid.moveToNextWord(false, overwrite);
    }

    public void previousWord(boolean overwrite) {
        viewGrid.moveToPreviousWord(false, overwrite, false);
    }

    public void moveUp() {
        viewGrid.moveUp();
    }

    public void moveDown() {
        viewGrid.moveDown();
    }

    public void moveLeft() {
        viewGrid.moveLeft();
    }

    public void moveRight() {
        viewGrid.moveRight();
    }

    public void toggleDirection() {
        viewGrid.toggleDirection();
    }

    /**
     * The hint text follows the word as it is selected; this redraws the words the selection left
     * and entered.
     */
    public void updateHint() {
        viewGrid.updateWordViews();
    }

    /**
     * Empties the wrong answers, keeping the right ones.
     */
    public void clearWrongLetters() {
        viewGrid.clearUserAnswers();
        viewGrid.getUserProgressPercent();
    }

    /**
     * Shows or hides the colour of wrong letters, after that setting changed.
     */
    public void refreshWrongLetters() {
        viewGrid.clearErrors();
    }

    public void refreshBoldLetters() {
        viewGrid.refreshAllCells();
    }

    /**
     * Gives the cells the colours of the current theme; redrawGrid shows them.
     */
    public void applyThemeColors() {
        viewGrid.refreshColors();
        viewGrid.setCurrentCell(viewGrid.currentCell, viewGrid.currentCellIndex, false);
        hintTextView.setTextColor(ColorTheme.getInstance(context).getTextColor());
        timerTextView.setTextColor(ColorTheme.getInstance(context).getTimerTextColor());
    }

    public void redrawGrid() {
        for (ViewCell[] line : viewGrid.cells) {
            for (ViewCell cell : line) {
                cell.updateViews();
                cell.numberView.setTextColor(cell.letterView.getCurrentTextColor());
                cell.refreshColors();
            }
        }
    }

    public float getKeyTextSize() {
        return keyTextSize;
    }

    /**
     * The grid's level, a DailyPuzzle.Level id.
     */
    public int getDifficulty() {
        return puzzle.level;
    }

    public View getSelectedCellView() {
        return viewGrid.getCurrentSelectedCell();
    }

    public Context getContext() {
        return context;
    }

    public int getColumnCount() {
        return puzzle.cells[0].length;
    }

    public int getLineCount() {
        return puzzle.cells.length;
    }

    public CellModel getCell(int column, int line) {
        return puzzle.cells[line][column];
    }

    public WordModel[] getWords() {
        return puzzle.words;
    }

    /**
     * The saved answers as ViewGrid.getUserProgress wrote them, or null for none.
     */
    public String getSavedProgress() {
        return savedProgress;
    }

    public int getCellSize() {
        return cellSize;
    }

    public TextView getHintTextView() {
        return hintTextView;
    }

    public int getGridWidthSpec() {
        return MeasureSpec.makeMeasureSpec(cellSize * getColumnCount(), MeasureSpec.EXACTLY);
    }

    public int getGridHeightSpec() {
        return MeasureSpec.makeMeasureSpec(cellSize * getLineCount(), MeasureSpec.EXACTLY);
    }

    public int getLineWidthSpec() {
        return getGridWidthSpec();
    }

    public int getLineHeightSpec() {
        return MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
    }
}
