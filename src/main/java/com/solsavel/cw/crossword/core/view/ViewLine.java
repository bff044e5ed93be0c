/*
 * Lays out one horizontal line of cells, measured from the puzzle's line specs instead of the
 * parent's, with lineIndex recording which line it is.
 */
package com.solsavel.cw.crossword.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.GridResetHelper;

/**
 * The row of cells in a crossword puzzle.
 */
public class ViewLine extends LinearLayout {
	
	public GridResetHelper puzzle;
	public int lineIndex;
	
	public ViewLine(GridResetHelper puzzle, int lineIndex) {
		super(puzzle.getContext());
		this.puzzle = puzzle;
		this.lineIndex = lineIndex;
		this.setOrientation(HORIZONTAL);
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(puzzle.getLineWidthSpec(), puzzle.getLineHeightSpec());
        this.setMeasuredDimension(puzzle.getLineWidthSpec(), puzzle.getLineHeightSpec());
    }

	/**
	 * Layout-inflation constructor; puzzle stays null, so onMeasure needs the puzzle constructor.
	 */
	public ViewLine(Context context, AttributeSet set) {
		super(context, set);
		puzzle = null;
		lineIndex = 0;
	}
}
