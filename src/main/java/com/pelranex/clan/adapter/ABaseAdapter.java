/*
 * Base for list adapters that track whether their list is scrolling. The constructor registers the
 * adapter as the list's scroll listener. Scroll events then update isScrolling and are forwarded
 * to an optional OnAdapterScrollListener. When the list goes idle, they also trigger a rebind and
 * the top and bottom edge callbacks. Subclasses can read isScrolling() during getView to tell a
 * bind made mid-scroll from one made after it.
 */
package com.pelranex.clan.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class ABaseAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private OnAdapterScrollListener onAdapterScrollListener;
    /**
     * True from the first non-idle scroll state until the list goes idle again, and false before
     * any scroll has happened.
     */
    private boolean isScrolling;

    public boolean isScrolling() {
        return isScrolling;
    }

    public void setOnAdapterScrollListener(OnAdapterScrollListener onAdapterScrollListener) {
        this.onAdapterScrollListener = onAdapterScrollListener;
    }

    public ABaseAdapter(AbsListView listView, Context context, String hxID, int chatType) {
        // Replaces any scroll listener already set on the list, because AbsListView holds just
        // one.
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The null check lets the adapter work with no listener set. The event is passed on
        // unchanged.
        if (onAdapterScrollListener != null) {
            onAdapterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onAdapterScrollListener != null) {
            onAdapterScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Once scrolling stops, isScrolling is cleared before the rebind, so visible rows are
        // redrawn with isScrolling false; a stop at the last or first row is reported too.
        if (scrollState == SCROLL_STATE_IDLE) {
            isScrolling = false;
            notifyDataSetChanged();
            if (onAdapterScrollListener != null && view.getLastVisiblePosition() == view.getCount() - 1) {
                onAdapterScrollListener.onBottomWhenScrollIdle(view);
            }
            if (onAdapterScrollListener != null && view.getFirstVisiblePosition() == 0) {
                onAdapterScrollListener.onTopWhenScrollIdle(view);
            }
        } else {
            isScrolling = true;
        }
    }

    public static interface OnAdapterScrollListener extends AbsListView.OnScrollListener {
        void onBottomWhenScrollIdle(AbsListView view);

        void onTopWhenScrollIdle(AbsListView view);
    }
}
