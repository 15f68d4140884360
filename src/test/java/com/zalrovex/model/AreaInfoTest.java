/*
 * Checks that AreaInfo, once initialised with the application context, gives an empty string for
 * an area code absent from its data.
 */
package com.zalrovex.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Names of area codes. */
@RunWith(RobolectricTestRunner.class)
public class AreaInfoTest
{
    @Test
    public void aCodeNotInTheDataHasNoName()
    {
        AreaInfo.initInstance(RuntimeEnvironment.getApplication());
        assertEquals("", AreaInfo.getInstance().getAreaName("990101"));
    }
}
