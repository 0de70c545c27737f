/*
 * One banner entry: its data id, flag, image and link URL.
 */
package com.obronix.xinyidaiyyb.bean;

public class BannerList {
    public int dataId;
    public String flag;
    public String img;
    public String url;
}
