/*
 * Pairs a list of TuiJian items with a time string.
 */
package com.obronix.xinyidaiyyb.adapter;

import com.obronix.xinyidaiyyb.bean.TuiJian;

import java.util.List;

/**
 * 数据封装类
 */
public class LookBean {
    public List<TuiJian> dataList;
    public String time;
}
