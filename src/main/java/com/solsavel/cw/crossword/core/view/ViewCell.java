/*
 * Builds each cell from three stacked children: the background, the number and the letter. The
 * letter font size is computed once and shared by all cells through static fields, and refresh or
 * clearCachedSizes forces a new computation. letter holds the solution and userLetter holds the
 * player's answer, while tempText, when set, is shown instead of the answer in the temp colour.
 * Changes to the answer, temp text or colour only reach the screen after
 * setTextAndCheckShowCorrectness, or refreshColors or refreshCorrectness, is called.
 */
package com.solsavel.cw.crossword.core.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.AppPreferences;
import unnamed.CellModel;
import unnamed.ColorTheme;
import unnamed.WordModel;

import java.util.Locale;

/**
 * A single grid cell. It consists of:
 * - a LinearLayout that provides the background color of the cell
 * - an AppCompatTextView anchored to the upper-left corner that shows the cell's number
 * - an AppCompatTextView filling the cell that shows the letter (either the temporary
 * correct letter or the user's answer).
 */
public class ViewCell extends RelativeLayout {
    /**
     * Shared by every cell: the first cell to compute sets the size for all cells until the cache
     * is cleared.
     */
    public static Integer cachedFontSize = null;
    public static Integer cachedNumberSize = null;

    public Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    public Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

    public AppCompatTextView numberView;
    public LinearLayout backgroundView;
    public AppCompatTextView letterView;

    public Context context;
    /**
     * The solution cell; its lineNumber and rowNumber also define equality.
     */
    public CellModel letter;
    public WordModel acrossWord = null;
    public WordModel downWord = null;
    /**
     * The player's answer, changed in place by setUserAnswer.
     */
    public CellModel userLetter;

    /**
     * When non-empty, shown instead of the user's answer.
     */
    public String tempText = null;

    /**
     * The letter's "M" must fit within 54% of the cell; the number size is derived from it in
     * computeFontSizes.
     */
    public float letterSizeRatio = 0.54f;
    public float numberSizeRatio = 0.20f;

    public int cellWidth;
    public int cellHeight;
    public int backgroundColor;

    public ViewCell(Context context, CellModel letter, CellModel userLetter,
                    int cellWidth, int cellHeight) {
        super(context);
        this.context = context;
        this.letter = letter;
        this.userLetter = userLetter;

        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        backgroundColor = ColorTheme.getInstance(context).getCellBackgroundColor();

        numberView = new AppCompatTextView(this.context);

        letterView = new AppCompatTextView(this.context);

        numberView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        letterView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        numberView.setPadding(4, 0, 0, 0);
        letterView.setPadding(0, 0, 0, 0);

        numberView.setIncludeFontPadding(false);
        letterView.setIncludeFontPadding(false);

        // Cells whose solution is BLANK_MARKER use the accent colour.
        if (ViewGrid.BLANK_MARKER.equals(this.letter.letter)) {
            numberView.setTextColor(ColorTheme.getInstance(this.context).getAccentTextColor());
            letterView.setTextColor(ColorTheme.getInstance(this.context).getAccentTextColor());
        } else {
            numberView.setTextColor(ColorTheme.getInstance(this.context).getTextColor());
            letterView.setTextColor(ColorTheme.getInstance(this.context).getTextColor());
        }

        numberView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        letterView.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        backgroundView = new LinearLayout(this.context);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT, TRUE);

        LayoutParams numberlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        numberlp.addRule(ALIGN_PARENT_LEFT, TRUE);
        numberlp.addRule(ALIGN_PARENT_TOP, TRUE);

        // Adding the background first keeps it drawn beneath the number and letter.
        addView(backgroundView, lp);
        addView(numberView, numberlp);
        addView(letterView, lp);

        // updateViews sets the sizes, typeface and number, and the second call sets the letter
        // text and its colour.
        updateViews();
        setTextAndCheckShowCorrectness(false);
    }

    public static void clearCachedSizes() {
        cachedFontSize = null;
        cachedNumberSize = null;
    }

    public void updateBackgroundColor() {
        this.backgroundView.setBackgroundColor(backgroundColor);
    }

    public void updateViews() {
        computeFontSizes();

        letterView.setTypeface(
                AppPreferences.getInstance(context).isBoldLetters() ? boldTypeface : normalTypeface);

        if (ViewGrid.BLANK_MARKER.equals(this.letter.letter)) {
            letterView.setTextColor(ColorTheme.getInstance(context).getAccentTextColor());
        } else {
            letterView.setTextColor(ColorTheme.getInstance(context).getTextColor());
        }

        // Not null here, because computeFontSizes has just filled the cache.
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedFontSize);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedNumberSize);
        numberView.setTypeface(
                AppPreferences.getInstance(context).isBoldLetters() ? boldTypeface : normalTypeface);

        // A number of zero or less shows no label.
        if (this.letter.number > 0) {
            numberView.setText(String.valueOf(this.letter.number));
        } else {
            numberView.setText("");
        }
    }

    /**
     * Grows the size from 1 until the bounds of "M" reach 54% of the cell's width or height. If
     * the loop stopped at 54, the number size would be (int)(54 / 0.54 * 0.20) = 20. It does
     * nothing when a size is already cached.
     */
    public void computeFontSizes() {
        int newFontSize = 1;

        if (cachedFontSize == null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect bounds = new Rect();

            p.setTypeface(
                    AppPreferences.getInstance(getContext()).isBoldLetters() ? boldTypeface : normalTypeface);

            p.setTextSize(newFontSize);
            p.getTextBounds("M", 0, 1, bounds);
            float maxWidth = cellWidth * letterSizeRatio;
            float maxHeight = cellHeight * letterSizeRatio;

            /* The sizes are cached for all cells; start at 1 and grow the size
               until "M" reaches the cell boundaries scaled by the letter ratio.
             */
            while (bounds.width() < maxWidth && bounds.height() < maxHeight) {
                newFontSize++;
                p.setTextSize(newFontSize);
                p.getTextBounds("M", 0, 1, bounds);
            }
            cachedFontSize = newFontSize;
            cachedNumberSize = (int) (newFontSize / letterSizeRatio * numberSizeRatio);
        }
    }

    public float getFontSize() {
        computeFontSizes();
        return cachedFontSize;
    }

    /**
     * Returns null for any direction other than ACROSS or DOWN.
     */
    public WordModel getWord(String direction) {
        if (ViewGrid.DIRECTION_ACROSS.equals(direction)) {
            return acrossWord;
        }

        if (ViewGrid.DIRECTION_DOWN.equals(direction)) {
            return downWord;
        }

        return null;
    }

    public boolean hasWord(String direction) {
        if (ViewGrid.DIRECTION_ACROSS.equals(direction)) {
            return !(acrossWord == null);
        }

        if (ViewGrid.DIRECTION_DOWN.equals(direction)) {
            return !(downWord == null);
        }

        return false;
    }

    /**
     * Cells are equal when their solution cells share a line and row, whatever their answers.
     */
    @Override
    public boolean equals(Object o) {
        // Cell is equal if it has equal line and row values.
        return o != null
                && (o instanceof ViewCell)
                && (((ViewCell) o).letter != null)
                && (letter != null)
                && (((ViewCell) o).letter.lineNumber == letter.lineNumber)
                && (((ViewCell) o).letter.rowNumber == letter.rowNumber);
    }

    public boolean isCorrect() {
        // False for an empty or missing answer, unless the solution itself is an equal string.
        return letter.letter.equals(userLetter.letter);
    }

    public boolean hasUserAnswer() {
        return (userLetter.letter != null && !userLetter.letter.equals(""));
    }

    public CellModel getLetter() {
        return this.letter;
    }

    public String getUserAnswerLetter() {
        return this.userLetter.letter;
    }

    /**
     * Stores the answer upper-case; the display updates on the next
     * setTextAndCheckShowCorrectness.
     */
    public void enterAnswer(String letter) {
        // If there is temporary text then remove it.
        tempText = null;
        // Set letter.
        setUserAnswer(letter.toUpperCase(Locale.ROOT));
    }

    /**
     * Clearing the static cache makes this cell recompute the size from its own dimensions, and
     * cells created or refreshed later reuse that size.
     */
    public void refresh() {
        cachedFontSize = null;
        cachedNumberSize = null;
        updateViews();

        // Redraws the text, which clears a cell whose answer was emptied.
        setTextAndCheckShowCorrectness(false);
    }

    public void redrawIfAnswered() {
        if (hasUserAnswer()) {
            setTextAndCheckShowCorrectness(false);
        }
    }

    public void clearTempText() {
        // If there is temporary text then remove it.
        tempText = null;
    }

    /**
     * Because the answer then matches, setUserAnswer also drops any temp text.
     */
    public void revealLetter() {
        // Reveal the correct letter.
        setUserAnswer(letter.letter);
    }

    public void refreshColors() {
        updateBackgroundColor();
        // Update the text if needed.
        setTextAndCheckShowCorrectness(false);
    }

    public void refreshCorrectness(boolean showCorrectness) {
        updateBackgroundColor();
        setTextAndCheckShowCorrectness(showCorrectness);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the letter view to the full cell, and the background to 2px less in each
        // dimension. Since the background is centred, a 50x50 cell gets a 48x48 background with a
        // 1px gap on every side.
        super.onMeasure(cellWidth, cellHeight);

        // The letter view fills the whole cell.
        ViewGroup.LayoutParams lp = letterView.getLayoutParams();
        lp.height = cellHeight;
        lp.width = cellWidth;
        letterView.setLayoutParams(lp);

        // The background view is 2px smaller than the cell.
        lp = backgroundView.getLayoutParams();
        lp.height = cellHeight - 2;
        lp.width = cellWidth - 2;
        backgroundView.setLayoutParams(lp);

        setMeasuredDimension(cellWidth, cellHeight);
    }

    /**
     * Ignores null and unknown directions; a later word in the same direction replaces the earlier
     * one.
     */
    public void setAcrossOrDownWord(WordModel word) {
        if (word != null) {
            if (ViewGrid.DIRECTION_ACROSS.equals(word.direction)) {
                acrossWord = word;
            } else if (ViewGrid.DIRECTION_DOWN.equals(word.direction)) {
                downWord = word;
            }
        }
    }

    /**
     * Only stored; updateBackgroundColor applies it.
     */
    public void setCellBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Queues the solution as temp text, shown by the next setTextAndCheckShowCorrectness.
     */
    public void setTempCorrectText() {
        tempText = letter.letter;
    }

    /**
     * Temp text takes priority and uses the temp colour. Otherwise the answer is shown, and when
     * the see-wrong-letters setting is on or the caller forces it, its colour reflects
     * correctness. A wrong answer in a BLANK_MARKER cell keeps whatever colour it already had.
     */
    public void setTextAndCheckShowCorrectness(boolean forceCheckInCorrectness) {
        if (tempText != null && !"".equals(tempText)) {
            letterView.setText(tempText);
            letterView.setTextColor(ColorTheme.getInstance(context).getTempTextColor());
        } else {
            letterView.setText(userLetter.letter);
            if (AppPreferences.getInstance(getContext()).isSeeWrongLetters()
                    || forceCheckInCorrectness) {
                if (isCorrect()) {
                    // If this is an empty space then set the text color to teh accent color.
                    if (ViewGrid.BLANK_MARKER.equals(letter.letter)) {
                        letterView.setTextColor(ColorTheme
                                .getInstance(context)
                                .getAccentTextColor());
                    } else {
                        letterView.setTextColor(ColorTheme.getInstance(context).getTextColor());
                    }
                } else {
                    if (!ViewGrid.BLANK_MARKER.equals(letter.letter)) {
                        letterView.setTextColor(ColorTheme
                                .getInstance(context)
                                .getWrongTextColor());
                    }
                }
            } else {
                // If this is an empty space then set the text color to teh accent color.
                if (ViewGrid.BLANK_MARKER.equals(letter.letter)) {
                    letterView.setTextColor(ColorTheme.getInstance(context).getAccentTextColor());
                } else {
                    letterView.setTextColor(ColorTheme.getInstance(context).getTextColor());
                }
            }
        }
    }

    /**
     * Drops the temp text once the stored answer matches the solution, so a correct answer
     * replaces the hint.
     */
    public void setUserAnswer(String letter) {
        userLetter.letter = letter;
        if (tempText != null && !"".equals(tempText) && isCorrect()) {
            tempText = null;
        }
    }

    public ViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
