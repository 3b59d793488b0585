/*
 * The header's pull state and the footer's loading state each set a flag (mPullRefreshing,
 * mPullLoading) that blocks a second trigger until the owner calls stopRefresh or stopLoadMore.
 * setPullLoadEnable(false) hides the footer content and ends loading, and
 * setPullRefreshEnable(false) stops the header from being pulled. The view is its own scroll
 * listener, to detect reaching the end, and forwards every callback to any listener given through
 * setOnScrollListener.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivex.idolproject.R;

/**
 * A ListView with one header of its own (position 0) that refreshes when pulled down past its
 * height and released, and a footer that loads more when tapped or scrolled to.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	IXListViewListener mListener;
	OnScrollListener mScrollListener;
	View mHeaderContent;
	TextView mHeaderHint;
	View mHeaderProgressBar;
	/**
	 * The refresh threshold in pixels, read from the fixed layout height of the header text view.
	 * It is also the height the header holds while refreshing.
	 */
	int mHeaderHeight;
	View mFooter;
	View mFooterContent;
	View mFooterHint;
	View mFooterProgressBar;
	/**
	 * Guards against adding the footer twice when setAdapter is called again.
	 */
	boolean mFooterAdded;
	boolean mEnablePullRefresh = true;
	boolean mEnablePullLoad = true;
	boolean mPullRefreshing;
	boolean mPullLoading;
	float mLastY;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		// Calls super directly, because this class's own override only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgressBar = header.findViewById(R.id.xlistview_header_progressbar);
		// 拉过这个高度松手才刷新
		mHeaderHeight = header.findViewById(R.id.xlistview_header_text).getLayoutParams().height;
		// Added as not selectable, with no data.
		addHeaderView(header, null, false);
		mFooter = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
		mFooterHint = mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			// The footer is added before the adapter is set, as ListView on older platform
			// versions requires.
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Not passed to super; the stored listener is called from this class's own scroll
		// callbacks.
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Only the footer's content is hidden; the footer view stays in the list.
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		if (!enable) {
			// Clears a load in progress so the progress bar does not stay visible.
			stopLoadMore();
		}
	}

	void setHeaderHeight(int height) {
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			mHeaderHint.setText("下拉刷新");
			mHeaderProgressBar.setVisibility(GONE);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setVisibility(VISIBLE);
			mFooterProgressBar.setVisibility(INVISIBLE);
		}
	}

	void startLoadMore() {
		// Ignored while disabled or already loading, so repeated scroll callbacks at the bottom
		// fire onLoadMore only once until stopLoadMore.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setVisibility(INVISIBLE);
			mFooterProgressBar.setVisibility(VISIBLE);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The header height as it was before this event; the up and cancel branch decides from it.
		int height = mHeaderContent.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The change since the last event: a 30 px drag down grows the header from 0 to 30,
			// and upward moves shrink it, never below 0.
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			// 在顶部下拉时拉出头部
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				height = Math.max(0, height + (int) deltaY);
				setHeaderHeight(height);
				mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 60 px threshold, releasing at 90 snaps the header to 60 and refreshes, while
			// releasing at 40 collapses it to 0.
			if (!mPullRefreshing && height > mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mHeaderHint.setText("正在加载...");
				mHeaderProgressBar.setVisibility(VISIBLE);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing && height > 0) {
				setHeaderHeight(0);
			}
			break;
		}
		// Every event still goes to ListView, so the list scrolls normally during a pull.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 从顶部滚到底部时加载更多
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
