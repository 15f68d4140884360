/*
 * Pages a ViewPager through views built up front, one per drawable resource id, each from the
 * layout given by getPhotoItemLayout. instantiateItem adds the stored view to the container and
 * destroyItem removes it. Calling createView again replaces every page, and the POSITION_NONE
 * answer makes the pager drop the old ones. pauseAll calls doPause on each page's image.
 */
package com.zalrovex.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PhotoLogoAdapter extends PagerAdapter {
	private List<View> mListViews = new ArrayList<View>();// 图片

	public PhotoLogoAdapter(Activity activity, Collection<Integer> photos) {
		createView(activity, photos);
	}

	public void createView(Activity activity, Collection<Integer> photos) {
		// Old pages are cleared so a repeated call replaces the set instead of appending to it.
		mListViews.clear();

		for (Integer photoAddr : photos) {
			mListViews.add(createLayout(activity, photoAddr));
		}

		notifyDataSetChanged();
	}

	private ViewGroup createLayout(Activity activity, Integer photoAddr) {
		ViewGroup iv = (ViewGroup) LayoutInflater.from(activity).inflate(getPhotoItemLayout(), null);

		ImageView photo = (ImageView) iv.findViewById(R.id.photoAddr);

		photo.setImageResource(photoAddr);

		return iv;
	}
	
	/**
	 * The layout used must hold an ImageView with the id photoAddr, and pause casts it to
	 * MyImageView.
	 */
	public int getPhotoItemLayout(){
		return R.layout.photo_big_item;
	}

	@Override
	public int getCount() {
		return mListViews.size(); // 返回页卡的数量
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position); // 把要添加的view添加到容器中
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object); // 删除该页实际显示的view
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt by createView, so every shown page is dropped and instantiated again.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are the views themselves, so identity is the match test.
		return arg0 == arg1;
	}

	private void pause(View view) {
		((MyImageView) view.findViewById(R.id.photoAddr)).doPause();
	}

	public void pauseAll() {
		for (View view : mListViews) {
			pause(view);
		}
	}
}
