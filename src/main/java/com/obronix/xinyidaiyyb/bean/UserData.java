/*
 * An immutable pair of a shown text and its int value, both fixed in the constructor.
 */
package com.obronix.xinyidaiyyb.bean;

/**
 * 个人资料的选项: 显示的文字和提交的值
 */
public class UserData {
    private String text;
    private int position;

    public UserData(String text, int position) {
        this.text = text;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }
}
