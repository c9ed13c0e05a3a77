/*
 * A touch-down starts a new Path and adds it to paths at once. Later moves and the lift extend it
 * with straight segments, and each change calls invalidate so onDraw redraws every path. Because
 * one shared Paint draws all strokes, setSize also changes strokes already drawn, once the view
 * next redraws.
 */
package com.zalladex.grammarlib.lib.fabricview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A page to draw notes on with a finger: each stroke is kept as a path and drawn with the pen.
 */
public class FabricView extends View {

	private final List<Path> paths = new ArrayList<>();
	private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The stroke being drawn; null before the first touch and after cleanPage, so a move with no
	 * preceding down adds nothing.
	 */
	private Path currentPath;

	public FabricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pen.setColor(Color.BLUE);
		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeJoin(Paint.Join.ROUND);
		pen.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * The pen's width in pixels.
	 */
	public void setSize(int width) {
		pen.setStrokeWidth(width);
	}

	/**
	 * Wipes all strokes.
	 */
	public void cleanPage() {
		paths.clear();
		currentPath = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Path path : paths) {
			canvas.drawPath(path, pen);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				currentPath = new Path();
				currentPath.moveTo(x, y);
				paths.add(currentPath);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (currentPath != null) currentPath.lineTo(x, y);
				break;
			default:
				// Other actions, such as cancel or extra pointers, are left unhandled and cause no
				// redraw.
				return false;
		}
		invalidate();
		return true;
	}
}
