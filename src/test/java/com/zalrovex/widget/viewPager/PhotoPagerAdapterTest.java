/*
 * Checks that handing PhotoPagerAdapter a shorter list through createView replaces the pages a
 * ViewPager already shows. It shows three pictures, moves to the last one, and then passes a
 * single picture. Afterwards one page view must remain and the current item must be 0.
 */
package com.zalrovex.widget.viewPager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pages of pictures by address. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagerAdapterTest
{
    @Test
    public void aShorterNewListReplacesTheShownPages()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(1);
        activity.setContentView(pager);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(activity, Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png"));
        pager.setAdapter(adapter);
        // The pager is measured and laid out at 100 by 100 so that it creates its page views as
        // children.
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 100, 100);
        // Item 2 is the last of three; the new list has only index 0, so the current item has to
        // fall back.
        pager.setCurrentItem(2);

        adapter.createView(activity, Arrays.asList("file:///d.png"));
        // A single child means no page view from the old list was left behind.
        assertEquals(1, pager.getChildCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
