/*
 * Checks that MyScrollView tells its scroll-to-top listener when it scrolls back to its top after
 * moving down.
 */
package com.zalrovex.widget.myView;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scroll view that tells when it reaches its top or bottom. */
@RunWith(RobolectricTestRunner.class)
public class MyScrollViewTest
{
    @Test
    public void scrollingBackToTheTopIsTold()
    {
        MyScrollView scroll = new MyScrollView(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        // A 1000-pixel child in a 200-pixel view leaves 800 pixels to scroll. Without the measure
        // and layout that follow, scrollTo would be clamped to 0 and nothing would move.
        content.setMinimumHeight(1000);
        scroll.addView(content, new ViewGroup.LayoutParams(100, 1000));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 200);
        boolean[] top = new boolean[1];
        scroll.setOnScrollToTopListener(isToTop -> top[0] = isToTop);

        // Moving to 300 first makes the return to 0 a real change of position, since an unchanged
        // position reports no scroll.
        scroll.scrollTo(0, 300);
        scroll.scrollTo(0, 0);
        assertTrue(top[0]);
    }
}
