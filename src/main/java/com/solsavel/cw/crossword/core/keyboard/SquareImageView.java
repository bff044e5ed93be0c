/*
 * An image view whose measured size is forced to a square after the normal measurement pass.
 */
package com.solsavel.cw.crossword.core.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set a square layout.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Takes the width when it is the smaller, non-zero side, and the height otherwise. For
        // example, 100x150 becomes 100x100, 150x100 becomes 100x100, and 0x80 becomes 80x80.
        int side = (height > width && width > 0) ? width : height;
        // A 'square' has all 4 sides equal in length
        setMeasuredDimension(side, side);
    }
}
