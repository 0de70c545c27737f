package com.obronix.xinyidaiyyb.bean;

import java.io.Serializable;

/**
 * Entry with id, name and image; Serializable, so it can be put into a Bundle.
 */
public class FastBean implements Serializable{
   public int id;
    public String name;
    public String img;
}
