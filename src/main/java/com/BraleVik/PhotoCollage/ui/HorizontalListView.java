package com.BraleVik.PhotoCollage.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row holding one child view per adapter item. The lists shown are
 * short, so every item gets its own view and nothing is recycled.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter m_adapter;
	private final int m_nTouchSlop;
	private int m_nContentWidth;

	// touch state
	private float m_fDownX;
	private float m_fLastX;
	private boolean m_bDragging;

	private final DataSetObserver m_observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetChildren();
		}

		@Override
		public void onInvalidated() {
			resetChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (m_adapter != null)
			m_adapter.unregisterDataSetObserver(m_observer);
		m_adapter = adapter;
		if (m_adapter != null)
			m_adapter.registerDataSetObserver(m_observer);
		scrollTo(0, 0);
		resetChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount())
			scrollToClamped(getChildAt(position).getLeft() - getPaddingLeft());
	}

	/** Rebuilds one child per adapter item, then lays the row out again. */
	private void resetChildren() {
		removeAllViewsInLayout();
		int count = m_adapter == null ? 0 : m_adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = m_adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = generateDefaultLayoutParams();
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int padV = getPaddingTop() + getPaddingBottom();
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padV), MeasureSpec.AT_MOST);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(Math.max(maxChildHeight + padV, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		m_nContentWidth = x + getPaddingRight();
		scrollToClamped(getScrollX());
	}

	private void scrollToClamped(int x) {
		int max = Math.max(0, m_nContentWidth - getWidth());
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = m_fLastX = ev.getX();
			m_bDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!m_bDragging && Math.abs(ev.getX() - m_fDownX) > m_nTouchSlop)
				startDrag(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_bDragging = false;
			break;
		}
		return m_bDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = m_fLastX = x;
			m_bDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!m_bDragging && Math.abs(x - m_fDownX) > m_nTouchSlop)
				startDrag(x);
			if (m_bDragging) {
				scrollToClamped(getScrollX() + (int) (m_fLastX - x));
				m_fLastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!m_bDragging)
				clickAt(x + getScrollX());
			m_bDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			m_bDragging = false;
			return true;
		}
		return true;
	}

	private void startDrag(float x) {
		m_bDragging = true;
		m_fLastX = x;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	/** Sends a click for the child under content coordinate x, if any. */
	private void clickAt(float x) {
		if (m_adapter == null)
			return;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				performItemClick(child, i, m_adapter.getItemId(i));
				return;
			}
		}
	}
}
