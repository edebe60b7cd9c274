/*
 * A list whose header, dragged down past its full height, triggers onRefresh, and whose footer
 * fires onLoadMore when dragged up far enough or tapped. onTouchEvent turns finger travel, damped
 * by OFFSET_RADIO, into the header's visible height and the footer's pull distance. On release it
 * either starts the action or springs back. While a refresh or load runs, further pulls of that
 * kind are ignored until the caller ends it with stopRefresh or stopLoadMore.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolin.ps.R;

/** 下拉刷新、上拉加载更多的列表：位置0总是头部，自带的尾部总在最后（关闭加载更多时只隐藏） */
public class XListView extends ListView {
	private static final float OFFSET_RADIO = 1.8f; // 拉动的阻尼

	private View mHeaderView;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight; // 头部内容的高度
	private int mVisibleHeight; // 头部当前露出的高度

	private View mFooterView, mFooterContent;
	private TextView mFooterHint;
	private float mPullUp; // 在底部上拉的距离

	private boolean mEnablePullLoad;
	private boolean mPullRefreshing, mPullLoading;
	/**
	 * -1 means there is no previous Y; it is set from the first event seen, even if that event is
	 * not ACTION_DOWN.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 头部，开始时收起
		mHeaderView = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The full height comes from the content's layout params, so the header layout must give
		// the content a fixed pixel height.
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		setVisibleHeight(0);
		// Not selectable, so list item clicks never report the header.
		addHeaderView(mHeaderView, null, false);
		// 尾部，在设置适配器之前加上，只加一次；自己处理点击
		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad) {
					startLoadMore();
				}
			}
		});
		// Also not selectable; taps are handled only by its own click listener above.
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
	}

	/** 打开或关闭加载更多；关闭时尾部只隐藏，仍留在列表里 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Any half-done pull-up is dropped, and the hint says loading if a load is still running.
		mPullUp = 0;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHint.setText(mPullLoading ? "正在加载..." : "查看更多");
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The footer stays visible and only its hint resets.
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// This branch also runs when dragging back up while the header is open, so the user
			// can shrink it; a 90 px finger move changes the visible height by 50 px.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (mVisibleHeight > 0 || dy > 0)) {
				// 在顶部下拉：拉出头部
				setVisibleHeight((int) (mVisibleHeight + dy / OFFSET_RADIO));
				mHeaderHint.setText(mVisibleHeight > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned to the top while the header changes.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || dy < 0)) {
				// 在底部上拉
				mPullUp = Math.max(0, mPullUp - dy / OFFSET_RADIO);
				// mPullUp grows as the finger moves up (dy negative), never drops below zero, and
				// uses the header's height as its release threshold.
				mFooterHint.setText(mPullUp > mHeaderHeight ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture starts fresh even if no ACTION_DOWN arrives.
			mLastY = -1;
			if (!mPullRefreshing && mVisibleHeight > 0) {
				// Only a pull beyond the full header height refreshes, and the header then stays
				// open at exactly that height until stopRefresh.
				if (mVisibleHeight > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					setVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			if (mEnablePullLoad && !mPullLoading && mPullUp > 0) {
				if (mPullUp > mHeaderHeight) {
					startLoadMore();
				} else {
					mFooterHint.setText("查看更多");
				}
			}
			mPullUp = 0;
			break;
		}
		// Always passes the event on, so normal scrolling and item taps keep working alongside the
		// pulls.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Ignores a footer tap or second pull while a load is running.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** 用上边距控制头部露出的高度 */
	private void setVisibleHeight(int height) {
		mVisibleHeight = Math.max(0, height);
		// A negative top padding hides part of the header: visible 0 gives padding −mHeaderHeight,
		// which hides it fully, and any visible height above mHeaderHeight adds space above the
		// content.
		mHeaderView.setPadding(0, mVisibleHeight - mHeaderHeight, 0, 0);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
