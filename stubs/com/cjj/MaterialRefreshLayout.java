// Stand-in for the MaterialRefreshLayout library (not served by any registry): a container
// that refreshes on autoRefresh() or a pull down at the top of its list, and loads more when
// its list is scrolled to the end while load-more is on. A spinner shows while either runs.
package com.cjj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private ProgressBar progressBar;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private int headerHeight;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (70 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getChildAt(0);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
        // This stub adds a plain ProgressBar at top center, where the library draws its animated
        // wave header and circular progress.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    // 0 turns the pull down off
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    private void startRefresh() {
        if (!refreshing && listener != null) {
            refreshing = true;
            progressBar.setVisibility(View.VISIBLE);
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (loadMore && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            progressBar.setVisibility(View.VISIBLE);
            listener.onRefreshLoadMore(this);
        }
    }

    public void finishRefresh() {
        refreshing = false;
        progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onfinish();
        }
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * This stub only compares where the finger went down and where it came up, with no header
     * following the drag as in the library. A pull of headerHeight or more, with the list at its
     * top, refreshes on release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerHeight > 0
                && ev.getY() - downY >= headerHeight && !getChildAt(0).canScrollVertically(-1)) {
            startRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }
}
