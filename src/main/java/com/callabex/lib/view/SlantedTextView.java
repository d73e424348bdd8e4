package com.callabex.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Corner mark: a band across the top-left corner in one colour, with its text written along the
 * band.
 */
public class SlantedTextView extends View {

	private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public SlantedTextView(Context context) {
		this(context, null);
	}

	public SlantedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bandPaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	public SlantedTextView setSlantedText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
		return this;
	}

	public SlantedTextView setSlantedTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
		return this;
	}

	public SlantedTextView setSlantedBackgroundColor(int color) {
		bandPaint.setColor(color);
		invalidate();
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		float size = Math.min(w, h);
		// The band runs between the lines x + y = size / 2 and x + y = size.
		float band = size / 2;
		Path path = new Path();
		path.moveTo(band, 0);
		path.lineTo(size, 0);
		path.lineTo(0, size);
		path.lineTo(0, band);
		path.close();
		canvas.drawPath(path, bandPaint);

		float centre = (band + size) / 2 / 2;
		canvas.save();
		canvas.rotate(-45, centre, centre);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText(text, centre, centre - (fm.ascent + fm.descent) / 2, textPaint);
		canvas.restore();
	}
}
