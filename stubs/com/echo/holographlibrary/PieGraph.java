// Stand-in for HoloGraphLibrary's PieGraph (com.echo.holographlibrary), which no served registry has:
// a view drawing its slices as arcs of one circle, each in proportion to its value.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {
    private final List<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeSlices() {
        for (PieSlice slice : slices) {
            slice.graph = null;
        }
        slices.clear();
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        slice.graph = this;
        slices.add(slice);
        invalidate();
    }

    public PieSlice getSlice(int index) {
        return slices.get(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : slices) {
            total += Math.max(0, slice.getValue());
        }
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        // Slices follow each other clockwise from twelve o'clock.
        float start = -90;
        for (PieSlice slice : slices) {
            float sweep = Math.max(0, slice.getValue()) / total * 360f;
            paint.setColor(slice.getColor());
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
    }
}
