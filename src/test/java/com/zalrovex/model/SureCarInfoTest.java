/*
 * Checks the cart singleton's total and duplicate handling: clear resets the shared instance,
 * setChoose drops an item from getMoney, and adding an item whose CHECKITEMDIRECTORYID is already
 * present marks it ISBUY instead of adding a row.
 */
package com.zalrovex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrovex.utils.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The check items in the cart, kept in the settings. */
@RunWith(RobolectricTestRunner.class)
public class SureCarInfoTest
{
    private static Map<String, Object> item(String id, String fee)
    {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("CHECKITEMDIRECTORYID", id);
        item.put("CHECKFEE", fee);
        return item;
    }

    @Test
    public void addingAnItemAgainChoosesItForGoodAndTheTotalIsItsFee()
    {
        SureCarInfo cart = SureCarInfo.getInstance();
        cart.clear();
        cart.add(item("1", "30"));
        cart.add(item("2", "20.5"));
        cart.setChoose(0, false);
        // With item 1 unchosen, the total is item 2's fee alone: 20.5.
        assertEquals(20.5, cart.getMoney(), 0);

        cart.add(item("1", "30"));
        cart.refreshData();
        assertEquals(2, cart.getCount());
        assertTrue(ToolUtil.changeBoolean(cart.getSureCarInfo().get(0).get("ISBUY")));
        // Both items count again after the re-add: 30 + 20.5 = 50.5.
        assertEquals(50.5, cart.getMoney(), 0);
    }
}
