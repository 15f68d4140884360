/*
 * Pins down how ToolUtil reads server answers, a status prefix such as 1_ or 0_ followed by JSON,
 * and the fallback values of its change converters. The tests cover nested arrays, key filtering,
 * refusals, a round trip through listMapToJson, bad input to each converter, and that
 * WebServiceUtil.getMD5Key hashes the values in key order.
 */
package com.zalrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON and conversion rules that every screen reads its answers with. */
@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest
{
    @Test
    @SuppressWarnings("unchecked")
    public void analysesRawAnswersAndNestedArrays()
    {
        // A 1_ answer: the prefix is stripped before parsing; PRICE is a JSON number while ID is a
        // string.
        String answer = "1_{\"DATA\":[{\"NAME\":\"套餐\",\"PRICE\":12.5,\"ITEMS\":[{\"ID\":\"7\"}]}],\"TOTAL\":3}";
        ArrayList<Map<String, Object>> rows = ToolUtil.analyseJsonArray(answer, "DATA");
        assertEquals(1, rows.size());
        assertEquals("套餐", rows.get(0).get("NAME"));
        assertEquals(12.5, ToolUtil.changeDouble(rows.get(0).get("PRICE")), 0);
        // Nested arrays come back as ArrayLists of maps, hence the unchecked cast.
        assertEquals("7", ((ArrayList<Map<String, Object>>) rows.get(0).get("ITEMS")).get(0).get("ID"));
        // TOTAL sits beside DATA and is read through analyseJsonToMap on the same raw answer.
        assertEquals(3, ToolUtil.changeInteger(ToolUtil.analyseJsonToMap(answer).get("TOTAL")));

        // only the listed keys stay
        Map<String, Object> only = ToolUtil.analyseJsonArray(answer, "DATA", new String[] { "NAME" }).get(0);
        assertEquals(1, only.size());
        // refusals and "no server" give empty, never null
        assertTrue(ToolUtil.analyseJsonArray("0_后台异常", "DATA").isEmpty());
        assertTrue(ToolUtil.analyseJsonToMap("-1").isEmpty());
        assertEquals("", ToolUtil.getResultContent(null));
        // Only the 1_ prefix is removed; the JSON text comes back unchanged.
        assertEquals("{\"A\":1}", ToolUtil.getResultContent("1_{\"A\":1}"));
    }

    @Test
    public void listRoundTripsThroughJson()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("CODE", "A1");
        list.add(row);
        // Written under key CART and read back with the same key.
        ArrayList<Map<String, Object>> back = ToolUtil.analyseJsonArray(ToolUtil.listMapToJson(list, "CART"), "CART");
        assertEquals("A1", back.get(0).get("CODE"));
        // The returned list accepts adds.
        back.add(new HashMap<String, Object>());
        assertEquals(2, back.size());
    }

    @Test
    public void conversionsGiveFixedValuesOnBadInput()
    {
        assertEquals("", ToolUtil.changeString(null));
        assertEquals(-1, ToolUtil.changeInteger(null));
        assertEquals(-1, ToolUtil.changeInteger("abc"));
        // A digit char converts to its digit value, 7 rather than its char code 55; a space gives
        // -1 like other non-numbers.
        assertEquals(7, ToolUtil.changeInteger('7'));
        assertEquals(-1, ToolUtil.changeInteger(' '));
        // Doubles fall back to 0, whereas integers fall back to -1.
        assertEquals(0, ToolUtil.changeDouble("x"), 0);
        assertTrue(ToolUtil.changeBoolean("true"));
        // A numeric 1 counts as true.
        assertTrue(ToolUtil.changeBoolean(1));
        assertFalse(ToolUtil.changeBoolean(null));
    }

    @Test
    public void signatureIsTheMd5OfTheSortedValues()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        // Keys are sorted first, a before b, so the values join as 12 at the start of the hashed
        // string whatever order the HashMap iterates in.
        assertEquals(EncryptUtil.MD5("12SIGN_SECRET_PLACEHOLDER"), WebServiceUtil.getMD5Key(params));
        // The standard MD5 of abc in lower-case hex, which pins EncryptUtil.MD5's output format.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.MD5("abc"));
    }
}
