/*
 * Wraps every child in one vertical LinearLayout whose index 0 is a hidden loading header, so
 * message views always start at index 1. A gesture that goes down while scrolled to the top and
 * lifts more than 60 px lower fires the listener once and shows the header. Further pulls are
 * ignored until onRefreshComplete, and none fire while noMoreData is set.
 */
package com.caltaren.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 消息列表：第 0 个子 view 是下拉刷新的头部，其余是消息。在顶部下拉后松开，加载更早的消息。
 */
public class ElasticScrollView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE = 60;

	/**
	 * Public so the owner can stop pulls once history runs out; nothing in this class resets it.
	 */
	public boolean noMoreData = false;
	private final LinearLayout content;
	private final TextView header;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	/**
	 * -1 marks a gesture that did not begin at scroll 0, so its release can never trigger a
	 * refresh.
	 */
	private float startY = -1;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		header = new TextView(context);
		header.setText("正在加载...");
		header.setVisibility(View.GONE);
		content.addView(header);
		addView(content);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getScrollY() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y=10 and up at y=200 gives 190 > 60 and refreshes; up at y=40 gives
			// 30 and does not.
			boolean pulled = startY >= 0 && getScrollY() == 0
					&& event.getY() - startY > PULL_DISTANCE;
			startY = -1;
			if (pulled && !refreshing && !noMoreData && refreshListener != null) {
				refreshing = true;
				header.setVisibility(View.VISIBLE);
				refreshListener.onRefresh();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void addMessageView(View view) {
		content.addView(view);
	}

	public void addMessageView(View view, int index) {
		content.addView(view, index);
	}

	public void removeMessageView(View view) {
		content.removeView(view);
	}

	public void clearMessages() {
		// Removes everything after index 0 so the header survives; with only the header present
		// the count is 0 and nothing is removed.
		content.removeViews(1, content.getChildCount() - 1);
	}

	public View getFirstChild() {
		return content.getChildCount() > 1 ? content.getChildAt(1) : null;
	}

	public int getScrollHeight() {
		return content.getHeight();
	}

	public void scrollToPosition(int x, int y) {
		scrollTo(x, y);
	}
}
