/*
 * Image span that draws its drawable shifted vertically against the text line while keeping the
 * line height set by the text. Size and draw both reuse one drawable held through a weak
 * reference.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

	private WeakReference<Drawable> mDrawableRef;

	public CenteredImageSpan(Context context, int resId) {
		super(context, resId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getCachedDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			// Copying the paint's metrics keeps the image from enlarging the line.
			fm.ascent = fmPaint.ascent;
			fm.descent = fmPaint.descent;
			fm.top = fmPaint.top;
			fm.bottom = fmPaint.bottom;
		}
		// The span width is the drawable's right bound.
		return rect.right;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,

	                 float x, int top, int y, int bottom, @NonNull Paint paint) {
		Drawable drawable = getCachedDrawable();
		canvas.save();

		int drawableHeight = drawable.getIntrinsicHeight();
		int ascent = paint.getFontMetricsInt().ascent;
		int descent = paint.getFontMetricsInt().descent;
		// Ascent is negative. Height 40, ascent -28 and descent 7 give (40-7-28)/2 = 2. With
		// bottom 50 and a bounds bottom of 40, the next line then yields 50-3-40+2 = 9.
		int transY = (drawableHeight - descent + ascent) / 2;
		transY = bottom - 3 - drawable.getBounds().bottom + transY;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}

	// Redefined locally because it is a private member from DynamicDrawableSpan
	private Drawable getCachedDrawable() {
		WeakReference<Drawable> wr = mDrawableRef;
		Drawable d = null;

		// The drawable is fetched again once the weak reference has been cleared.
		if (wr != null)
			d =  wr.get();

		if (d == null) {
			d = getDrawable();
			mDrawableRef = new WeakReference<>(d);
		}

		return d;
	}

}
