/*
 * Extends ListView with a pull-down header and a pull-up footer. onTouchEvent resizes them as the
 * finger drags, scaled down by OFFSET_RATIO. On release, a header or footer pulled far enough
 * fires Listener.onRefresh or onLoadMore, and resetHeader or resetFooter animates it back through
 * a Scroller. computeScroll applies that Scroller to the header or the footer, chosen by
 * scrollTarget. Callers end a cycle with stopRefresh or stopLoadMore, which clear the flags that
 * block repeat triggers. A built-in scroll listener also starts a load when scrolling stops on the
 * last row.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	private XListViewHeader header;
	private RelativeLayout headerContent;
	private TextView refreshTimeView;
	/**
	 * Measured once from the header content at the first global layout, and 0 before that. Pulling
	 * past it arms a refresh.
	 */
	private int headerHeight;
	private XListViewFooter footer;
	private Scroller scroller;
	private OnScrollListener scrollListener;
	private Listener listener;
	/**
	 * -1 marks that no touch position has been recorded for the current gesture.
	 */
	private float lastY = -1;
	/**
	 * Cached from onScroll and compared with the last visible position to tell when the footer row
	 * is reached.
	 */
	private int totalItemCount;
	private boolean footerAdded = false;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean loadingMore;
	private boolean refreshing = false;
	/**
	 * STATE_IDLE makes computeScroll drive the header height, and STATE_ACTIVE makes it drive the
	 * footer margin.
	 */
	private int scrollTarget;
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * A footer bottom margin above this value counts as pulled far enough to load.
	 */
	private static final int PULL_LOAD_TRIGGER = -50;
	private static final int SCROLL_DURATION = 400;
	private static final int STATE_IDLE = 0;
	private static final int STATE_ACTIVE = 1;

	public interface Listener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface OnScrollAttachListener extends OnScrollListener {
		public void onAttached(View attachToView);
	}

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	private void notifyScrollAttached() {
		if (scrollListener instanceof OnScrollAttachListener)
			((OnScrollAttachListener) scrollListener).onAttached(this);
	}

	private void resetFooter() {
		// Only a positive margin is animated back to 0 over SCROLL_DURATION.
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollTarget = STATE_ACTIVE;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void resetHeader() {
		// A hidden header does nothing, and a refreshing header at or below full height stays put.
		// A refreshing header pulled further settles at headerHeight; otherwise the header closes
		// to 0. Example: visible 150, headerHeight 60 and refreshing scrolls by -90 to 60.
		int visiableHeight = header.getVisiableHeight();
		if (visiableHeight == 0) {
			return;
		}
		if (refreshing && visiableHeight <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && visiableHeight > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = STATE_IDLE;
		scroller.startScroll(0, visiableHeight, 0, finalHeight - visiableHeight,
				SCROLL_DURATION);

		invalidate();
	}

	private void startLoadMore() {
		loadingMore = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			// Requests more frames until the Scroller finishes, and reports each step to an
			// OnScrollAttachListener.
			postInvalidate();
			notifyScrollAttached();
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a starting point when the gesture's down event never reached this view.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows when the list is at the top and the header is already open or the
			// finger moves down. Example: a 90px drag down adds 50px (90 / 1.8).
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {

				updateHeaderHeight(deltaY / OFFSET_RATIO);
				notifyScrollAttached();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// Up, cancel and any other action end the drag: a header pulled past headerHeight starts a
		// refresh, and a footer past the trigger starts a load unless one is running.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnabled
						&& header.getVisiableHeight() > headerHeight) {
					refreshing = true;
					header.setState(XListViewHeader.STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeader();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnabled
						&& footer.getBottomMargin() > PULL_LOAD_TRIGGER
						&& !loadingMore) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		}
		// The event always reaches ListView, so normal list scrolling goes on alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	/**
	 * Enabling clears loadingMore and lets a footer click start a load; disabling hides the footer
	 * content and drops that click listener.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.hideContent();
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.showContent();
			footer.setState(XListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		refreshTimeView.setText(time);
	}

	public void setXListViewListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Only acts while refreshing, then lets resetHeader close the header to 0.
	 */
	public void stopRefresh() {
		if (refreshing == true) {
			refreshing = false;
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loadingMore == true) {
			loadingMore = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, before the first adapter is set, so later setAdapter
		// calls do not add it again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}
	
	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Registers this class with ListView itself; listeners passed to the override are only
		// stored in scrollListener and receive forwarded calls.
		super.setOnScrollListener(this);
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		refreshTimeView = (TextView) header
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		footer = new XListViewFooter(context);
		// Reads the content height after the first layout pass, then removes itself so the value
		// is measured only once.
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						headerHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		
		// Goes through the override, so it takes the scrollListener slot and a later
		// setOnScrollListener replaces it. It calls startLoadMore when scrolling stops with
		// the last row visible, load-more enabled and no load running.
		this.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& pullLoadEnabled && !loadingMore) {
						startLoadMore();
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	private void updateHeaderHeight(float delta) {
		// The header's state tracks whether releasing now would refresh; setSelection(0) keeps the
		// list pinned to the top while the header grows.
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) {
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(XListViewHeader.STATE_READY);
			} else {
				header.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		// Example: margin 0 and a delta of 20 give 20, which is above -50, so the footer shows
		// READY when load-more is enabled and idle.
		int height = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loadingMore) {
			if (height > PULL_LOAD_TRIGGER) {
				footer.setState(XListViewFooter.STATE_READY);
			} else {
				footer.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(height);

	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
}
