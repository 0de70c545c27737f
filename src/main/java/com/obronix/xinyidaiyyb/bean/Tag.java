/*
 * A feedback tag's name with a select flag that can be flipped later; the name is fixed once the
 * tag is made.
 */
package com.obronix.xinyidaiyyb.bean;

/**
 * 意见反馈的标签, select 为是否选中
 */
public class Tag {
    private boolean select;
    private String name;

    public Tag(boolean select, String name) {
        this.select = select;
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getName() {
        return name;
    }
}
