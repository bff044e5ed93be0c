/*
 * A square RelativeLayout that adds a horizontal ProgressBar drawn with a circular drawable and
 * fills it over time. startCountdown runs from every constructor: it adds the bar with a maximum
 * of 30 and posts a Runnable that adds one step of progress and reposts itself a second later.
 * Setting stopped halts the chain at its next tick. onMeasure shrinks the layout to a square the
 * same way SquareImageView does.
 */
package com.solsavel.cw.crossword.core.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.uk.best.cross.word.game.R;

import androidx.core.content.res.ResourcesCompat;

public class CoolDownSquareButtom extends RelativeLayout {
    public ProgressBar progressBar = null;
    /**
     * Created without a Looper argument, so it runs the ticks on the thread that built the view.
     */
    public Handler handler = new Handler();
    /**
     * Checked at the start of every tick; once true, that tick does nothing and posts nothing.
     */
    public boolean stopped = false;

    public CoolDownSquareButtom(Context context) {
        super(context);
        startCountdown();
    }

    /**
     * Each call adds another bar with its own timer.
     */
    public final void startCountdown() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        final ProgressBar bar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        bar.setLayoutParams(lp);
        bar.setIndeterminate(false);
        bar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar, null));
        this.addView(bar);
        bar.setProgress(0);
        bar.setMax(30);

        // Advances the progress by one step per second until the maximum is reached
        final Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                if (stopped) return;

                int progress = bar.getProgress();
                // Reposting is decided before the increment. The run at t=29s sees 29, posts again
                // and sets 30; the run at t=30s sees 30, stops posting and sets 31, which the bar
                // clamps to 30.
                if (progress < bar.getMax()) {
                    handler.postDelayed(this, 1000);
                }

                // The animated setProgress overload exists only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bar.setProgress(progress + 1, true);
                } else {
                    bar.setProgress(progress + 1);
                }
            };
        };
        handler.post(progressTask);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set a square layout.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Same rule as SquareImageView: 120x200 becomes 120x120, and 200x120 becomes 120x120.
        int side = (height > width && width > 0) ? width : height;
        // A 'square' has all 4 sides equal in length
        setMeasuredDimension(side, side);
    }

    public CoolDownSquareButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        startCountdown();
    }

    public CoolDownSquareButtom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startCountdown();
    }
}
