/*
 * Adds two towns and checks isContains(2), then clears, adds one town and checks that
 * getSonPosition and getTown resolve its code to that town.
 */
package com.zalrovex.classes.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A city's towns, found by number and by position. */
public class CityValueObjectTest
{
    private static TownValueObject town(String code, String name)
    {
        TownValueObject town = new TownValueObject();
        town.setTownCode(code);
        town.setTownName(name);
        return town;
    }

    @Test
    public void townsAreFoundByTheirCodesAfterClearing()
    {
        CityValueObject city = new CityValueObject();
        city.addTownSon(town("01", "东城区"));
        city.addTownSon(town("02", "西城区"));
        assertTrue(city.isContains(2));

        city.clear();
        city.addTownSon(town("02", "西城区"));
        // After clear, 02 is the only town, so its position has to come from the current list
        // alone.
        assertEquals("西城区", city.getTown(city.getSonPosition("02")).getTownName());
    }
}
