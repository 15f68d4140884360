/*
 * Turns a set of image URI strings into ViewPager pages: each createView call inflates one item
 * layout per string up front, sets its ImageView from the parsed URI, and replaces the whole page
 * list before notifying the pager. The pager then attaches and detaches those same prebuilt views
 * through instantiateItem and destroyItem, using each view as its own key. Because getItemPosition
 * always answers POSITION_NONE, every data change makes the pager discard and rebuild all current
 * pages.
 */
package com.zalrovex.widget.viewPager;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** 使用图片连接作为数据源的ViewPager适配器 */
@SuppressWarnings("unused")
public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Page order follows the input order, and each view is built once and reused every time its
     * page is attached again.
     */
    private List<View> mListViews; // 图片组
    
    public PhotoPagerAdapter() {
        mListViews = new ArrayList<View>();
    }
    
    public PhotoPagerAdapter(Activity context, Collection<String> imagesUrlList) {
        mListViews = new ArrayList<View>();
        createView(context,imagesUrlList);
    }
    
    public PhotoPagerAdapter(Activity context, String[] imagesUrlArray) {
        mListViews = new ArrayList<View>();
        createView(context,imagesUrlArray);
    }
    
    public void createView(Activity context, Collection<String> imagesUrlList){
        // Clearing first makes each call replace the pages rather than add to them, e.g. a call
        // with 3 URIs and then one with 2 leaves 2 pages, not 5.
        mListViews.clear();
        Iterator<String> i =imagesUrlList.iterator();
        while(i.hasNext()){
            String item = i.next();
            mListViews.add(createLayout(context,item));
        }
        notifyDataSetChanged();
    }
    
    public void createView(Activity context, String[] imagesUrlArray){
        mListViews.clear();
        for(String item:imagesUrlArray){
            mListViews.add(createLayout(context,item));
        }
        notifyDataSetChanged();
    }
    
    /**
     * Inflates with no parent so the pager can add the view later; the layout must contain an
     * ImageView with id photoPagerItem.
     */
    private ViewGroup createLayout(Activity context, String item){
        @SuppressWarnings("static-access")
        ViewGroup layout=(ViewGroup)LayoutInflater.from(context).inflate(getPhotoItemLayout(),null);
        ((ImageView) layout.findViewById(R.id.photoPagerItem)).setImageURI(Uri.parse(item));
        return layout;
    }
    
    /**
     * Same flow as the other createView overloads, but each page is inflated from the caller's
     * layout id, which must also hold a photoPagerItem ImageView.
     */
    public void createView(Activity context, Collection<String> imagesUrlList,int itemLayout){
        mListViews.clear();
        Iterator<String> i = imagesUrlList.iterator();
        while(i.hasNext()){
            String item = i.next();
            mListViews.add(createLayout(context,item,itemLayout));
        }
        notifyDataSetChanged();
    }
    
    private ViewGroup createLayout(Activity context, String item,int itemLayout){
        ViewGroup layout=(ViewGroup)LayoutInflater.from(context).inflate(itemLayout,null);
        ((ImageView) layout.findViewById(R.id.photoPagerItem)).setImageURI(Uri.parse(item));
        return layout;
    }
    
    /**
     * Public and non-final, so a subclass can override it to change the default page layout used
     * by the two-argument createLayout.
     */
    public int getPhotoItemLayout(){
        return R.layout.photo_pager_adapter_item;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // Only detaches the view; it stays in mListViews so instantiateItem can add it again
        // later.
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }
    @Override
    public int getCount(){
        return mListViews.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View v = mListViews.get(position);
        // A view can have only one parent, so this relies on destroyItem having removed it before
        // the same position is instantiated again.
        container.addView(v, 0);
        return v;
    }
    @Override
    public boolean isViewFromObject(View view, Object object){
        return view == object;
    }
    private void pause(View v){
        ((MyImageView) v.findViewById(R.id.photoPagerItem)).doPause();
    }
    /**
     * Every page's photoPagerItem must be a MyImageView, or the cast in pause throws a
     * ClassCastException.
     */
    public void pauseAll(){
        for(View v:mListViews){
            pause(v);
        }
    }
}
