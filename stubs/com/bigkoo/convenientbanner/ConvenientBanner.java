// Replacement for the ConvenientBanner library: a page-at-a-time banner over a horizontal RecyclerView
// with PagerSnapHelper, optional endless looping, and a row of page dots.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    /** With looping, the list holds the pages this many times over and starts in the middle. */
    private static final int LOOP_ROUNDS = 500;

    private final RecyclerView mPager;
    private final LinearLayoutManager mLayoutManager;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final LinearLayout mPointView;
    private final PageAdapter mAdapter = new PageAdapter();

    private final List<T> mDatas = new ArrayList<>();
    private CBViewHolderCreator mHolderCreator;
    private boolean mCanLoop = true;
    private OnPageChangeListener mOnPageChangeListener;
    private int mCurrentItem;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mPager.setLayoutManager(mLayoutManager);
        mPager.setAdapter(mAdapter);
        mSnapHelper.attachToRecyclerView(mPager);
        mPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snap = mSnapHelper.findSnapView(mLayoutManager);
                    if (snap != null) {
                        select(toPage(mLayoutManager.getPosition(snap)));
                    }
                }
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPointView = new LinearLayout(context);
        mPointView.setOrientation(LinearLayout.HORIZONTAL);
        mPointView.setGravity(Gravity.CENTER);
        LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointParams.addRule(ALIGN_PARENT_BOTTOM);
        pointParams.addRule(CENTER_HORIZONTAL);
        pointParams.bottomMargin = dp(10);
        addView(mPointView, pointParams);
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas.clear();
        mDatas.addAll(datas);
        mPointView.removeAllViews();
        // The dots are built here in setPages as fixed white circles, dimmed by alpha when not
        // current; the library builds its dots from the two drawables given to setPageIndicator.
        for (int i = 0; i < mDatas.size(); i++) {
            View point = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            point.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = params.rightMargin = dp(4);
            mPointView.addView(point, params);
        }
        reload(0);
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        mPointView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        reload(mCurrentItem);
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
        return this;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Shows page item (0-based in the data list) and reports it as selected. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mDatas.isEmpty()) {
            return;
        }
        int page = Math.max(0, Math.min(item, mDatas.size() - 1));
        int position = toPosition(page);
        if (smoothScroll) {
            mPager.smoothScrollToPosition(position);
        } else {
            mPager.scrollToPosition(position);
        }
        select(page);
    }

    private void reload(int page) {
        mAdapter.notifyDataSetChanged();
        mCurrentItem = -1;
        if (!mDatas.isEmpty()) {
            int shown = Math.max(0, Math.min(page, mDatas.size() - 1));
            mPager.scrollToPosition(looping() ? mDatas.size() * (LOOP_ROUNDS / 2) + shown : shown);
            select(shown);
        }
    }

    private boolean looping() {
        return mCanLoop && mDatas.size() > 1;
    }

    /** The list position that shows page, nearest to where the list stands. */
    private int toPosition(int page) {
        if (!looping()) {
            return page;
        }
        View snap = mSnapHelper.findSnapView(mLayoutManager);
        int base = snap != null ? mLayoutManager.getPosition(snap) : mDatas.size() * (LOOP_ROUNDS / 2) + mCurrentItem;
        return base - base % mDatas.size() + page;
    }

    private int toPage(int position) {
        return mDatas.isEmpty() ? 0 : position % mDatas.size();
    }

    private void select(int page) {
        if (page == mCurrentItem) {
            return;
        }
        mCurrentItem = page;
        for (int i = 0; i < mPointView.getChildCount(); i++) {
            mPointView.getChildAt(i).setAlpha(i == page ? 1f : 0.4f);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(page);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private final class PageAdapter extends RecyclerView.Adapter<Holder<T>> {
        @Override
        @SuppressWarnings("unchecked")
        public Holder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(mHolderCreator.getLayoutId(), parent, false);
            itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return (Holder<T>) mHolderCreator.createHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Holder<T> holder, int position) {
            holder.updateUI(mDatas.get(toPage(position)));
        }

        @Override
        public int getItemCount() {
            return looping() ? mDatas.size() * LOOP_ROUNDS : mDatas.size();
        }
    }
}
