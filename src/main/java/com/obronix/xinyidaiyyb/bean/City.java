/*
 * Name and value pair for a city; Province keeps these in its child list.
 */
package com.obronix.xinyidaiyyb.bean;

public class City {
    public String name;
    public String value;

    @Override
    public String toString() {
        return "City{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
