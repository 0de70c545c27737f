/*
 * Selectable tag with id, name and image; isSelect starts false.
 */
package com.obronix.xinyidaiyyb.bean;

public class SearchTag {
    public int id;
    public String name;
    public String img;
    public boolean isSelect = false;

}
