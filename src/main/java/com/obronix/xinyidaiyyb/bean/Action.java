/*
 * Data holder for one action entry: id, image, link, title, status text and time strings.
 */
package com.obronix.xinyidaiyyb.bean;

public class Action {
    public int id;
    public String img;
    public String url;
    public String title;

    public String statusText;
    public String startTime;
    public String endTime;
    public String createTime;
}
