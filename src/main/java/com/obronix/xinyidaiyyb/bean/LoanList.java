/*
 * A named group of TuiJian rows, with its own id and flag.
 */
package com.obronix.xinyidaiyyb.bean;

import java.util.List;

public class LoanList {
    public int id;
    public String name;
    public int flag;
    public List<TuiJian> dataList;
}
