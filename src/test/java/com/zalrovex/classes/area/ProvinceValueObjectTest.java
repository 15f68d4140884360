/*
 * Checks that a ProvinceValueObject finds its cities by code after clear and after setSon replaces
 * the whole list; getSonPosition gives a position and getCity returns the city at it.
 */
package com.zalrovex.classes.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/** A province's cities, found by code, by number and by position. */
public class ProvinceValueObjectTest
{
    private static CityValueObject city(String code, String name)
    {
        CityValueObject city = new CityValueObject();
        city.setCityCode(code);
        city.setCityName(name);
        return city;
    }

    @Test
    public void citiesAreFoundByTheirCodesAfterClearingOrReplacing()
    {
        ProvinceValueObject province = new ProvinceValueObject();
        province.addCitySon(city("01", "石家庄市"));
        assertTrue(province.isContains(1));

        province.clear();
        province.addCitySon(city("02", "唐山市"));
        assertEquals("唐山市", province.getCity(province.getSonPosition("02")).getCityName());
        // A code dropped by clear must lead getCity to null, not to a city from before the clear.
        assertNull(province.getCity(province.getSonPosition("01")));

        ArrayList<CityValueObject> cities = new ArrayList<CityValueObject>();
        cities.add(city("03", "秦皇岛市"));
        // setSon swaps in a new list, and the lookup must then find 03 in it.
        province.setSon(cities);
        assertEquals("秦皇岛市", province.getCity(province.getSonPosition("03")).getCityName());
    }
}
