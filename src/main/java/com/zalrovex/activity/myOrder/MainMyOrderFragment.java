/*
 * Hosts three order-list pages in a ViewPager under a row of three tab views. Tab taps and page
 * swipes both go through chooseItem, which highlights one tab and records its index in the public
 * chooseStatus field. Moving to a different page also asks that page to load its data. The pages
 * are created once in pageFragments and handed to the pager adapter, which tags each one with its
 * index as an argument.
 */
package com.zalrovex.activity.myOrder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.fragment.myOrder.MyOrderPageFragment;
import com.zalrovex.widget.myView.MyChooseItemView;

import java.util.ArrayList;

/**
 * FileName: MainMyOrderFragment
 * Description: 我的订单
 * <p/>
 */
public class MainMyOrderFragment extends Fragment {

    /**
     * Holds the tab views in page order; its length, like TAB_COUNT, must be at least the page
     * count because chooseItem indexes it by page position.
     */
    private MyChooseItemView[] chooseItemViews = new MyChooseItemView[3];
    private ViewPager viewPager;
    private TextView titleView;
    private ImageView titleImageView;
    private View mainView;
    /**
     * Starts at 1 but is set to 0 by the final chooseItem(0) call during setup.
     */
    public int chooseStatus = 1;
    private int TAB_COUNT = 3;
    private ArrayList<MyOrderPageFragment> pageFragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.main_my_order_fragment, container, false);

        bindWidgetId();
        bindWidgetListener();

        return mainView;
    }

    /* 绑定控件 */
    private void bindWidgetId() {
        titleView = (TextView) mainView.findViewById(R.id.headTitle);
        titleImageView = (ImageView) mainView.findViewById(R.id.headImage);

        // Ids are resolved by name under the com.zalrovex package, so renaming a layout id or changing
        // the package makes the lookup return 0 and the view null.
        for (int i = 0; i < chooseItemViews.length; i++) {
            chooseItemViews[i] = (MyChooseItemView) mainView.findViewById(getResources()
                    .getIdentifier("chooseItem" + i, "id", "com.zalrovex"));
        }

        viewPager = (ViewPager) mainView.findViewById(R.id.viewPager);
    }

    /* 设置控件样式 */
    private void bindWidgetListener() {
        // Pages must exist before the adapter is set, because getCount reads pageFragments.size().
        setDefaultFragment();

        for (int i = 0; i < chooseItemViews.length; i++) {
            final int position = i;
            chooseItemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the position changes, the pager's onPageSelected also runs chooseItem and
                    // starts the page query; re-tapping the current tab only re-highlights it.
                    viewPager.setCurrentItem(position);
                    chooseItem(position);
                }
            });
        }

        /* 关联Adapter */
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position) {

                // Each page gets its tab index as chooseStatus and adds 1, e.g. tab 2 queries status 3.
                Bundle b = new Bundle();
                b.putInt("chooseStatus", position);
                pageFragments.get(position).setArguments(b);

                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "TAB" + position;
            }

            // Left empty so pages that scroll out of range stay attached instead of being detached
            // by FragmentPagerAdapter.
            @Override
            public void destroyItem(ViewGroup collection, int position, Object view) {
            }
        });

        // 关联ViewPage切换监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                chooseItem(position);
                // Every time a page is selected, it runs a fresh query.
                pageFragments.get(position).queryDataStart();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        chooseItem(0);
    }

    /* 创建Fragment */
    private void setDefaultFragment() {
        // Starting from the current size means a recreated view, for example after returning to
        // this fragment, reuses the three existing pages instead of adding three more.
        for (int i = pageFragments.size(); i < TAB_COUNT; i++) {
            pageFragments.add(MyOrderPageFragment.newInstance());
        }
    }

    /* 选择条目 */
    private void chooseItem(int position) {
        // Clears all tabs before checking one, so exactly one stays highlighted; position must be
        // 0 to 2.
        chooseStatus = position;
        for (MyChooseItemView view : chooseItemViews)
            view.setChoose(false);
        chooseItemViews[position].setChoose(true);
    }
}
