/*
 * A province with its nested list of cities; toString returns only the name, so converting it to a
 * string shows just the name.
 */
package com.dravilia.buyer.model;

import java.util.List;

public class Province {
    public String id;
    public String name;
    public List<City> cityList;

    @Override
    public String toString() {
        return name;
    }

    public static class City{
        public String id;
        public String name;
    }
}
