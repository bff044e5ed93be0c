/*
 * Builds and drives an interactive crossword grid: a vertical stack of ViewLine rows holding one
 * ViewCell per puzzle cell, with each cell linked to the across and down words that run through
 * it. The constructor restores the player's letters from a JSON string or starts empty, links
 * words to cells, and selects the first across word; getUserProgress serializes the same answers
 * back. Taps, arrow moves and keyboard keys all go through setCurrentWord followed by
 * setCurrentCell, which repaint highlights and keep currentWordIndex and currentCellIndex in step.
 * Typing and reveals adjust running correct and filled counters, which checkCompletion compares
 * with totalCount to warn about errors or show the finished popup.
 */
package com.solsavel.cw.crossword.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.solsavel.cw.crossword.GameFragment;
import com.solsavel.cw.crossword.core.keyboard.KeyboardView;
import com.uk.best.cross.word.game.R;

import java.util.List;

import unnamed.AppHelper;
import unnamed.AppPreferences;
import unnamed.CellModel;
import unnamed.ColorTheme;
import unnamed.GridResetHelper;
import com.google.gson.Gson;
import unnamed.NavigationDrawer;
import unnamed.WordModel;

/**
 * Main crossword puzzle view, consisting of the grid and need popup windows.
 */
public class ViewGrid extends LinearLayout {

    /**
     * Direction codes compared against WordModel.direction.
     */
    public static String DIRECTION_ACROSS = "a";
    public static String DIRECTION_DOWN = "d";
    /**
     * Letter value that marks a non-playable cell; such cells get the blank colour, fail
     * isPlayableCell and are left out of the progress counts.
     */
    public static String BLANK_MARKER = ".";

    /**
     * Source of the grid dimensions, cells, words, sizes and hint view; the XML constructor leaves
     * it null.
     */
    public GridResetHelper puzzle;

    /**
     * Indexed [line][column] and built in the same shape as userAnswers, so both arrays are walked
     * with the same indices.
     */
    public ViewCell[][] cells;
    /**
     * Indexed [line][column] like cells; each entry's letter holds the player's letter and is null when
     * empty.
     */
    public CellModel[][] userAnswers;

    /**
     * Kept alongside currentWord so setCurrentWord can repaint the word being left and
     * updateWordViews can refresh both.
     */
    public WordModel previousWord;
    public WordModel currentWord;
    /**
     * Position of currentWord in puzzle.getWords(); moveWordBy steps from it.
     */
    public int currentWordIndex;
    public String currentDirection = DIRECTION_ACROSS;
    public ViewCell currentCell = null;
    public ViewCell previousCell = null;
    /**
     * Position of currentCell within currentWord.getAllCells(); moveToNextCell steps from it, so
     * it must stay in step with currentWord.
     */
    public int currentCellIndex = 0;
    /**
     * Shared by every line; the weight of 1 gives each line an equal share of the grid's height.
     */
    public LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT, 1);

    public AdView adView = null;
    public Context context;
    /**
     * Set once errors have been highlighted for a fully filled but wrong grid, so checkCompletion
     * does not repeat that until the filled count drops again.
     */
    public boolean finishWarned = false;

    /**
     * Running counts of correct, filled and playable cells; getUserProgressPercent rebuilds them
     * from userAnswers, while typing and reveals adjust them one step at a time. Being floats,
     * they make the percentage division fractional.
     */
    public float correctCount = 0;
    public float filledCount = 0;
    public float totalCount = 0;

    public GameListener listener;

    /**
     * Checks filling, not correctness, and scans blank cells as well as playable ones.
     */
    public boolean isPuzzleSolved() {
        for (ViewCell[] cellsArray : cells) {
            for (ViewCell cell : cellsArray) {
                if (!cell.hasUserAnswer()) return false;
            }
        }
        return true;
    }

    /**
     * Refreshes the word being left as well as the current one, so the old word's highlight is
     * redrawn after a selection change.
     */
    public void updateWordViews() {
        if (previousWord != null) {
            previousWord.updateView();
        }
        if (currentWord != null) {
            currentWord.updateView();
        }
    }

    /**
     * Created on the first showFinishedMenu call and reused afterwards; hideFinishedMenu dismisses
     * it.
     */
    public PopupWindow finishedMenu = null;

    /**
     * Builds the popup once, then on every call refreshes the puzzle name, elapsed time and next
     * button before showing it and recording the completion with the listener.
     */
    public void showFinishedMenu() {
        if (finishedMenu == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.game_finished_menu, null);
            finishedMenu = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, false);

            finishedMenu.setFocusable(false);
            finishedMenu.setAnimationStyle(R.style.PoupMenuAnimation);
            finishedMenu.setOutsideTouchable(true);

            // Wired only at creation, because this button belongs to the reused content view.
            View closeMenuButton = popupView.findViewById(R.id.finished_menu_button_ok);
            closeMenuButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       hideFinishedMenu();
                                                   }
                                               }
            );
        }
        View elapsedTimeViewContainer = finishedMenu.getContentView().findViewById(R.id.game_finished_menu_elapsed_time_text_view_container);
        TextView puzzleNameTextView = finishedMenu.getContentView().findViewById(R.id.game_finished_menu_puzzle_name_text_view);
        puzzleNameTextView.setText(listener.getPuzzleName());

        if (AppPreferences.getInstance(getContext()).isShowElapsedTime()) {
            elapsedTimeViewContainer.setVisibility(View.VISIBLE);
            TextView elapsedTimeTextView = finishedMenu.getContentView().findViewById(R.id.game_finished_menu_elapsed_time_text_view);
            elapsedTimeTextView.setText(puzzle.getElapsedTime());
            elapsedTimeTextView.setTypeface(AppPreferences.getInstance(puzzle.getContext()).getTypeface());
        } else {
            // INVISIBLE keeps the container's space in the layout, whereas the next button below
            // is removed with GONE.
            elapsedTimeViewContainer.setVisibility(View.INVISIBLE);
        }

        View nextPuzzleButton = finishedMenu.getContentView().findViewById(R.id.finished_menu_button_next);

        if (listener.hasNextPuzzle()) {
            nextPuzzleButton.setVisibility(View.VISIBLE);
        } else {
            nextPuzzleButton.setVisibility(View.GONE);
        }

        // Rebound on every call so each button tagged with the end-menu key first closes the popup
        // and then forwards the click to the listener.
        AppHelper.setClickListenerByTag((ViewGroup) finishedMenu.getContentView(), GameFragment.endMenuButtonKey, new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFinishedMenu();
                listener.onNextClicked(v);
            }
        });

        // show the popup
        NavigationDrawer.showPopup(finishedMenu);

        // Runs each time the popup is shown, with the same name used as the popup title.
        listener.recordCompletion(listener.getPuzzleName());
    }

    public void hideFinishedMenu() {
        NavigationDrawer.dismissPopup(finishedMenu);
    }

    /**
     * Expects a puzzle with at least one word whose cells fit inside the grid; getWords()[0] and
     * the unclamped word ranges below depend on that.
     */
    public ViewGrid(Context context, GameListener listener, GridResetHelper puzzle) {
        super(puzzle.getContext());

        this.context = context;
        this.listener = listener;
        this.puzzle = puzzle;

        ViewCell.clearCachedSizes();
        this.setOrientation(LinearLayout.VERTICAL);

        // Create the array of views that represent each cell in the puzzle
        cells = new ViewCell[puzzle.getLineCount()][puzzle.getColumnCount()];

        // Saved progress is the JSON written by getUserProgress; it must have the grid's
        // dimensions because it is indexed [I][J] below.
        if (puzzle.getSavedProgress() != null) {
            userAnswers = new Gson().fromJson(puzzle.getSavedProgress(), CellModel[][].class);
        } else {
            userAnswers = new CellModel[puzzle.getLineCount()][puzzle.getColumnCount()];
        }

        for (int I = 0; I < puzzle.getLineCount(); I++) {
            // Create the line
            ViewLine line = new ViewLine(puzzle, I);
            this.addView(line, lineLayoutParams);

            // Now, go through each cell in the line and add it to the puzzle

            for (int J = 0; J < puzzle.getColumnCount(); J++) {
                // getCell takes the column first and the line second; rowNumber receives the
                // column index J and lineNumber the line index I.
                CellModel cell = puzzle.getCell(J, I);
                cell.rowNumber = J;
                cell.lineNumber = I;

                // Entries missing from saved progress start empty; blank cells copy the marker
                // letter so their answer entry is not null, matching what resetPuzzle does.
                if (userAnswers[I][J] == null) {
                    userAnswers[I][J] = new CellModel();
                    if (BLANK_MARKER.equals(cell.letter)) {
                        userAnswers[I][J].letter = cell.letter;
                    }
                }

                // Receives the same userAnswers entry object that resetPuzzle later edits in place
                // before refreshAllCells.
                ViewCell viewCell = new ViewCell(puzzle.getContext(), cell, userAnswers[I][J],
                        puzzle.getCellSize(), puzzle.getCellSize());
                line.addView(viewCell);
                setCellColors(viewCell);

                viewCell.refreshColors();
                // Keep this cell (as a view) for later usage

                cells[I][J] = viewCell;

                // Give a listener in case the user clicks the cell

                viewCell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClicked((ViewCell) v);
                    }
                });
            }
        }

        // Go through each word and add a link to all the cells that compose that word
        WordModel[] allWords = puzzle.getWords();

        for (int I = 0; I < allWords.length; I++) {
            WordModel word = allWords[I];

            for (int y = 0; y < puzzle.getLineCount(); y++) {
                for (int x = 0; x < puzzle.getColumnCount(); x++) {
                    // the numbered cell where the word starts
                    if (cells[y][x].getLetter().number == word.number) {
                        int endY;
                        int endX;

                        if (word.direction.equals(DIRECTION_ACROSS)) {
                            endX = x + word.word.length() - 1;
                            endY = y;
                        } else {
                            endY = word.direction.equals(DIRECTION_DOWN) ? y + word.word.length() - 1 : y;
                            endX = x;
                        }

                        for (int row = y; row <= endY; row++) {
                            for (int col = x; col <= endX; col++) {
                                final ViewCell ref = cells[row][col];
                                // Links both ways, passing cells in reading order from the start
                                // cell; the constructor later takes getAllCells().get(0) as the
                                // word's first cell.
                                ref.setAcrossOrDownWord(word);
                                word.addViewCell(ref);
                            }
                        }
                    }
                }
            }
        }

        // Falls back to the first word when no across word exists.
        WordModel initWord = allWords[0];

        for (int I = 0; I < allWords.length; I++) {
            if (allWords[I].direction.equals(DIRECTION_ACROSS)) {
                initWord = allWords[I];
                break;
            }
        }

        // Index -1 makes both setters search for the position; setCurrentWord must run first
        // because setCurrentCell looks up the cell inside currentWord.
        setCurrentWord(initWord, -1);
        setCurrentCell(initWord.getAllCells().get(0), -1, false);
        updateWordViews();
        // Called for its side effect of rebuilding the three counters from the restored answers;
        // the percentage is discarded.
        getUserProgressPercent();
        // Direction follows the chosen word, so a puzzle with only down words starts in down mode.
        if (DIRECTION_DOWN.equals(currentWord.direction)) {
            currentDirection = DIRECTION_DOWN;
        } else if (DIRECTION_ACROSS.equals(currentWord.direction)) {
            currentDirection = DIRECTION_ACROSS;
        }
    }

    /**
     * Layout-inflation constructor; puzzle, cells and listener stay unset, so the grid methods
     * need the other constructor.
     */
    public ViewGrid(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * refreshCorrectness(false) and (true) switch the error display off and on for every cell;
     * setAllCellsHighlighted takes the same flag as a parameter.
     */
    public void clearErrors() {
        for (ViewCell[] cellsArray : cells) {
            for (ViewCell cell : cellsArray) {
                cell.refreshCorrectness(false);
            }
        }
    }

    public void showErrors() {
        for (ViewCell[] cellsArray : cells) {
            for (ViewCell cell : cellsArray) {
                cell.refreshCorrectness(true);
            }
        }
    }

    /**
     * Reads the first cell's font size, so it needs the grid built; setHintText uses it as a pixel
     * size.
     */
    public int getDefaultFontSize() {
        return (int) cells[0][0].getFontSize();
    }

    public void refreshAllCells() {
        for (ViewCell[] cellsArray : cells) {
            for (ViewCell cell : cellsArray) {
                cell.refresh();
            }
        }
    }

    /**
     * Resets every cell to its base or blank colour, then passes the same word to setCurrentWord
     * to re-apply the highlight; since previous and current then match, the plain colour is
     * painted first and the highlight last.
     */
    public void refreshColors() {
        for (ViewCell[] cellsArray : cells) {
            for (ViewCell cell : cellsArray) {
                setCellColors(cell);
            }
        }
        setCurrentWord(currentWord, -1);
    }

    /**
     * Temporarily shows the solution letter in each incorrect cell and swings it; a cell in both
     * an across and a down word is visited once per word.
     */
    public void setTempSolutionAnswer() {
        WordModel[] allWords = puzzle.getWords();

        for (int I = 0; I < allWords.length; I++) {
            List<ViewCell> cells = allWords[I].getAllCells();
            for (ViewCell viewCell : cells) {
                if (!viewCell.isCorrect()) {
                    viewCell.setTempCorrectText();
                    YoYo.with(Techniques.Swing)
                            .repeat(1)
                            .duration(300)
                            .playOn(viewCell);
                }
            }
        }
    }

    public void setAllCellsHighlighted(boolean highlighted) {
        for (ViewCell[] cellsArray : cells) {
            for (ViewCell cell : cellsArray) {
                cell.refreshCorrectness(highlighted);
            }
        }
    }

    /**
     * Clears only cells whose answer is wrong or missing, keeping correct letters; the counters
     * are left as they are.
     */
    public void clearUserAnswers() {
        for (ViewCell[] cellsArray : cells) {
            for (ViewCell cell : cellsArray) {
                if (!cell.isCorrect()) {
                    cell.setUserAnswer("");
                    cell.refresh();
                }
            }
        }
    }

    /**
     * Used when the solution toggle is switched off: clears the temporary text from each incorrect
     * cell and swings it.
     */
    public void revealAllAnswers() {
        WordModel[] allWords = puzzle.getWords();

        for (int I = 0; I < allWords.length; I++) {
            List<ViewCell> cells = allWords[I].getAllCells();
            for (ViewCell viewCell : cells) {
                if (!viewCell.isCorrect()) {
                    viewCell.clearTempText();
                    YoYo.with(Techniques.Swing)
                            .repeat(1)
                            .duration(300)
                            .playOn(viewCell);
                }
            }
        }
    }

    /**
     * Scratch position for the arrow moves, written by updateSelectedPosition and read by
     * trySelectCell.
     */
    public int selectedRow = 0;
    public int selectedColumn = 0;

    /**
     * Locates currentCell by identity; break ends only the inner loop, and if the cell is not
     * found the previous position is kept.
     */
    public final void updateSelectedPosition() {
        // identify the position of the selected cell
        for (int rows = 0; rows < puzzle.getLineCount(); rows++) {
            for (int columns = 0; columns < puzzle.getColumnCount(); columns++) {
                if (cells[rows][columns] == currentCell) {
                    selectedRow = rows;
                    selectedColumn = columns;
                    break;
                }
            }
        }
    }

    /**
     * Selects the cell at selectedRow/selectedColumn if it is playable, preferring the current
     * direction and flipping when the cell has no word that way. wordChanged is computed before
     * the flip and passed as buttonClick, so the old cell is painted plain when leaving its word
     * and highlighted when staying in it.
     */
    public final boolean trySelectCell() {
        boolean wordChanged;

        if (isPlayableCell(cells[selectedRow][selectedColumn])) {
            wordChanged = cells[selectedRow][selectedColumn].getWord(currentDirection) != currentWord;
            String dir = currentDirection;
            if (cells[selectedRow][selectedColumn].getWord(dir) == null) {
                if (DIRECTION_DOWN.equals(dir)) {
                    dir = DIRECTION_ACROSS;
                } else {
                    dir = DIRECTION_DOWN;
                }
            }
            currentDirection = dir;
            setCurrentWord(cells[selectedRow][selectedColumn].getWord(currentDirection), -1);
            setCurrentCell(cells[selectedRow][selectedColumn], -1, wordChanged);
            updateWordViews();
        } else {
            return false;
        }
        return true;
    }

    public void moveUp() {
        updateSelectedPosition();
        int lim = puzzle.getLineCount();

        for (int i = 0; i <= lim; i++) {
            // move to the next cell over
            selectedRow--;

            // stay in bounds
            if (selectedRow < 0) selectedRow = lim - 1;

            if (trySelectCell()) break;
        }
    }

    public void moveDown() {
        updateSelectedPosition();
        int lim = puzzle.getLineCount();

        for (int i = 0; i <= lim; i++) {
            // moved to next cell over
            selectedRow++;

            // stay in bounds
            if (selectedRow >= lim) selectedRow = 0;

            if (trySelectCell()) break;
        }
    }

    /**
     * Same search leftward along the line, wrapping from column 0 to the last column.
     */
    public void moveLeft() {
        updateSelectedPosition();
        int lim = puzzle.getColumnCount();

        for (int i = 0; i <= lim; i++) {
            // moved to next cell over
            selectedColumn--;

            // stay in bounds
            if (selectedColumn < 0) selectedColumn = lim - 1;

            if (trySelectCell()) break;
        }
    }

    /**
     * Same search rightward, wrapping from the last column to column 0.
     */
    public void moveRight() {
        updateSelectedPosition();
        int lim = puzzle.getColumnCount();

        for (int i = 0; i <= lim; i++) {
            // moved to next cell over
            selectedColumn++;

            // stay in bounds
            if (selectedColumn >= lim) selectedColumn = 0;

            if (trySelectCell()) break;
        }
    }

    public ViewCell getCurrentSelectedCell() {
        return currentCell;
    }

    // Serializes the user answers
    public String getUserProgress() {
        Gson gson = new Gson();
        // The JSON has the [line][column] shape that the constructor parses back from saved
        // progress.
        return gson.toJson(userAnswers);
    }

    /**
     * Switches direction only when the current cell also belongs to a word the other way;
     * otherwise nothing changes. Passing false as buttonClick paints the same cell with the
     * highlight first and then with the selected colour.
     */
    public void toggleDirection() {
        if (DIRECTION_ACROSS.equals(currentDirection)) {
            if (currentCell.hasWord(DIRECTION_DOWN)) {
                currentDirection = DIRECTION_DOWN;
                setCurrentWord(currentCell.getWord(currentDirection), -1);
                setCurrentCell(currentCell, -1, false);
            }
        } else if (DIRECTION_DOWN.equals(currentDirection)) {
            if (currentCell.hasWord(DIRECTION_ACROSS)) {
                currentDirection = DIRECTION_ACROSS;
                setCurrentWord(currentCell.getWord(currentDirection), -1);
                setCurrentCell(currentCell, -1, false);
            }
        }
    }

    /**
     * Reveals every cell of the current word that is not correct and bumps the counters once per
     * revealed cell (the filled count only for a cell that was empty). The completion check runs only if something was revealed.
     */
    public void revealWord() {

        if (currentWord == null) {
            return;
        }

        boolean cellsRevealed = false;

        List<ViewCell> cells = currentWord.getAllCells();

        for (ViewCell viewCell : cells) {
            if (!viewCell.isCorrect()) {
                if (!viewCell.hasUserAnswer()) {
                    filledCount++;
                }
                viewCell.revealLetter();
                YoYo.with(Techniques.FlipInY)
                        .repeat(1)
                        .duration(300)
                        .playOn(viewCell);
                correctCount++;
                cellsRevealed = true;
            }

        }

        if (cellsRevealed) {
            checkCompletion();
        }

    }

    /**
     * Reveals the current cell if it is not already correct, counting it as filled only when it
     * was empty and as correct in every case, then runs the completion check.
     */
    public void revealLetter(boolean triggerCompletionCheck) {
        boolean cellRevealed = false;
        if (currentCell != null && !currentCell.isCorrect()) {
            if (!currentCell.hasUserAnswer()) {
                filledCount++;
            }
            currentCell.revealLetter();

            YoYo.with(Techniques.FlipInY)
                    .repeat(1)
                    .duration(300)
                    .playOn(currentCell);
            correctCount++;
            cellRevealed = true;
        }

        if (cellRevealed) {
            checkCompletion();
        }
    }

    /**
     * Rebuilds the counters over playable cells only; a whitespace-only answer counts as empty and
     * a match must be exact, case included. Example: 7 correct out of 20 gives 35. With no
     * playable cells, 0/0 is NaN in float arithmetic and the cast yields 0.
     */
    public int getUserProgressPercent() {
        correctCount = 0;
        filledCount = 0;
        totalCount = 0;

        for (int i = 0; i < userAnswers.length; i++) {
            for (int j = 0; j < userAnswers[i].length; j++) {
                if (!BLANK_MARKER.equals(cells[i][j].getLetter().letter)) {
                    String userAnswer = userAnswers[i][j].letter;
                    if (userAnswer != null && !userAnswer.trim().equals("")) {
                        if (cells[i][j].getLetter().letter.equals(userAnswers[i][j].letter)) {
                            correctCount++;
                        }
                        filledCount++;
                    }
                    totalCount++;
                }
            }
        }

        float result = (correctCount / totalCount) * 100;

        return (int) result;
    }

    /**
     * The running counters only trigger this check; the menu needs a full recount to reach exactly
     * 100. A filled but not fully correct grid highlights every cell once, and finishWarned clears
     * when a cell is emptied. After resetPuzzle zeroes the counters, 0 >= 0 holds, so the next
     * check recounts.
     */
    public void checkCompletion() {

        if (correctCount >= totalCount) {
            int progress = getUserProgressPercent();
            if (progress == 100) {
                puzzle.setProgressPercent(progress);
                showFinishedMenu();
            }
        } else if (filledCount >= totalCount) {
            if (!finishWarned) {
                finishWarned = true;
                setAllCellsHighlighted(true);
            }
        } else if (filledCount < totalCount) {
            finishWarned = false;
        }
    }

    /**
     * A cell is playable when it has letter data other than the blank marker.
     */
    public boolean isPlayableCell(ViewCell cell) {
        return cell.getLetter() != null && !BLANK_MARKER.equals(cell.getLetter().letter);
    }

    /**
     * currentCell is set before the branches so toggleDirection works on the tapped cell. A second
     * tap on the same cell flips direction, as does a cell with no word in the current direction;
     * otherwise its word in the current direction is selected. The old cell is repainted through
     * setCurrentWord's word recolouring, since setCurrentCell then sees the tapped cell as its
     * previous one.
     */
    public void onCellClicked(ViewCell v) {
        if (!isPlayableCell(v)) {
            return;
        }
        ViewCell oldCell = currentCell;
        currentCell = v;

        if (v != null && oldCell != null && oldCell.equals(v)) {
            toggleDirection();
        } else if (!currentCell.hasWord(currentDirection)) {
            toggleDirection();
        } else {
            setCurrentWord(currentCell.getWord(currentDirection), -1);
            setCurrentCell(currentCell, -1, false);
        }

        YoYo.with(Techniques.Tada)
                .repeat(1)
                .duration(200)
                .playOn(currentCell);

        updateWordViews();
    }

    /**
     * Restores answers to the construction state (marker letter for blank cells, null elsewhere)
     * and zeroes the counters before the views are redrawn.
     */
    public void resetPuzzle() {
        for (int I = 0; I < puzzle.getLineCount(); I++) {
            for (int J = 0; J < puzzle.getColumnCount(); J++) {
                CellModel cell = puzzle.getCell(J, I);

                if (BLANK_MARKER.equals(cell.letter)) {
                    userAnswers[I][J].letter = cell.letter;
                } else {
                    userAnswers[I][J].letter = null;
                }
            }
        }

        correctCount = 0;
        filledCount = 0;
        totalCount = 0;
        refreshAllCells();
    }

    /**
     * The previous word is painted plain before the current word is highlighted, so when both are
     * the same word the highlight wins. A known index of 0 or more is used as given; otherwise the
     * words are searched with equals.
     */
    public void setCurrentWord(WordModel word, int known) {
        previousWord = currentWord;
        currentWord = word;

        if (previousWord != null) {
            previousWord.setWordCellsColor(ColorTheme.getInstance(context).getCellColor());
        }

        if (currentWord != null) {
            currentWord.setWordCellsColor(ColorTheme.getInstance(context).getHighlightColor());
        }

        if (known >= 0) {
            currentWordIndex = known;
        } else {
            // Find the index of the current word

            WordModel[] words = puzzle.getWords();

            for (int I = 0; I < words.length; I++) {
                if (words[I].equals(currentWord)) {
                    currentWordIndex = I;
                }
            }
        }

        if (currentWord == null) {
            setHintText("");
        } else {
            // Word lengths, when present, are appended in brackets; lengths "3,2" add " (3,2)"
            // after the formatted hint.
            String length = "";
            if (currentWord.wordLengths != null) {
                length = " (" + currentWord.wordLengths + ")";
            }
            setHintText(puzzle.getContext().getResources().getString(R.string.game_hint_text_format,
                    currentWord.number, getDirectionLabel(currentWord.direction), currentWord.hint) + length);
        }
    }

    /**
     * Must follow setCurrentWord, since the index search runs over currentWord's cells; if the
     * cell is not found the old index remains. buttonClick picks the previous cell's colour: plain
     * when the move left its word, highlight when it stays inside it.
     */
    public void setCurrentCell(ViewCell cell, int known, boolean buttonClick) {
        previousCell = currentCell;
        currentCell = cell;

        if (previousCell != null) {
            int color = ColorTheme.getInstance(context).getCellColor();

            if (!buttonClick) {
                color = ColorTheme.getInstance(context).getHighlightColor();
            }

            previousCell.setCellBackgroundColor(color);
        }

        currentCell.setCellBackgroundColor(ColorTheme.getInstance(context).getSelectedCellColor());


        if (known >= 0) {
            currentCellIndex = known;
        } else {
            // Find the index of the current cell
            List<ViewCell> cells = currentWord.getAllCells();
            for (int I = 0; I < cells.size(); I++) {
                if (cells.get(I).equals(currentCell)) {
                    currentCellIndex = I;
                }
            }
        }
    }

    /**
     * Unknown direction codes are shown as they are.
     */
    public String getDirectionLabel(String direction) {
        if (direction.equals(DIRECTION_ACROSS)) {
            return puzzle.getContext().getString(R.string.game_hint_text_direction_across);
        } else if (direction.equals(DIRECTION_DOWN)) {
            return puzzle.getContext().getString(R.string.game_hint_text_direction_down);
        } else {
            return direction;
        }
    }

    /**
     * reverse is passed through as skipFilled, and toEnd makes the search start from the last cell
     * of each word.
     */
    public void moveToPreviousWord(boolean reverse, boolean overwriteExisting, boolean toEnd) {
        moveWordBy(reverse, -1, overwriteExisting, toEnd);
        updateWordViews();
    }

    public void moveToNextWord(boolean reverse, boolean overwriteExisting) {
        moveWordBy(reverse, 1, overwriteExisting, false);
        updateWordViews();
    }

    /**
     * Walks words by indexOffset with wrap-around, trying at most words.length words, and stops at
     * the first one offering a target cell. Example: with 10 words at index 9 and offset 1, index
     * 0 is tried first. If no word qualifies, the selection is left unchanged.
     */
    public void moveWordBy(boolean skipFilled, int indexOffset, boolean overwrite, boolean toEnd) {

        int targetIndex = currentWordIndex;
        WordModel word = null;
        WordModel[] words = puzzle.getWords();
        ViewCell targetCell = null;
        int incCell = 0;
        int cellIndex = 0;
        boolean puzzleFinished = isPuzzleSolved();

        for (int i = 0; i < words.length; i++) {
            // Cycle through the words
            targetIndex += indexOffset;

            if (targetIndex >= words.length) {
                targetIndex = 0;
            }

            if (targetIndex < 0) {
                targetIndex = words.length - 1;
            }

            word = words[targetIndex];
            cellIndex = 0;
            targetCell = null;
            incCell = 1;

            if (toEnd) {
                cellIndex = word.getAllCells().size() - 1;
                incCell = -1;
            }

            // Without skipping, the word's start cell, or its last cell when toEnd is set, is
            // taken directly.
            if (overwrite || !AppPreferences.getInstance(getContext()).isSkipFilledCells()) {
                targetCell = word.getAllCells().get(cellIndex);
            } else {
                // Cycle through the cells of the word
                for (int I = 0; I < word.getAllCells().size(); I++) {
                    if (incCell >= 0 && incCell <= word.getAllCells().size()) {
                        // A cell qualifies if it is wrong under the correct-only preference, empty
                        // otherwise, or when skipFilled is set on a fully filled grid without that
                        // preference, so navigation still lands somewhere once everything is
                        // filled.
                        if (AppPreferences.getInstance(getContext()).isSkipCorrectOnly() && !word.getAllCells()
                                .get(cellIndex).isCorrect()
                                || !AppPreferences.getInstance(getContext()).isSkipCorrectOnly() && !word.getAllCells().get(cellIndex)
                                .hasUserAnswer() || skipFilled && puzzleFinished && !AppPreferences
                                .getInstance(getContext()).isSkipCorrectOnly()) {
                            targetCell = word.getAllCells().get(cellIndex);
                            break;
                        }
                        cellIndex += incCell;
                    } else {
                        break;
                    }
                }
            }

            if (targetCell == null) {
                word = null;
                targetCell = null;
                continue;
            }

            break;
        }

        if (word != null) {
            setCurrentWord(word, targetIndex);
            // buttonClick true paints the previous cell plain, since it belongs to the word just
            // left.
            setCurrentCell(targetCell, cellIndex, true);
            if (DIRECTION_DOWN.equals(currentWord.direction)) {
                currentDirection = DIRECTION_DOWN;
            } else if (DIRECTION_ACROSS.equals(currentWord.direction)) {
                currentDirection = DIRECTION_ACROSS;
            }

        }
    }

    /**
     * Backspace, the reveal keys, the solution toggle and the menu key each return early; any
     * other key is entered as a letter.
     */
    public void onKeyPressed(String key) {

        if (currentCell == null) {
            return;
        }
        if (KeyboardView.backspaceKey.equals(key)) {
            WordModel initialWord = currentWord;
            ViewCell initialCell = currentCell;
            boolean filled = initialCell.hasUserAnswer();
            boolean correct = currentCell.isCorrect();

            // Counters are adjusted before enterAnswer(""), because filled and correct describe
            // the cell's old content.
            if (initialCell.hasUserAnswer()) {
                if (filled) {
                    if (correct) {
                        correctCount--;
                    }
                    filledCount--;
                }
                currentCell.enterAnswer("");
            } else {
                // With overwrite set, stepping back from a word's first cell leaves the word; if
                // moving to the next word is enabled, this lands on the last cell of the previous
                // word, and the equality check below leaves it untouched. When the cursor stays in
                // the same word, the cell it now sits on is cleared along with its counts.
                moveBackward(true, false, false, false, false);

                if (currentWord.equals(initialWord)) {
                    if (currentCell.hasUserAnswer()) {
                        if (currentCell.isCorrect()) {
                            correctCount--;
                        }
                        filledCount--;
                    }
                    currentCell.enterAnswer("");
                }
            }
            updateWordViews();
            return;
        }

        if (KeyboardView.revealLetterKey.equals(key)) {
            AppHelper.showConfirmDialog(getContext(),
                    getResources().getString(R.string.reveal_letter_message),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            revealLetter(false);
                            updateWordViews();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }

            );

            return;
        }

        if (KeyboardView.revealWordKey.equals(key)) {

            AppHelper.showConfirmDialog(getContext(),
                    getResources().getString(R.string.reveal_word_message),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            revealWord();
                            updateWordViews();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }

            );
            return;
        }

        // Acts as a toggle: the first press asks before showing the temporary solution, the next
        // press clears it without asking.
        if (KeyboardView.revealSolutionKey.equals(key)) {
            if (!listener.isSolutionShown()) {
                AppHelper.showConfirmDialog(getContext(),
                        getResources().getString(R.string.reveal_solution_message),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setTempSolutionAnswer();
                                refreshAllCells();
                                listener.setShowingSolution(true);
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }
                );
            } else {
                revealAllAnswers();
                refreshAllCells();
                listener.setShowingSolution(false);
            }

            return;
        }

        if (KeyboardView.menuKey.equals(key)) {
            listener.openPuzzleMenu();
            updateWordViews();
            return;
        }

        // filled and the previous letter are captured before entering, and correct after, so the
        // counters reflect the change; retyping the same letter in any case leaves them alone.
        boolean filled = currentCell.hasUserAnswer();
        String prevValue = currentCell.getUserAnswerLetter();

        currentCell.enterAnswer(key);
        boolean correct = currentCell.isCorrect();

        moveForward(false, false, false, false, false);
        if (!key.equalsIgnoreCase(prevValue)) {
            if (correct) {
                correctCount++;
            }
            if (!filled) {
                filledCount++;
            }
        }

        updateWordViews();

        // Completion is only checked after a correct letter.
        if (correct) {
            checkCompletion();
        }

    }

    public void setCellColors(ViewCell cell) {
        if (!isPlayableCell(cell)) {
            cell.setCellBackgroundColor(ColorTheme.getInstance(context).getBlankCellColor());
        } else {
            cell.setCellBackgroundColor(ColorTheme.getInstance(context).getCellColor());
        }
    }

    /**
     * Text size is set in pixels to the cells' font size on every update.
     */
    public void setHintText(String hint) {
        puzzle.getHintTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getDefaultFontSize());
        puzzle.getHintTextView().setText("" + hint);
    }

    /**
     * Steps one cell forward within currentWord, then refreshes the word views; moveBackward does
     * the same with a step of -1.
     */
    public void moveForward(boolean overwriteExisting, boolean toEnd, boolean skipFilled,
                            boolean wordwise, boolean paused) {
        moveToNextCell(1, overwriteExisting, toEnd, skipFilled, wordwise, paused);
        updateWordViews();
    }

    public void moveBackward(boolean overwriteExisting, boolean toEnd, boolean skipFilled,
                             boolean wordwise, boolean paused) {
        moveToNextCell(-1, overwriteExisting, toEnd, skipFilled, wordwise, paused);
        updateWordViews();
    }

    /**
     * Searches currentWord for the next cell in the offset direction, trying up to size + 1 steps.
     * Without overwrite and with the skip-filled preference on, a cell is accepted when it is
     * wrong under the correct-only preference, empty otherwise, or when skipFilled or wordwise
     * applies to a fully filled word. If nothing is found and moving to the next word is enabled,
     * the adjacent word is tried.
     */
    public final void moveToNextCell(int offset, boolean overwrite, boolean toEnd,
                                     boolean skipFilled, boolean wordwise, boolean paused) {
        ViewCell targetCell = null;
        int targetIndex = currentCellIndex;
        List<ViewCell> cells = currentWord.getAllCells();
        for (int i = 0; i <= cells.size(); i++) {
            targetIndex += offset;
            boolean skip = false;

            // Going back past the first cell wraps to the last; with skipFilled that last cell is
            // taken at once unless the correct-only preference finds it already correct.
            if (targetIndex < 0) { // Word has ended
                targetIndex = cells.size() - 1;
                skip = true;
                if (skipFilled) {
                    ViewCell cell = cells.get(targetIndex);
                    if (!AppPreferences.getInstance(getContext()).isSkipCorrectOnly() || !cell.isCorrect()) {
                        targetCell = cells.get(targetIndex);
                        break;
                    }
                }
            }

            // Past the last cell, wordwise wraps to the first cell; otherwise the search restarts
            // at 0 only with overwrite, or under the correct-only preference while the word is not
            // all correct. Example: typing into the last of four cells gives index 4, which
            // usually ends here with no target.
            if (targetIndex >= cells.size()) { // Word has ended
                if (wordwise) {
                    ViewCell cell = cells.get(0);
                    if (!AppPreferences.getInstance(getContext()).isSkipCorrectOnly() || !cell.isCorrect()) {
                        targetCell = cells.get(0);
                        targetIndex = 0;
                        break;
                    }
                }
                if (overwrite || AppPreferences.getInstance(getContext()).isSkipCorrectOnly()
                        && !currentWord.isAllCellsCorrectFilled()) {
                    targetIndex = 0;
                } else {
                    targetIndex = 0;
                    break;
                }
            }

            // With overwrite, stepping back past the start leaves the word instead of wrapping.
            if (overwrite && skip) {
                break;
            }

            targetCell = cells.get(targetIndex);

            // Overwrite or no skipping takes the very next cell.
            if (overwrite || !AppPreferences.getInstance(getContext()).isSkipFilledCells()) {
                break;
            }

            if (AppPreferences.getInstance(getContext()).isSkipCorrectOnly() && !targetCell.isCorrect()
                    || !AppPreferences.getInstance(getContext()).isSkipCorrectOnly() && !targetCell.hasUserAnswer()
                    || (skipFilled || wordwise) && currentWord.isAllCellsFilled()
                    && !(AppPreferences.getInstance(getContext()).isSkipCorrectOnly() && targetCell.isCorrect())) {
                break;
            }

            // keep searching; nothing is selected if the search runs out
            targetCell = null;
        }

        if (targetCell != null) {
            setCurrentCell(targetCell, targetIndex, false);
        } else {
            // Moving backward with overwrite lands on the last cell of the previous word, which is
            // how backspace crosses words.
            if (offset < 0) {
                if (AppPreferences.getInstance(getContext()).isMoveToNextWord()) {
                    moveToPreviousWord(false, overwrite, overwrite);
                }
            } else if (AppPreferences.getInstance(getContext()).isMoveToNextWord()) {
                moveToNextWord(false, overwrite);
            }
        }
    }

    /**
     * The parent's specs are ignored; the puzzle supplies both the specs used to measure children
     * and the dimensions reported.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(puzzle.getGridWidthSpec(), puzzle.getGridHeightSpec());
        setMeasuredDimension(puzzle.getGridWidthSpec(), puzzle.getGridHeightSpec());
    }


    /**
     * Callbacks the grid needs from its host: whether a next puzzle exists, the solution-shown
     * flag, the puzzle name, opening the menu, recording a completion and the next-button click.
     */
    public interface GameListener {

        public boolean hasNextPuzzle();

        public boolean isSolutionShown();

        public void setShowingSolution(boolean show);

        public String getPuzzleName();

        public void openPuzzleMenu();

        public void recordCompletion(String puzzleName);

        public View getViewById(int id);

        public void onNextClicked(View v);
    }

}
