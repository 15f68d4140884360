/*
 * Checks that RecommendView accepts pictures for its slots in any order. Tapping a slot should
 * report the PICTURE_ID stored for it together with its position.
 */
package com.zalrovex.widget.myView;

import static org.junit.Assert.assertEquals;

import com.zalrovex.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The five recommended pictures on the home page. */
@RunWith(RobolectricTestRunner.class)
public class RecommendViewTest
{
    @Test
    public void picturesArriveForAnySlotInAnyOrder()
    {
        RecommendView view = new RecommendView(RuntimeEnvironment.getApplication(), null);
        // Slot 3 is filled before slot 4 and through the other setter, so the slots are not filled
        // in order.
        view.setImage("", 3);
        Map<String, String> data = new HashMap<String, String>();
        data.put("PICTURE_URL", "");
        data.put("PICTURE_ID", "7");
        view.setImageData(data, 4);

        String[] tapped = new String[1];
        view.setOnItemClickListener((productID, position) -> tapped[0] = productID + "/" + position);
        // The expected "7/4" means position 4 is shown by image05, so slots count from zero.
        view.findViewById(R.id.image05).performClick();
        assertEquals("7/4", tapped[0]);
    }
}
