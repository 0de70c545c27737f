/*
 * Province name and value with its child cities; toString includes each City's own toString
 * through the list.
 */
package com.obronix.xinyidaiyyb.bean;

import java.util.List;

public class Province {

    public String name;
    public String value;
    public List<City> child;

    @Override
    public String toString() {
        return "Province{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", child=" + child +
                '}';
    }
}
