/*
 * Draws a 3x3 grid in a square view and turns touches into an ordered list of cell indices,
 * reporting start, progress, reset and completion to a single OnPatternListener. A press clears
 * the previous drawing. Each move adds every cell whose touch circle the finger passes, batched
 * history points included. Release posts a ClearPatternTask carrying a PatternCompleteCallback,
 * and notifyPatternComplete later delivers a copy of the list. currentX, currentY and
 * hoverFraction are shared with HoverAnimationListener, which drives the line back toward the last
 * cell.
 */
package com.garsadex.activitylock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.garsadex.ssl.vpn.common.ColorRes;

import java.util.ArrayList;

/**
 * A 3x3 grid of cells; a drawing joins cells (numbered 0..8 row by row) by touch. Each cell is
 * taken once. Lifting the finger lets the line to the finger go back into the last cell, then
 * reports the drawing to the listener.
 */
public class LockPatternView extends View {
	float currentX;
	float currentY;
	final Interpolator interpolator = new LinearInterpolator();
	/** 1 while the line follows the finger, falling to 0 as it goes back into the last cell */
	float hoverFraction = 0f;

	/**
	 * Boxed cell indices in drawing order; the list is raw, so readers cast elements to Integer.
	 */
	private final ArrayList pattern = new ArrayList();
	/**
	 * selected[c] is true exactly when c is already in pattern, which lets each cell be taken
	 * once.
	 */
	private final boolean[] selected = new boolean[9];
	private DisplayMode displayMode = DisplayMode.Correct;
	private OnPatternListener listener;
	/**
	 * True from ACTION_DOWN until ACTION_UP; notifyPatternComplete stays silent while it is set.
	 */
	private boolean inProgress = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		super(context);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends nothing to the listener; onTouchEvent sends onPatternReset itself where needed.
	 */
	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < selected.length; i++)
			selected[i] = false;
		displayMode = DisplayMode.Correct;
		inProgress = false;
		hoverFraction = 0f;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/**
	 * Runs hoverFraction from 1 down to 0 over duration; HoverAnimationListener receives both the
	 * frame updates and the end event, along with callback and endAction.
	 */
	void startHoverOutAnimation(float x, float y, long duration, Interpolator interpolator, AnimationCallback callback, Runnable endAction) {
		currentX = x;
		currentY = y;
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(duration);
		animator.setInterpolator(interpolator);
		HoverAnimationListener hover = new HoverAnimationListener(this, callback, endAction);
		animator.addUpdateListener(hover);
		animator.addListener(hover);
		animator.start();
	}

	/**
	 * The listener gets a copy, so a later clearPattern cannot change the list it holds.
	 */
	void notifyPatternComplete() {
		if (listener != null && !inProgress && !pattern.isEmpty())
			listener.onPatternComplete(new ArrayList(pattern));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces a square of the smaller measured side, e.g. 1080x1500 becomes 1080x1080, so all
		// cells are square.
		int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(side, side);
	}

	private float cellSize() {
		// e.g. a 900px square gives 300px cells.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int cell) {
		// For cell 5 the column is 5 % 3 = 2, so with 300px cells the centre x is 300 * 2.5 = 750.
		return cellSize() * (cell % 3 + 0.5f);
	}

	private float centerY(int cell) {
		// For cell 5 the row is 5 / 3 = 1, so with 300px cells the centre y is 300 * 1.5 = 450.
		return cellSize() * (cell / 3 + 0.5f);
	}

	/** The cell whose touch circle holds the point, or -1. */
	private int hitCell(float x, float y) {
		// With 300px cells the radius is 105px; two radii are under one cell, so circles never
		// overlap and at most one cell matches.
		float radius = cellSize() * 0.35f;
		for (int cell = 0; cell < 9; cell++) {
			float dx = x - centerX(cell);
			float dy = y - centerY(cell);
			if (dx * dx + dy * dy <= radius * radius)
				return cell;
		}
		return -1;
	}

	private void addCellAt(float x, float y) {
		int cell = hitCell(x, y);
		// Points outside every circle and cells already taken are ignored, so retracing never adds
		// a duplicate.
		if (cell < 0 || selected[cell])
			return;
		selected[cell] = true;
		pattern.add(Integer.valueOf(cell));
		if (listener != null) {
			// onPatternStart fires once, just before the first progress report.
			if (pattern.size() == 1)
				listener.onPatternStart();
			listener.onPatternProgress(new ArrayList(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every new press starts from an empty drawing, whatever was shown before.
			clearPattern();
			if (listener != null)
				listener.onPatternReset();
			inProgress = true;
			// The line follows the finger fully until release starts the hover-out.
			hoverFraction = 1f;
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves without a press on this view first are not consumed.
			if (!inProgress)
				return false;
			// Batched points between frames are checked too, so a fast swipe does not skip cells
			// it crossed.
			for (int i = 0; i < event.getHistorySize(); i++)
				addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (!inProgress)
				return false;
			addCellAt(event.getX(), event.getY());
			inProgress = false;
			currentX = event.getX();
			currentY = event.getY();
			// A press that took no cell posts nothing, so it is never reported as complete.
			if (!pattern.isEmpty())
				post(new ClearPatternTask(this, new PatternCompleteCallback(this)));
			// Returns here rather than falling through to the shared tail, because currentX and
			// currentY were set just above.
			invalidate();
			return true;
		// A cancelled gesture drops the drawing and tells the listener, without reporting a
		// completion.
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null)
				listener.onPatternReset();
			return true;
		default:
			return false;
		}
		// Shared tail for ACTION_DOWN and ACTION_MOVE: the stored finger position feeds the line
		// drawn in onDraw.
		currentX = event.getX();
		currentY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = cellSize();
		// Wrong uses the error colour, Animate yellow, and every other mode cyan.
		int color = displayMode == DisplayMode.Wrong ? ColorRes.ERROR
				: (displayMode == DisplayMode.Animate ? Color.YELLOW : Color.CYAN);

		paint.setStyle(Paint.Style.STROKE);
		// Stroke width is 8% of a cell, e.g. 24px for 300px cells.
		paint.setStrokeWidth(size * 0.08f);
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			int from = ((Integer) pattern.get(i - 1)).intValue();
			int to = ((Integer) pattern.get(i)).intValue();
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
		}
		// The line from the last cell toward the finger shrinks as hoverFraction falls; at 0.5 it
		// ends halfway between that cell's centre and the last touch point.
		if (!pattern.isEmpty() && hoverFraction > 0f) {
			int last = ((Integer) pattern.get(pattern.size() - 1)).intValue();
			float x = centerX(last) + (currentX - centerX(last)) * hoverFraction;
			float y = centerY(last) + (currentY - centerY(last)) * hoverFraction;
			canvas.drawLine(centerX(last), centerY(last), x, y, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		for (int cell = 0; cell < 9; cell++) {
			paint.setColor(selected[cell] ? color : Color.WHITE);
			// Selected cells are drawn with radius 0.15 of a cell in the line colour; the others
			// are small white dots of 0.06.
			canvas.drawCircle(centerX(cell), centerY(cell), size * (selected[cell] ? 0.15f : 0.06f), paint);
		}
	}
}
