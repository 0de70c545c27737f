/*
 * Extends ListView with a pull-down header and a load-more footer, driven by raw touch events in
 * onTouchEvent. Dragging down at the top of the list grows the header text's layout height by the
 * finger distance divided by 1.8. Letting go above mTriggerHeight starts a refresh; letting go
 * below it collapses the header. Load-more starts on a tap on the footer text, or on an upward
 * swipe longer than mTriggerHeight that ends with the last row visible. mRefreshing and mLoading
 * block repeats until the owner calls stopRefresh or stopLoadMore, and the owner hears of each
 * start through IXListViewListener.
 */
package com.obronix.xinyidaiyyb.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。头部占 position 0，数据从 position 1 开始。
 */
public class XListView extends ListView implements View.OnClickListener {
    /**
     * Each drag step is divided by this, e.g. a 90px finger move grows the header by 50px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼

    private IXListViewListener mListViewListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    private int mTriggerHeight; // 头部超过此高度松手即刷新
    /**
     * -1 marks that no gesture is being tracked; up and cancel reset it, and a MOVE that sees -1
     * starts tracking from its own position.
     */
    private float mLastY = -1;
    /**
     * Y where the gesture began, used to measure the total upward swipe for load-more.
     */
    private float mDownY;
    private boolean mEnablePullRefresh = true;
    /**
     * False at first; initWithContext also hides the footer, so load-more stays off until
     * setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // 60dp in pixels, e.g. 180px at density 3.
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderText = (TextView) header.findViewById(R.id.xlistview_header_text);
        // Added as not selectable, so the header gives no item click; the footer text handles taps
        // through its own listener.
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
        mFooterText.setOnClickListener(this);
        addFooterView(footer, null, false);
        setPullLoadEnable(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses a partly pulled header so it does not stay open once pulling is off.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when no refresh is running, so an extra call leaves the header as it is.
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
            mHeaderText.setText("下拉刷新");
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterText.setText("查看更多");
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void onClick(View v) {
        startLoadMore();
    }

    private int getHeaderHeight() {
        // The height that changes is the header TextView's layout height, not the header view's;
        // the header grows and shrinks with it.
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // The cast needs the header text to sit directly in a LinearLayout in xlistview_header.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        // Clamped at 0, so dragging up past the closed state cannot give a negative height.
        lp.height = Math.max(height, 0);
        mHeaderText.setLayoutParams(lp);
    }

    private void startRefresh() {
        mRefreshing = true;
        // While refreshing, the header is held at exactly the trigger height, however far it was
        // pulled.
        setHeaderHeight(mTriggerHeight);
        mHeaderText.setText("正在刷新...");
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Checked on both the tap path and the swipe path: ignored while load-more is off or a
        // load is pending.
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        mFooterText.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a MOVE that arrives without a DOWN; it becomes the start of the gesture,
                // with a zero step.
                if (mLastY == -1) {
                    mLastY = mDownY = ev.getRawY();
                }
                // Step since the previous event, positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Resizes only at the top and when no refresh is running. The header must already
                // be open, so moving up shrinks it, or the finger must be moving down. With the
                // header at 0 an upward move leaves it alone and the list scrolls normally.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉高头部
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    mHeaderText.setText(getHeaderHeight() > mTriggerHeight ? "松开刷新数据" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release with the header open, a height over the trigger refreshes and
                // anything else collapses; e.g. 100px against a 180px trigger collapses it. With
                // the header closed, a swipe up by more than the trigger that ends with the last
                // row showing loads more.
                if (!mRefreshing && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && getHeaderHeight() > mTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (mLastY != -1 && mDownY - ev.getRawY() > mTriggerHeight
                        && getLastVisiblePosition() == getCount() - 1) {
                    // 在底部上拉
                    startLoadMore();
                }
                // Cleared so the next gesture measures from its own start.
                mLastY = -1;
                break;
        }
        // Every event still reaches ListView, so scrolling and item clicks keep working alongside
        // the pull handling.
        return super.onTouchEvent(ev);
    }

    /**
     * The owner must end each onRefresh with stopRefresh and each onLoadMore with stopLoadMore;
     * otherwise the matching action stays blocked.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
