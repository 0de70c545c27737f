/*
 * Data holder for a card product, with the fields of TuiJian plus type. toString lists every field
 * except flag.
 */
package com.obronix.xinyidaiyyb.bean;

public class CardBean {
    public int id;
    public String img;
    public String name;
    public String applyCount;//申请人数
    public String monthRate;// 月利率
    public String url;//连接
    public String open;
    public String tag;//标签String
    /**
     * special and type start at 0 unless set.
     */
    public int special = 0;

    public String amount;//贷款转款金额

    public int type = 0;
    public String currentCategoryId;
    public String currentTagId;
    /**
     * Defaults to 2, where TuiJian defaults to 1.
     */
    public int flag = 2;

    @Override
    public String toString() {
        return "CardBean{" +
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
                ", type=" + type +
                ", currentCategoryId='" + currentCategoryId + '\'' +
                ", currentTagId='" + currentTagId + '\'' +
                '}';
    }
}
