/*
 * Checks that MyCheckView shows its checked state by colouring its label with mainColor. One test
 * checks it in code through setCheck and the other through a checked="true" attribute. Both read
 * the colour through labelColor.
 */
package com.zalrovex.widget.checkBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.zalrovex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The check box of the comment and year-card screens. */
@RunWith(RobolectricTestRunner.class)
public class MyCheckViewTest
{
    /**
     * Reads the colour the label is drawn with now; it assumes the child with id textItem is a
     * TextView.
     */
    private static int labelColor(MyCheckView view)
    {
        return ((TextView) view.findViewById(R.id.textItem)).getCurrentTextColor();
    }

    @Test
    public void aBoxMadeInCodeCanBeChecked()
    {
        Context context = RuntimeEnvironment.getApplication();
        MyCheckView view = new MyCheckView(context);
        view.setCheck(true);
        assertEquals(context.getResources().getColor(R.color.mainColor), labelColor(view));
    }

    @Test
    public void aBoxDeclaredCheckedIsDrawnChecked()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The built attribute set is handed to the constructor as XML inflation would, so the
        // attribute-reading path is exercised.
        MyCheckView view = new MyCheckView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.checked, "true").build());
        assertTrue(view.isCheck());
        // Being marked checked is not enough; the label colour must also have been applied from
        // the attribute.
        assertEquals(context.getResources().getColor(R.color.mainColor), labelColor(view));
    }
}
