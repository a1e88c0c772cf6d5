// Stand-in for the CommonPullToRefresh library (com.chanven.lib.cptr), written for this app: pull-to-refresh
// around a RecyclerView child (a downward drag while the list is at its top starts a refresh) plus
// load-more when the list is scrolled to its end, shown in a footer added through RecyclerAdapterWithHF.
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

/**
 * Keeps a header TextView behind the content and moves the content down with setOffset, both for a
 * drag that trackDrag follows from the intercept and touch handlers and for startRefresh. A drag
 * released at or past the header height starts a refresh; a shorter one springs back. Load-more is
 * driven by scroll events on the first RecyclerView found inside, and its state (loading, no more,
 * enabled) is shown through the footer that updateFooter hands to a RecyclerAdapterWithHF.
 */
public class PtrFrameLayout extends FrameLayout {

    public interface ResetListener {
        void onRefreshReset();
    }

    private final TextView mHeaderView;

    private final TextView mFooterView;

    private final int mHeaderHeight;

    private final int mTouchSlop;

    private PtrHandler mPtrHandler;

    private ResetListener mResetListener;

    private OnLoadMoreListener mOnLoadMoreListener;

    private RecyclerView mRecyclerView;

    private boolean mRefreshing;

    private boolean mDragging;

    private float mDownY;

    private int mOffset;

    private boolean mLoadMoreEnable;

    private boolean mLoadingMore;

    private boolean mNoMore;

    private String mNoMoreText = "没有更多了";

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Added first, so the content drawn after it covers it until the content is pulled down.
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText("下拉刷新");
        mHeaderView.setVisibility(INVISIBLE);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinHeight(mHeaderHeight);
        mFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findRecyclerView();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void setResetListener(ResetListener resetListener) {
        mResetListener = resetListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /**
     * Starts a refresh on the next turn of the looper: the header shows, isRefreshing() becomes
     * true and the handler's onRefreshBegin runs. Ignored while a refresh is running.
     */
    public void autoRefresh(boolean atOnce) {
        // atOnce is not read here, so every call starts the refresh as soon as the post runs,
        // unlike the library, where false waits until the header has scrolled into place.
        post(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    startRefresh();
                }
            }
        });
    }

    /**
     * Ends the refresh, hides the header, then calls the reset listener.
     */
    public void refreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mHeaderView.setText("下拉刷新");
        setOffset(0);
        if (mResetListener != null) {
            mResetListener.onRefreshReset();
        }
    }

    /**
     * Shows (true) or removes (false) the load-more footer. Either way the no-more state is cleared.
     */
    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        mNoMore = false;
        updateFooter();
    }

    /**
     * Ends a running load-more; with hasMore false the footer shows the no-more text and loading
     * stops until setLoadMoreEnable(true).
     */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mNoMore = !hasMore;
        updateFooter();
    }

    /**
     * Sets the no-more text and switches to the no-more state, ending a running load-more (the app
     * calls this instead of loadMoreComplete(false)).
     */
    public void setNoMoreData(String text) {
        mNoMoreText = text;
        mLoadingMore = false;
        mNoMore = true;
        updateFooter();
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderView.setText("正在刷新...");
        setOffset(mHeaderHeight);
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Offsets are set at once with no animation, so the header jumps in and out, unlike the
     * library, which scrolls it smoothly.
     */
    private void setOffset(int offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                child.setTranslationY(offset);
            }
        }
        mHeaderView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    private RecyclerView findRecyclerView() {
        if (mRecyclerView == null) {
            mRecyclerView = findRecyclerView(this);
            if (mRecyclerView != null) {
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            checkLoadMore();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) {
                            checkLoadMore();
                        }
                    }
                });
            }
        }
        return mRecyclerView;
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void updateFooter() {
        if (mLoadingMore) {
            mFooterView.setText("正在加载...");
        } else if (mNoMore) {
            mFooterView.setText(mNoMoreText);
        } else {
            mFooterView.setText("上拉加载更多");
        }
        RecyclerView recyclerView = findRecyclerView();
        if (recyclerView != null && recyclerView.getAdapter() instanceof RecyclerAdapterWithHF) {
            ((RecyclerAdapterWithHF) recyclerView.getAdapter()).setFooter(mLoadMoreEnable ? mFooterView : null);
        }
    }

    /**
     * Starts a load-more when the last item (the footer) is visible and nothing else is running.
     */
    private void checkLoadMore() {
        if (!mLoadMoreEnable || mNoMore || mLoadingMore || mRefreshing || mOnLoadMoreListener == null) {
            return;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (!(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() == 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager.findLastVisibleItemPosition() != adapter.getItemCount() - 1) {
            return;
        }
        mLoadingMore = true;
        updateFooter();
        mOnLoadMoreListener.loadMore();
    }

    private View contentView() {
        RecyclerView recyclerView = findRecyclerView();
        if (recyclerView != null) {
            return recyclerView;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canStartDrag(float y) {
        View content = contentView();
        return !mRefreshing && y - mDownY > mTouchSlop && (content == null || !content.canScrollVertically(-1));
    }

    /** Follows a press and a move far enough down, while the list is at its top, into a drag. */
    private void trackDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && canStartDrag(ev.getY())) {
            mDragging = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                    mHeaderView.setText(offset >= mHeaderHeight ? "释放立即刷新" : "下拉刷新");
                    setOffset(offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= mHeaderHeight) {
                        startRefresh();
                    } else {
                        setOffset(0);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
