/*
 * Defines a FrameLayout that holds a ViewPager of image views above a row of dots. setData
 * rebuilds both lists from the given drawables, installs a fresh adapter and page listener, and
 * selects page 0. The dots are redrawn on every page change. Automatic paging is a Runnable on a
 * Handler that advances one page, wrapping to the first, and then reposts itself. The Runnable is
 * removed before every post and on detach, so at most one chain runs per view.
 */
package com.zalrovex.widget.myView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrovex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播图：显示传入的图片，下方圆点标示当前页，可定时自动翻页，点击回调图片序号。
 */
public class MyPosterView extends FrameLayout {

	private ViewPager viewPager;
	/** 圆点 */
	private LinearLayout viewGroup;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> dotViews = new ArrayList<ImageView>();

	private boolean isAuto = false;
	/**
	 * Seconds between automatic page turns. Multiplying by 1000L makes the millisecond product a
	 * long.
	 */
	private int interval = 5;
	private Handler handler = new Handler();

	/** 自动翻到下一页 */
	private Runnable autoRunnable = new Runnable() {
		@Override
		public void run() {
			// With one image or none, the chain stops, because nothing reposts the Runnable.
			if (imageViews.size() > 1) {
				// The modulo wraps from the last page to the first; page 2 of 3 goes to 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
				handler.postDelayed(this, interval * 1000L);
			}
		}
	};

	public interface MyPosterOnClick {
		public void onMyclick(int i);
	}

	public MyPosterView(Context context) {
		super(context);
		init(context);
	}

	public MyPosterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.my_poster_view, this);
		viewPager = (ViewPager) findViewById(R.id.posterPager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
	}

	/**
	 * 设置图片
	 *
	 * @param images   图片
	 * @param onClick  点击回调，参数为图片序号
	 * @param isAuto   是否自动翻页
	 * @param interval 自动翻页间隔（秒）
	 */
	public void setData(BitmapDrawable[] images, final MyPosterOnClick onClick, boolean isAuto, int interval) {
		// Stops any running chain before the lists it reads are replaced.
		handler.removeCallbacks(autoRunnable);
		this.isAuto = isAuto;
		this.interval = interval;

		imageViews.clear();
		dotViews.clear();
		viewGroup.removeAllViews();
		// Converts 6 dp to pixels, for example 18 px at density 3. Half of that is used as the
		// margin on each side of a dot.
		int dotSize = Math.round(6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < images.length; i++) {
			final int index = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageDrawable(images[i]);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClick != null) {
						onClick.onMyclick(index);
					}
				}
			});
			imageViews.add(imageView);

			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			viewGroup.addView(dot, params);
			dotViews.add(dot);
		}

		// A new adapter is installed because the pages were replaced. The adapter reads the shared
		// imageViews list.
		viewPager.setAdapter(new PosterAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				chooseDot(position);
			}
		});
		viewPager.setCurrentItem(0);
		// Called directly so the first dot is lit even when the pager reports no page change for
		// item 0.
		chooseDot(0);

		if (isAuto) {
			handler.postDelayed(autoRunnable, interval * 1000L);
		}
	}

	/** 点亮当前页的圆点 */
	private void chooseDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			// The current dot is opaque white; the others are semi-transparent white.
			drawable.setColor(i == position ? Color.WHITE : Color.parseColor("#88FFFFFF"));
			dotViews.get(i).setImageDrawable(drawable);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reposting on attach resumes paging when the view returns to a window. Removing first
		// prevents a second chain.
		handler.removeCallbacks(autoRunnable);
		if (isAuto) {
			handler.postDelayed(autoRunnable, interval * 1000L);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(autoRunnable);
		super.onDetachedFromWindow();
	}

	private class PosterAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt image views, added when needed and removed in destroyItem.
			// Each view object serves as its own key.
			View view = imageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
