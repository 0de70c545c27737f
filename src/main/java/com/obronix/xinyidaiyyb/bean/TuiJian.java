/*
 * Data holder for one recommended product row, the type TuiJianAdapter binds. The adapter shows
 * image, name, tag, applyCount and monthRate, all as text. toString lists every field, flag
 * included.
 */
package com.obronix.xinyidaiyyb.bean;

public class TuiJian {
    public int id;
    public String img;
    public String name;
    public String applyCount;//申请人数
    public String monthRate;// 月利率
    public String url;//连接
    public String open;
    public String tag;//标签String
    /**
     * Starts at 0 unless set.
     */
    public int special = 0;

    public String amount;//贷款转款金额

    public String currentCategoryId;
    public String currentTagId;
    /**
     * Defaults to 1, where CardBean defaults to 2.
     */
    public int flag = 1;

    @Override
    public String toString() {
        return "TuiJian{" +
                "id=" + id +
                ", img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", applyCount='" + applyCount + '\'' +
                ", monthRate='" + monthRate + '\'' +
                ", url='" + url + '\'' +
                ", open='" + open + '\'' +
                ", tag='" + tag + '\'' +
                ", special=" + special +
                ", amount='" + amount + '\'' +
                ", currentCategoryId='" + currentCategoryId + '\'' +
                ", currentTagId='" + currentTagId + '\'' +
                ", flag=" + flag +
                '}';
    }
}
