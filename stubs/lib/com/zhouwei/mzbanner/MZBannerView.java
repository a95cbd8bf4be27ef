/*
 * Stand-in for the MZBannerView library (com.zhouwei.mzbanner): a pager of the given pages that
 * moves on to the next page every delayed time while started, and tells a tap on a page.
 */
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MZBannerView<T> extends FrameLayout {

	/** Told the position of a tapped page. */
	public interface BannerPageClickListener {
		void onPageClick(View view, int position);
	}

	private final ViewPager pager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<View> pages = new ArrayList<>();
	private BannerPageClickListener clickListener;
	private int delayedTime = 3000;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				// This stub's pager counts exactly one item per page (see getCount), so this step
				// wraps from the last page back to page 0. MZBannerView instead loops by default
				// by giving its pager many copies of the pages, so each step goes forward.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
			}
			handler.postDelayed(this, delayedTime);
		}
	};

	public MZBannerView(Context context) {
		this(context, null);
	}

	public MZBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setId(View.generateViewId());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDelayedTime(int delayedTime) {
		this.delayedTime = delayedTime;
	}

	public void setBannerPageClickListener(BannerPageClickListener listener) {
		clickListener = listener;
	}

	public ViewPager getViewPager() {
		return pager;
	}

	/** Makes one page for each datum through a holder from the creator. */
	public void setPages(List<T> data, MZHolderCreator creator) {
		pages.clear();
		for (int i = 0; i < data.size(); i++) {
			MZViewHolder<T> holder = creator.createViewHolder();
			View page = holder.createView(getContext());
			holder.onBind(getContext(), i, data.get(i));
			final int position = i;
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onPageClick(v, position);
					}
				}
			});
			pages.add(page);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				if (page.getParent() == null) {
					container.addView(page);
				}
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void start() {
		pause();
		handler.postDelayed(next, delayedTime);
	}

	public void pause() {
		handler.removeCallbacks(next);
	}
}
