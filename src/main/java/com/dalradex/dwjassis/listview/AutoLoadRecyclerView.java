/*
 * RecyclerView that asks a listener for more data when the user scrolls down near the end of a
 * list laid out by a LinearLayoutManager. After loadMore fires, no further request is made until
 * loadFinish is called, so the data owner must call it when each load ends, otherwise loading
 * stops for good.
 */
package com.dalradex.dwjassis.listview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutoLoadRecyclerView extends RecyclerView implements IListLoadFinishCallBack
{
    private onLoadMoreListener loadMoreListener;
    private boolean isLoadingMore = false;

    public AutoLoadRecyclerView(Context context)
    {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Installs the scroll listener at construction, so the load trigger needs no setup beyond
        // setLoadMoreListener.
        setOnScrollListener(new AutoLoadScrollListener(true, true));
    }

    public void setOnPauseListenerParams(boolean pauseOnScroll, boolean pauseOnFling)
    {
        // Replaces the listener installed by the constructor with one built from the given flags.
        setOnScrollListener(new AutoLoadScrollListener(pauseOnScroll, pauseOnFling));
    }


    public void setLoadMoreListener(onLoadMoreListener onLoadMoreListener)
    {
        loadMoreListener = onLoadMoreListener;
    }

    @Override
    public void loadFinish(Object obj)
    {
        isLoadingMore = false;
    }

    private class AutoLoadScrollListener extends RecyclerView.OnScrollListener
    {

        private final boolean pauseOnScroll;
        private final boolean pauseOnFling;

        public AutoLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling)
        {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager)
            {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
                // With 20 items, positions run 0..19 and the threshold is 18, so loadMore fires
                // once position 18 or 19 is visible while scrolling down (dy > 0); upward scrolls
                // and calls with dy 0 never fire it.
                int lastView = linearLayoutManager.findLastVisibleItemPosition();
                int totalViewCount = getAdapter().getItemCount();
                int allDownLackCount = 2;
                if (null != loadMoreListener && !isLoadingMore && (lastView >= (totalViewCount - allDownLackCount))
                        && dy > 0)
                {
                    loadMoreListener.loadMore();
                    isLoadingMore = true;
                }
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {

        }
    }

    public interface onLoadMoreListener
    {
        void loadMore();
    }
}
