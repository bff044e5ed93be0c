/*
 * A TextView that shrinks its text to fit its content box. onSizeChanged and onTextChanged set
 * needsResize; onTextChanged also restores the size held in originalTextSize. The next onLayout
 * then calls resizeText with the space left after compound padding. resizeText starts from
 * originalTextSize, capped by maxTextSize, and lowers the size in 2px steps until the StaticLayout
 * height fits or minTextSize is reached. If the text still does not fit, it may cut it to the last
 * whole line and append "...". It then applies the size and clears needsResize.
 */
package com.solsavel.cw.crossword.core.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {
	/**
	 * Set by size and text changes, and cleared only at the end of resizeText.
	 */
	public boolean needsResize = false;
	/**
	 * In pixels, as returned by getTextSize; the starting point of each resize.
	 */
	public float originalTextSize;
	/**
	 * Zero or less means no cap; resetToOriginalSize sets it equal to originalTextSize.
	 */
	public float maxTextSize = 0;
	/**
	 * Compared directly with pixel sizes in resizeText, so it is a pixel value.
	 */
	public float minTextSize = 15;
	public float lineSpacingMultiplier = 1;
	public float lineSpacingExtra = 0;
	public boolean addEllipsis = true;

	/**
	 * Accepts a resize listener; it is neither stored nor called.
	 *
	 * @param listener OnResizeListener
	 */
	public void setOnResizeListener(OnResizeListener listener) {
	}

	// Resize callback type; it declares no methods
	public interface OnResizeListener {
	}

	/**
	 * Create this in code
	 *
	 * @param context Context
	 */
	public AutoResizeTextView(final Context context) {
		this(context, null);
	}


	/**
	 * Create in xml without style
	 *
	 * @param context Context
	 * @param attrs Attributes
	 */
	public AutoResizeTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}


	/**
	 * Create with style
	 *
	 * @param context Context
	 * @param attrs Attributes
	 * @param defStyle style
	 */
	public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Captures the size that XML attributes or the style set, in pixels.
		this.originalTextSize = this.getTextSize();
	}


	/**
	 * When the text size changes, set it as the original size
	 *
	 * @param textSize float
	 */
	@Override
	public void setTextSize(final float textSize) {
		super.setTextSize(textSize);
		this.originalTextSize = this.getTextSize();
	}


	/**
	 * When the text size changes, set it as the original size
	 *
	 * @param unit int
	 * @param size float
	 */
	@Override
	public void setTextSize(final int unit, final float size) {
		super.setTextSize(unit, size);
		this.originalTextSize = this.getTextSize();
	}


	/**
	 * Get the maximum text size possible
	 *
	 * @return float, the maximum text size possible
	 */
	public float getMaxTextSize() {
		return this.maxTextSize;
	}


	/**
	 * Set the maximum text size possible
	 *
	 * @param maxTextSize The max text size possible
	 */
	public void setMaxTextSize(final float maxTextSize) {
		this.maxTextSize = maxTextSize;
		this.requestLayout();
		this.invalidate();
	}


	/**
	 * Get the minimum text size shwoable
	 *
	 * @return the minimum text size shwoable
	 */
	public float getMinTextSize() {
		return this.minTextSize;
	}


	/**
	 * Set the minimum text size shwoable
	 *
	 * @param minTextSize The min size to have
	 */
	public void setMinTextSize(final float minTextSize) {
		this.minTextSize = minTextSize;
		this.requestLayout();
		this.invalidate();
	}


	/**
	 * Get if the text should have ellipsis appended if it does not fit
	 * @return true if end of text should be changed into ellipsis if Text does not fit
	 */
	public boolean getAddEllipsis() {
		return this.addEllipsis;
	}


	/**
	 * Set if the text should have ellipsis appended if it does not fit
	 * @param addEllipsis if the end of text will be changed into ellipsis if Text does not fit
	 */
	public void setAddEllipsis(final boolean addEllipsis) {
		this.addEllipsis = addEllipsis;
	}


	/**
	 * Keep the line spacing values for measuring
	 *
	 * @param spacingAdd The line space extra to be added
	 * @param spacingMult The line space multiplier to be used
	 */
	@Override
	public void setLineSpacing(final float spacingAdd, final float spacingMult) {
		super.setLineSpacing(spacingAdd, spacingMult);
		// Kept so that the measuring StaticLayouts use the same spacing the view draws with; the
		// super method takes the extra before the multiplier.
		this.lineSpacingMultiplier = spacingMult;
		this.lineSpacingExtra = spacingAdd;
	}


	/**
	 * Measure the height of the text laid out at the given size
	 *
	 * @param text CharSequence
	 * @param paint TextPaint
	 * @param targetWidth int
	 * @param textSize float
	 * @return int, the text height
	 */
	public final int measureTextHeight(final CharSequence text, final TextPaint paint, final int targetWidth,
			final float textSize) {
		// Measures on a copy so the trial sizes never change the view's own paint.
		final TextPaint paintCopy = new TextPaint(paint);
		paintCopy.setTextSize(textSize);
		// Draw using a static layout
		return new StaticLayout(text, paintCopy, targetWidth, Layout.Alignment.ALIGN_NORMAL,
				this.lineSpacingMultiplier, this.lineSpacingExtra, true).getHeight();
	}


	/**
	 * Resize the text size with special consideration
	 *
	 * @param widthLimit int: The width limit
	 * @param heightLimit int: The height limit.
	 */
	public void resizeText(final int widthLimit, final int heightLimit) {
		// Returns without changing anything when the text is null or empty, the limits are not
		// positive, or no original size is known.
		CharSequence text = this.getText();
		// Do not resize if the view does not have dimensions or there is no text
		// or if the original text size is zero
		if ((text == null) || (text.length() == 0) || (heightLimit <= 0) || (widthLimit <= 0)
				|| (this.originalTextSize == 0)) {
			return;
		}
		// Measures the text as displayed, for example after a case or password transformation.
		if (this.getTransformationMethod() != null) {
			text = this.getTransformationMethod().getTransformation(text, this);
		}
		// Get the text view's paint object
		final TextPaint textPaint = this.getPaint();
		// If there is a max text size set, use the lesser of that and the default
		// text size
		float targetTextSize = this.originalTextSize;
		// For example, an original size of 40 with a max of 30 starts at 30.
		if (this.maxTextSize > 0) {
			targetTextSize = Math.min(this.originalTextSize, this.maxTextSize);
		}
		// Get the required text height
		int textHeight = this.measureTextHeight(text, textPaint, widthLimit, targetTextSize);
		// Until we either fit within our text view or we had reached our min
		// text size, incrementally try smaller sizes
		while ((textHeight > heightLimit) && (targetTextSize > this.minTextSize)) {
			// Starting at 30 with a min of 15, the loop tries 28, 26 and so on down to 16, and
			// then 15, clamped by max().
			targetTextSize = Math.max(targetTextSize - 2, this.minTextSize);
			textHeight = this.measureTextHeight(text, textPaint, widthLimit, targetTextSize);
		}
		// If we had reached our minimum text size and still don't fit, append
		// ellipsis
		if (this.addEllipsis && (targetTextSize == this.minTextSize) && (textHeight > heightLimit)) {
			// Draw using a static layout
			final TextPaint paintCopy = new TextPaint(textPaint);
			paintCopy.setTextSize(targetTextSize);
			StaticLayout staticLayout = new StaticLayout(text, paintCopy, widthLimit, Layout.Alignment.ALIGN_NORMAL,
					this.lineSpacingMultiplier, this.lineSpacingExtra, false);
			// Check that we have a least one line of rendered text
			if (staticLayout.getLineCount() > 0) {
				// Since the line at the specific vertical position would be cut off,
				// we must trim up to the previous line and add an ellipsis
				final int lastLine = staticLayout.getLineForVertical(heightLimit) - 1;
				// When even the first line is cut, the whole text is cleared.
				if (lastLine < 0) {
					this.setText("");
				} else {
					final int start = staticLayout.getLineStart(lastLine);
					int end = staticLayout.getLineEnd(lastLine);
					float lineWidth = staticLayout.getLineWidth(lastLine);
					final float ellipseWidth = paintCopy.measureText("...");
					// Drops characters from the end of the kept line until the line plus "..."
					// fits in widthLimit.
					while (widthLimit < lineWidth + ellipseWidth) {
						end--;
						lineWidth = paintCopy.measureText(text.subSequence(start, end + 1)
								.toString());
					}
					// The result replaces the view's text, which fires onTextChanged and marks the
					// view for another resize.
					this.setText(text.subSequence(0, end) + "...");
				}
			}
		}
		// Apply the fitted text size (through the super setter, so originalTextSize stays) and
		// reapply the line spacing
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
		// Reapplies the stored spacing, in the super method's order (extra, then multiplier).
		this.setLineSpacing(this.lineSpacingExtra, this.lineSpacingMultiplier);
		// Let the system know that we don't need to call this again until the text
		// or view dimension changes
		this.needsResize = false;
	}


	@Override
	public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// Resizes only when the bounds changed or a size or text change asked for it.
		if (changed || this.needsResize) {
			// Space available for the text after the compound padding
			final int widthLimit = right - left - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
			final int heightLimit = bottom - top - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop();
			this.resizeText(widthLimit, heightLimit);
		}
		super.onLayout(changed, left, top, right, bottom);
	}


	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		if (w != oldw || h != oldh) {
			this.needsResize = true;
		}
	}


	@Override
	public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		this.needsResize = true;
		// Restores the starting size before the next layout, so new text is fitted from the full
		// size and not from the previous result.
		this.resetToOriginalSize();
	}


	/**
	 * Attempt to reset the font size to the original value
	 */
	public void resetToOriginalSize() {
		// Uses the super setter so originalTextSize is not overwritten, and sets maxTextSize to
		// the same value, which caps the next resize.
		if (this.originalTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
			this.maxTextSize = this.originalTextSize;
		}
	}

}
