package com.evnelio.homeowner.utils.recycleview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls down to within visibleThreshold rows of the end of
 * the list. previousTotal is the number of data rows the server has in all; once that many are in
 * the adapter, nothing more is asked for. While a page is loading no further page is asked for
 * until setLoading(false).
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    private final int visibleThreshold;
    private int previousTotal = 0;
    private int currentPage = 0;
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 0 starts over: page count back to 0 and nothing to load until a new total is set.
     */
    public void setPreviousTotal(int previousTotal) {
        this.previousTotal = previousTotal;
        if (previousTotal == 0) {
            currentPage = 0;
            loading = false;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only a scroll down counts; the (0, 0) calls made after each layout never load a page.
        if (dy <= 0 || loading || onLoadMoreListener == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible + visibleThreshold < totalItemCount) {
            return;
        }
        if (countDataItems(recyclerView.getAdapter()) >= previousTotal) {
            return;
        }
        currentPage++;
        loading = true;
        onLoadMoreListener.onLoadMore(currentPage, totalItemCount);
    }

    /**
     * With stable ids, rows without an id (headers, footers) are not data rows.
     */
    private static int countDataItems(RecyclerView.Adapter<?> adapter) {
        if (adapter == null) {
            return 0;
        }
        int count = adapter.getItemCount();
        if (!adapter.hasStableIds()) {
            return count;
        }
        int dataItems = 0;
        for (int i = 0; i < count; i++) {
            if (adapter.getItemId(i) != RecyclerView.NO_ID) {
                dataItems++;
            }
        }
        return dataItems;
    }
}
