/*
 * A ListView with a pull-down header and a load-more footer. onTouchEvent tracks a drag that
 * starts at the top of the list and moves the header in by half the finger distance. On release it
 * either calls the refresh listener or hides the header, and the host ends a refresh with
 * onRefreshComplete. startLoad runs on a footer click or when scrolling stops at the last row, and
 * calls the load listener. The host reports back through setResultSize and onLoadComplete. The
 * state field and the isLoading flag stop a load from starting while refreshing, and stop a pull
 * from starting while loading.
 */
package com.pelranex.clan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelranex.clan.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * 头部是第0行(宿主取数据时用position-1)；拉过头部的高度后松开即刷新。
 * 滑到底部或点击底部即加载下一页；某一页的条数(setResultSize)少于每页条数时不再加载。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * Header states: DONE is hidden, PULL_TO_REFRESH is partly shown, RELEASE_TO_REFRESH is pulled
	 * past its full height, and REFRESHING is fully shown while the host works.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离的比 */
	private static final int RATIO = 2;

	private View header;
	private TextView refreshTipTv;
	private ProgressBar refreshProgress;
	/**
	 * The header's natural height. A top padding of minus this value hides the header.
	 */
	private int headerHeight;

	private View loadLayout;
	private TextView loadTipTv;
	private ProgressBar loadProgress;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private int state = DONE;
	private int firstVisibleItem;
	/**
	 * True once a drag is being tracked from the top, with startY as its origin.
	 */
	private boolean isRecord;
	private int startY;

	private int pageSize = 8;
	private boolean loadEnable = true;
	private boolean isLoading;
	/**
	 * Set when the last page came back short. It blocks further loads until setResultSize clears
	 * it.
	 */
	private boolean isLoadFull;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		refreshTipTv = (TextView) header.findViewById(R.id.refresh_tip_tv);
		refreshProgress = (ProgressBar) header.findViewById(R.id.refresh_progress);
		// Measured up front with unspecified specs, because the header is not laid out yet and its
		// height is needed to hide it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		// Added as not selectable, so taps on the header give no item click. The header still
		// counts as position 0.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		loadLayout = footer.findViewById(R.id.pull_load_layout);
		loadTipTv = (TextView) footer.findViewById(R.id.load_tip_tv);
		loadProgress = (ProgressBar) footer.findViewById(R.id.load_progress);
		loadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		addFooterView(footer, null, false);

		setOnScrollListener(this);
		// No adapter is set yet at this point, so getDataCount is 0 and the footer starts hidden.
		updateFooter();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 每页条数，默认8 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** 是否可以加载更多(不可以时隐藏底部) */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		updateFooter();
	}

	/** 最近一页返回的条数：少于每页条数时表示已全部加载 */
	public void setResultSize(int resultSize) {
		// With pageSize 8, a page of 5 sets isLoadFull and the footer reads as fully loaded; a
		// page of 8 clears it so more can load.
		isLoadFull = resultSize < pageSize;
		updateFooter();
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		// Going back to DONE pads the header out of sight again.
		state = DONE;
		updateHeader();
	}

	/** 加载结束 */
	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last position includes the footer row, so this fires when scrolling stops with the
		// footer on screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the first visible position is kept. A value of 0 means the header row is visible
		// and a pull may start.
		this.firstVisibleItem = firstVisibleItem;
	}

	private void startLoad() {
		// A load starts only when loading is enabled, no load is running, not all pages are
		// loaded, no refresh is running, a listener is set and at least one data row exists.
		if (!loadEnable || isLoading || isLoadFull || state == REFRESHING || onLoadListener == null
				|| getDataCount() == 0) {
			return;
		}
		isLoading = true;
		updateFooter();
		onLoadListener.onLoad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it began with the header row visible.
			isRecord = firstVisibleItem == 0;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			// If the list reaches the top during a drag, tracking starts from this point, so the
			// header does not jump by the distance already moved.
			if (!isRecord && firstVisibleItem == 0) {
				isRecord = true;
				startY = y;
			}
			if (!isRecord || state == REFRESHING || isLoading) {
				break;
			}
			// Integer division: with a 100 px header, a 150 px drag shows 75 px and gives
			// PULL_TO_REFRESH; a drag of 200 px or more gives RELEASE_TO_REFRESH.
			int space = (y - startY) / RATIO;
			if (space <= 0) {
				if (state != DONE) {
					state = DONE;
					updateHeader();
				}
				break;
			}
			state = space >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			updateHeader();
			// The top padding runs from -headerHeight (hidden) upward. Past the full height, it
			// adds space above the header.
			setHeaderTop(space - headerHeight);
			// Consumed so the list does not also scroll while the header is being pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecord = false;
			// Only a pull in progress changes anything here; other gestures pass to the list
			// unchanged.
			if (state != PULL_TO_REFRESH && state != RELEASE_TO_REFRESH) {
				break;
			}
			// Without a refresh listener, releasing just hides the header.
			if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
				state = REFRESHING;
				updateHeader();
				onRefreshListener.onRefresh();
			} else {
				state = DONE;
				updateHeader();
			}
			// 下拉后松开不是点击：列表收到的是取消
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeader() {
		switch (state) {
		case PULL_TO_REFRESH:
			refreshProgress.setVisibility(View.GONE);
			refreshTipTv.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			refreshProgress.setVisibility(View.GONE);
			refreshTipTv.setText("松开刷新");
			break;
		case REFRESHING:
			// A top padding of 0 shows the header at full height while refreshing.
			setHeaderTop(0);
			refreshProgress.setVisibility(View.VISIBLE);
			refreshTipTv.setText("正在刷新…");
			break;
		default:
			setHeaderTop(-headerHeight);
			refreshProgress.setVisibility(View.GONE);
			refreshTipTv.setText("下拉刷新");
			break;
		}
	}

	private void setHeaderTop(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void updateFooter() {
		// The footer is shown only when loading is enabled and real data rows exist.
		loadLayout.setVisibility(loadEnable && getDataCount() > 0 ? View.VISIBLE : View.GONE);
		loadProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		loadTipTv.setText(isLoading ? "正在加载…" : isLoadFull ? "已全部加载" : "加载更多");
	}

	/** 数据行数(不含头部和底部) */
	private int getDataCount() {
		ListAdapter adapter = getAdapter();
		// Once header and footer views are added, getAdapter returns a wrapper whose count
		// includes those rows, so they are subtracted here.
		return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}
}
