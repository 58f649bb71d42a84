/*
 * A ListView whose rows slide left to show a menu. setAdapter wraps the caller's adapter in
 * SwipeAdapter, which puts each row view into a SwipeRow holding the content and a menu built by
 * the SwipeMenuCreator. dispatchTouchEvent records where a touch starts and first closes any open
 * row. startSwipeIfHorizontal decides on the first move past the touch slop whether the gesture is
 * a swipe or a list scroll, and onTouchEvent then drags the row's offset and snaps it open or shut
 * on release. openRow tracks the one open row and is cleared when that row is closed or its view
 * is reused.
 */
package com.pelranex.clan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可侧滑的ListView：向左滑一行露出SwipeMenuCreator建的菜单，
 * 松手时滑过菜单一半就打开，否则收回。同一时间只有一行打开。
 */
public class SwipeMenuListView extends ListView {

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;

	/**
	 * The minimum move in px before a gesture is judged to be a swipe or a scroll.
	 */
	private int touchSlop;
	/**
	 * Stays TOUCH_NONE until the first move past the slop sets TOUCH_SWIPE or TOUCH_SCROLL. It is
	 * reset on each down event and when a swipe ends.
	 */
	private int touchState = TOUCH_NONE;
	private float downX, downY;
	/**
	 * The row's offset at the down event, so dragging an open row continues from its open
	 * position.
	 */
	private int downOffset;
	private int touchPosition = INVALID_POSITION;
	private SwipeRow touchRow;
	/** 当前打开的行 */
	private SwipeRow openRow;
	/** 按下时收起了别的行，这一串事件不再处理 */
	private boolean swallowTouch;

	/**
	 * 菜单项点击：position为行，index为菜单项序号
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 侧滑开始、结束
	 */
	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.onSwipeListener = listener;
	}

	/**
	 * 是否有一行的菜单处于打开状态
	 */
	public boolean getIsOpen() {
		return openRow != null && openRow.isOpen();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any open row is closed first, because the old adapter's rows are about to be replaced.
		closeOpenRow();
		// A null adapter stays null. A real adapter is wrapped so that every row view is a
		// SwipeRow.
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	private void closeOpenRow() {
		if (openRow != null) {
			// An offset of 0 moves the content back over the menu area.
			openRow.setOffset(0);
			openRow = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			swallowTouch = false;
			touchState = TOUCH_NONE;
			downX = ev.getX();
			downY = ev.getY();
			touchPosition = pointToPosition((int) downX, (int) downY);
			// Off any row, pointToPosition gives INVALID_POSITION, so the index is out of range,
			// getChildAt returns null, and touchRow is null.
			View child = getChildAt(touchPosition - getFirstVisiblePosition());
			touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			if (openRow != null && openRow != touchRow) {
				// 点到别处：先收起打开的行
				closeOpenRow();
				// The rest of this gesture is swallowed: a touch elsewhere only closes the open
				// row and does not click.
				swallowTouch = true;
			}
			downOffset = touchRow == null ? 0 : touchRow.offset;
		}
		if (swallowTouch) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swallowTouch = false;
			}
			// Returning true without calling super keeps every event of the gesture away from the
			// list and its rows.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 从可点击的子控件上开始横滑时，由列表接管
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipeIfHorizontal(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// When the row content does not take touches, the list receives them directly, so the
		// swipe is detected here instead of in onInterceptTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE
				&& startSwipeIfHorizontal(ev)) {
			// 取消列表自己的按下、长按
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (touchState == TOUCH_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				// Dragging left raises the offset: a down at x=300 and a move to x=240 with
				// downOffset 0 give 60. The value is clamped to between 0 and the menu width.
				int offset = downOffset + (int) (downX - ev.getX());
				touchRow.setOffset(Math.max(0, Math.min(offset, touchRow.getMenuWidth())));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The row snaps on release: with a 180 px menu, an offset of 91 opens it to 180
				// and an offset of 90 closes it to 0.
				boolean open = touchRow.offset > touchRow.getMenuWidth() / 2;
				touchRow.setOffset(open ? touchRow.getMenuWidth() : 0);
				// A row opened here becomes openRow, and a closed row clears it. Any other open
				// row was already closed at the down event.
				openRow = open ? touchRow : null;
				touchState = TOUCH_NONE;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchPosition);
				}
			}
			// Every swipe event is consumed, so the list neither scrolls nor clicks.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 移动超过阈值后判断方向：横向则开始侧滑
	 */
	private boolean startSwipeIfHorizontal(MotionEvent ev) {
		// The decision is made only once per gesture, and only for a SwipeRow that has menu items.
		if (touchState != TOUCH_NONE || touchRow == null || touchRow.getMenuWidth() == 0) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// Vertical movement past the slop marks the gesture as a scroll for good, so later
		// horizontal movement no longer swipes. Equal movement past the slop decides nothing and
		// waits for the next move.
		if (dy > touchSlop && dy > dx) {
			touchState = TOUCH_SCROLL;
			return false;
		}
		if (dx > touchSlop && dx > dy) {
			touchState = TOUCH_SWIPE;
			if (getParent() != null) {
				// Stops parents such as a scroll view from taking the remaining events of the
				// gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeStart(touchPosition);
			}
			return true;
		}
		return false;
	}

	/**
	 * 一行：内容在上层，菜单排在内容右边，offset为向左移开的距离
	 */
	private class SwipeRow extends ViewGroup {

		private View content;
		private LinearLayout menuView;
		private SwipeMenu menu;
		/**
		 * The adapter position last bound to this row. Menu clicks read it, and reuse compares
		 * against it.
		 */
		private int position;
		/**
		 * The number of pixels the content is shifted left, from 0 (closed) to the menu width
		 * (open).
		 */
		private int offset;

		SwipeRow(View content, SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				// Each item gets its own fixed width and the row's full height.
				menuView.addView(createItemView(items.get(i), i),
						new LinearLayout.LayoutParams(items.get(i).getWidth(),
								LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			setContent(content);
		}

		private View createItemView(SwipeMenuItem item, final int index) {
			TextView itemView = new TextView(getContext());
			itemView.setGravity(Gravity.CENTER);
			itemView.setText(item.getTitle());
			if (item.getTitleSize() > 0) {
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			itemView.setTextColor(item.getTitleColor());
			itemView.setBackgroundDrawable(item.getBackground());
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is read at click time rather than when the view is built, because
					// the row view is reused for other positions.
					int clicked = position;
					closeOpenRow();
					if (onMenuItemClickListener != null) {
						onMenuItemClickListener.onMenuItemClick(clicked, menu, index);
					}
				}
			});
			return itemView;
		}

		void setContent(View newContent) {
			// An adapter that hands back the same content view skips the remove and re-add.
			if (content == newContent) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = newContent;
			// The content is always child 0 and the menu is the child after it.
			addView(content, 0);
		}

		int getMenuWidth() {
			// Recomputed from the items on every call. A row with no items gets 0, which turns off
			// swiping for that row.
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		boolean isOpen() {
			// Any nonzero offset counts as open, including a row that is still being dragged.
			return offset > 0;
		}

		void setOffset(int offset) {
			this.offset = offset;
			// Moves the children at once without requesting a new layout.
			placeChildren();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// The content gets the row's full width, and its height follows its own layout params,
			// or WRAP_CONTENT if it has none.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lp == null
							? LayoutParams.WRAP_CONTENT : lp.height));
			int height = content.getMeasuredHeight();
			// The menu matches the content height and the summed item widths.
			menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int w = getMeasuredWidth();
			int h = content.getMeasuredHeight();
			// With width 720 and offset 180, the content spans -180..540 and the menu spans
			// 540..720, filling the right edge.
			content.layout(-offset, 0, w - offset, h);
			menuView.layout(w - offset, 0, w - offset + menuView.getMeasuredWidth(), h);
		}
	}

	/**
	 * 把调用方的Adapter的每一行包进SwipeRow
	 */
	private class SwipeAdapter implements WrapperListAdapter {

		private ListAdapter adapter;

		SwipeAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				// The wrapped adapter receives the old content as its convertView.
				row.setContent(adapter.getView(position, row.content, parent));
				// The same position keeps its offset, so an open row stays open across rebinds.
				if (row.position != position) {
					// 复用到别的行：收起菜单
					if (row == openRow) {
						openRow = null;
					}
					// The offset is set without moving the children; the list lays the row out
					// after getView, which places them.
					row.offset = 0;
				}
			} else {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					// create gets no position, so every new row's menu comes from the same kind of
					// call. A reused row keeps the menu it was built with.
					menuCreator.create(menu);
				}
				row = new SwipeRow(adapter.getView(position, null, parent), menu);
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so a convertView only comes from a row of the
			// same type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its notifyDataSetChanged refreshes
			// this list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
