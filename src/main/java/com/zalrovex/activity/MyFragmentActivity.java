/*
 * Base activity for tabbed screens that page through fragments in a ViewPager. setPageFragments
 * fills pageFragments. bindWidgetId finds the header, the tab views chooseItem0 to
 * chooseItem(status-1) and the pager. bindWidgetListener sets the title and back action, wires
 * each tab, installs the adapter and page listener, and highlights chooseStatus. Tab clicks and
 * page swipes both go through chooseItem, which keeps chooseStatus and the tab highlights in step.
 * A newly selected page also triggers queryDataStart on its PageFragment.
 */
package com.zalrovex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.fragment.PageFragment;
import com.zalrovex.widget.myView.MyChooseItemView;

import java.util.ArrayList;

/**
 * 带有多个fragment页面的视图
 */
public abstract class MyFragmentActivity extends FragmentActivity {

    protected TextView titleView;//头部文字

    protected ImageView backView;//返回键

    /**
     * Read by bindWidgetId to know how many tab views to look up, so a subclass must set it before
     * then, for example in setPageFragments.
     */
    protected int status;//选项数目

    /**
     * Allocated by the subclass. Its length drives the listener loop and chooseItem, so any slot
     * beyond status stays null and throws when it is used.
     */
    protected MyChooseItemView[] chooseItemViews;//选项控件

    protected ViewPager viewPager;//dataLayout控制

    protected ArrayList<Fragment> pageFragments = new ArrayList<Fragment>();//dataLayout加载项

    /**
     * Index of the highlighted tab. Only chooseItem updates it.
     */
    public int chooseStatus = 0;//当前选中

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        // setPageFragments runs first so that pageFragments is filled when bindWidgetListener
        // builds the adapter.
        setPageFragments();
        bindWidgetId();
        bindWidgetListener();

        receiveData();
    }

    /**
     * 获取视图
     * @return
     */
    protected abstract int getContentView();

    /**
     * 设置视图加载项
     */
    protected abstract void setPageFragments();

    /**
     * 绑定控件ID
     */
    protected void bindWidgetId() {
        titleView = (TextView) findViewById(R.id.headTitle);
        backView = (ImageView) findViewById(R.id.headLeftImage);

        for (int i = 0; i < status; i++) {
            // Tab views are found by the ids "chooseItem0", "chooseItem1", ... inside the com.zalrovex
            // package; a missing id leaves a null slot, which fails later when a listener is set
            // on it.
            chooseItemViews[i] = (MyChooseItemView) findViewById(getResources().getIdentifier("chooseItem" + i, "id", "com.zalrovex"));
        }

        titleView.getPaint().setFakeBoldText(true);
        backView.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * 绑定控件监听事件
     */
    protected void bindWidgetListener() {
        setHeadTitle(getHeadTitle());

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // position is copied into a final local so that each listener captures its own index
        // rather than the loop variable.
        for (int i = 0; i < chooseItemViews.length; i++) {
            final int position = i;
            chooseItemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    chooseItem(position);
                }
            });
        }

        viewPagerListener();
        // Only the highlight is set here; nothing moves the pager to chooseStatus.
        chooseItem(chooseStatus);
    }

    /**
     * viewPager的监听器
     */
    protected void viewPagerListener(){
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page receives its own index under "chooseStatus" in its arguments when the
                // adapter creates it.
                Bundle bundle = new Bundle();
                bundle.putInt("chooseStatus",position);
                pageFragments.get(position).setArguments(bundle);
                return pageFragments.get(position);
            }

            // After the activity is recreated the manager hands back the fragments it restored,
            // not those in pageFragments, so pageFragments follows the pages really shown.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                pageFragments.set(position, (Fragment) super.instantiateItem(container, position));
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the pattern "TAB0", "TAB1", and so on.
                return "TAB" + position;
            }

            // Left empty so that pages scrolled away are not detached and keep their fragments and
            // views.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Every entry in pageFragments must be a PageFragment, or the cast throws. This fires
            // only when the page actually changes, so the first page shown gets no queryDataStart
            // call from here.
            @Override
            public void onPageSelected(int position) {
                chooseItem(position);
                PageFragment pageFragment = (PageFragment) pageFragments.get(position);
                pageFragment.queryDataStart();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 选中页签
     * @param position
     */
    protected void chooseItem(int position) {
        // Exactly one tab is marked chosen. For example, with 3 tabs and position 1, the flags
        // become false, true, false. An out-of-range position leaves every tab unchosen.
        chooseStatus = position;
        for (int i = 0; i < chooseItemViews.length; i++) {
            if (i == position) {
                chooseItemViews[i].setChoose(true);
            } else {
                chooseItemViews[i].setChoose(false);
            }
        }
    }

    protected void receiveData() {
    }

    protected void back() {
        finish();
    }

    protected void setHeadTitle(String title) {
        // Hides the header text for a blank title. A null title, including one returned by
        // getHeadTitle, throws.
        if (title.trim().length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     *
     * @return
     */
    protected abstract String getHeadTitle();
}
