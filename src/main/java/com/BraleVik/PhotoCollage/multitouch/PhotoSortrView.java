/*
 * Keeps an ordered list of Img items and draws them first to last, each translated to its centre,
 * rotated and scaled about it. A touch-down selects the topmost item under the finger and moves it
 * to the end of the list. One finger drags it; a second finger starts a pinch, where the change in
 * finger distance sets the scale and the change in finger angle sets the rotation. A still finger
 * held past the long-press timeout sends WHAT_LONG_TOUCH to the handler of the activity that last
 * added or replaced an item.
 */
package com.BraleVik.PhotoCollage.multitouch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.BraleVik.PhotoCollage.CollageActivity;
import com.BraleVik.PhotoCollage.SquareEditActivity;

import java.util.ArrayList;

/**
 * The collage canvas: photos and text items that are selected, dragged, pinch-scaled and rotated
 * on top of the view's own background.
 */
public class PhotoSortrView extends View {
	/**
	 * Scale limits used both when an item is placed and during a pinch.
	 */
	private static final float MIN_SCALE = 0.05f;
	private static final float MAX_SCALE = 10f;
	/**
	 * Fingers closer than this many pixels give too unstable a distance ratio, so no pinch starts.
	 */
	private static final float MIN_PINCH_DIST = 10f;
	private static final float OUTLINE_WIDTH = 3f;
	// grid cells (of a 3x3 grid) for successive items: centre, corners, then edges
	private static final int[] PLACE_ORDER = { 4, 0, 8, 2, 6, 1, 7, 3, 5 };

	/**
	 * Gesture modes; only DRAG and PINCH move the selected item.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int PINCH = 2;

	/** One item on the canvas, drawn centred on (m_fCenterX, m_fCenterY). */
	public static class Img {
		public Drawable m_drawable;
		public String m_strFilePath; // "" for text
		public float m_fCenterX, m_fCenterY;
		public float m_fScale;
		public float m_fAngle; // degrees, clockwise

		Img(Drawable drawable, String path) {
			setDrawable(drawable, path);
		}

		void setDrawable(Drawable drawable, String path) {
			m_drawable = drawable;
			m_strFilePath = path;
			int w = width(), h = height();
			// Bounds centred on the origin, so onDraw's rotate and scale act about the item's
			// centre; an odd width of 5 runs from -2 to 3.
			m_drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}

		/**
		 * At least 1, so a drawable without an intrinsic size, which reports -1, cannot cause a
		 * division by zero or negative size in addImage or replaceImage.
		 */
		int width() {
			return Math.max(1, m_drawable.getIntrinsicWidth());
		}

		int height() {
			return Math.max(1, m_drawable.getIntrinsicHeight());
		}

		/** Maps (x, y) back through the inverse transform and tests it against the bounds. */
		boolean contains(float x, float y) {
			// Undoes the rotation and scale to get drawable-local coordinates: an item at scale 2,
			// angle 0, centred at (100, 100) with bounds -50..50 contains (190, 100), since 90 / 2
			// = 45 < 50.
			double rad = Math.toRadians(-m_fAngle);
			float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
			float dx = x - m_fCenterX, dy = y - m_fCenterY;
			float lx = (dx * cos - dy * sin) / m_fScale;
			float ly = (dx * sin + dy * cos) / m_fScale;
			Rect b = m_drawable.getBounds();
			return lx >= b.left && lx < b.right && ly >= b.top && ly < b.bottom;
		}
	}

	/**
	 * List order is the z-order: index 0 is drawn first and hit-tested last.
	 */
	private final ArrayList<Img> m_items = new ArrayList<Img>();
	private Img m_selected;
	/**
	 * The activity from the last addImage or replaceImage; onLongTouch picks its handler from it.
	 */
	private Activity m_activity;
	/**
	 * Counts every add and is not lowered by removals; it picks the placement cell.
	 */
	private int m_nAddedCount;
	private final Paint m_paintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_nTouchSlop;

	// gesture state
	private int m_nMode = NONE;
	/**
	 * Finger position and item centre when the current drag began; each move sets the centre to
	 * the start centre plus the finger's offset.
	 */
	private float m_fDownX, m_fDownY, m_fStartCenterX, m_fStartCenterY;
	/**
	 * Finger distance and angle, plus the item's scale and angle, when the pinch began.
	 */
	private float m_fStartDist, m_fStartFingerAngle, m_fStartScale, m_fStartAngle;

	/**
	 * Posted on touch-down and cancelled by a second finger, a move past the touch slop, or
	 * lifting, so it runs only for one held, still finger.
	 */
	private final Runnable m_longPress = new Runnable() {
		@Override
		public void run() {
			onLongTouch();
		}
	};

	public PhotoSortrView(Context context) {
		super(context);
		init(context);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_paintOutline.setStyle(Paint.Style.STROKE);
		m_paintOutline.setColor(Color.rgb(0x33, 0xB5, 0xE5));
	}

	/** Adds an item on top, sized to about half of the area and placed in the next grid cell. */
	public void addImage(Activity activity, Drawable drawable, String path, int viewHeight) {
		m_activity = activity;
		// A caller height of 0 falls back to the laid-out height, and a 0 width falls back to that
		// height.
		int h = viewHeight > 0 ? viewHeight : getHeight();
		int w = getWidth() > 0 ? getWidth() : h;

		Img img = new Img(drawable, path);
		// Fits the item into half the width and half the height: a 1000x500 picture on a 720x1000
		// area gets min(0.36, 1.0) = 0.36 and shows as 360x180.
		float scale = Math.min(w / 2f / img.width(), h / 2f / img.height());
		img.m_fScale = clampScale(scale);

		// keep the item inside the area: centres run from half the item size to the far side
		float halfW = img.width() * img.m_fScale / 2f, halfH = img.height() * img.m_fScale / 2f;
		// Cells are numbered row by row, so cell % 3 is the column and cell / 3 the row; the tenth
		// add wraps back to the centre.
		int cell = PLACE_ORDER[m_nAddedCount++ % PLACE_ORDER.length];
		// Each coordinate is the half size plus none, half or all of the free room; for the
		// example above, cell 4 puts x at 180 + 360 * 1 / 2 = 360. An item larger than the area
		// sits at the half size.
		img.m_fCenterX = halfW + Math.max(0f, w - 2 * halfW) * (cell % 3) / 2f;
		img.m_fCenterY = halfH + Math.max(0f, h - 2 * halfH) * (cell / 3) / 2f;

		m_items.add(img);
		invalidate();
	}

	public Img getSelectedEntity() {
		return m_selected;
	}

	public void clearSelection() {
		m_selected = null;
		invalidate();
	}

	public void removeSelectedImage() {
		if (m_selected == null)
			return;
		m_items.remove(m_selected);
		m_selected = null;
		invalidate();
	}

	/** Swaps the selected item's picture, keeping its place, angle and longer displayed side. */
	public void replaceImage(Activity activity, Drawable drawable, String path) {
		if (m_selected == null)
			return;
		m_activity = activity;
		// An 800 px side shown at scale 0.5 is 400 px; a new picture whose longer side is 600 gets
		// scale 400 / 600 = 0.667.
		float longSide = Math.max(m_selected.width(), m_selected.height()) * m_selected.m_fScale;
		m_selected.setDrawable(drawable, path);
		m_selected.m_fScale = longSide / Math.max(m_selected.width(), m_selected.height());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Img img : m_items) {
			canvas.save();
			canvas.translate(img.m_fCenterX, img.m_fCenterY);
			canvas.rotate(img.m_fAngle);
			canvas.scale(img.m_fScale, img.m_fScale);
			img.m_drawable.draw(canvas);
			if (img == m_selected) {
				// The stroke is divided by the scale so the outline stays OUTLINE_WIDTH pixels on
				// screen at any item scale.
				m_paintOutline.setStrokeWidth(OUTLINE_WIDTH / img.m_fScale);
				canvas.drawRect(img.m_drawable.getBounds(), m_paintOutline);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every touch-down replaces the selection; a tap on empty space clears it.
			m_selected = findItemAt(event.getX(), event.getY());
			m_nMode = NONE;
			if (m_selected != null) {
				m_items.remove(m_selected); // bring to front
				m_items.add(m_selected);
				// The long-press timer starts only when an item was hit.
				startDrag(event.getX(), event.getY());
				postDelayed(m_longPress, ViewConfiguration.getLongPressTimeout());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			removeCallbacks(m_longPress);
			// A second finger starts a pinch on the selected item; if the fingers are closer than
			// MIN_PINCH_DIST, the drag goes on.
			if (m_selected != null && event.getPointerCount() >= 2)
				startPinch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Slop is measured from the drag's start point, which POINTER_UP resets.
			if (Math.hypot(event.getX() - m_fDownX, event.getY() - m_fDownY) > m_nTouchSlop)
				removeCallbacks(m_longPress);
			if (m_nMode == DRAG) {
				// Offsets are taken from the gesture's start, so no error builds up over many
				// moves.
				m_selected.m_fCenterX = m_fStartCenterX + event.getX() - m_fDownX;
				m_selected.m_fCenterY = m_fStartCenterY + event.getY() - m_fDownY;
				invalidate();
			} else if (m_nMode == PINCH && event.getPointerCount() >= 2) {
				// Scale follows the distance ratio: start scale 0.5 with fingers 100 px apart, now
				// 300 px, gives 1.5; the angle adds the turn of the line between the fingers.
				m_selected.m_fScale = clampScale(m_fStartScale * fingerDist(event) / m_fStartDist);
				m_selected.m_fAngle = m_fStartAngle + fingerAngle(event) - m_fStartFingerAngle;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on dragging with a finger that is still down
			if (m_selected != null && m_nMode != NONE) {
				// Takes whichever of the first two pointers was not lifted and restarts the drag
				// from it, so the item does not jump.
				int idx = event.getActionIndex() == 0 ? 1 : 0;
				startDrag(event.getX(idx), event.getY(idx));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting ends the gesture but keeps the selection for the long-touch menu and later
			// calls.
			removeCallbacks(m_longPress);
			m_nMode = NONE;
			break;
		}
		return true;
	}

	private void startDrag(float x, float y) {
		m_fDownX = x;
		m_fDownY = y;
		m_fStartCenterX = m_selected.m_fCenterX;
		m_fStartCenterY = m_selected.m_fCenterY;
		m_nMode = DRAG;
	}

	private void startPinch(MotionEvent event) {
		float dist = fingerDist(event);
		if (dist < MIN_PINCH_DIST)
			return;
		m_fStartDist = dist;
		m_fStartFingerAngle = fingerAngle(event);
		m_fStartScale = m_selected.m_fScale;
		m_fStartAngle = m_selected.m_fAngle;
		m_nMode = PINCH;
	}

	private Img findItemAt(float x, float y) {
		// Searches from the end, the top of the z-order, so the uppermost item wins where items
		// overlap.
		for (int i = m_items.size() - 1; i >= 0; i--) {
			if (m_items.get(i).contains(x, y))
				return m_items.get(i);
		}
		return null;
	}

	/** Tells the editor that added the items to show its long-touch menu. */
	private void onLongTouch() {
		if (m_selected == null)
			return;
		// Ends the gesture so the held finger no longer drags the item once the menu opens.
		m_nMode = NONE;
		invalidate();
		Handler handler = null;
		// Only these two editor types are recognised; with any other activity no message is sent.
		if (m_activity instanceof CollageActivity)
			handler = ((CollageActivity) m_activity).mLongTouchHandler;
		else if (m_activity instanceof SquareEditActivity)
			handler = ((SquareEditActivity) m_activity).mLongTouchHandler;
		if (handler != null)
			handler.sendEmptyMessage(CollageActivity.WHAT_LONG_TOUCH);
	}

	private static float clampScale(float scale) {
		return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
	}

	private static float fingerDist(MotionEvent event) {
		// Uses pointers 0 and 1 only; the callers check for at least two pointers.
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float fingerAngle(MotionEvent event) {
		// Degrees of the line from the first finger to the second; screen y grows downward, so a
		// growing value matches canvas.rotate's clockwise turn.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
