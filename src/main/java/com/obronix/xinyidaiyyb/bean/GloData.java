/*
 * Static holders for the current CustomerDTO, a counter and the province list. They are shared by
 * the whole process, start as null or 0, and have no locking.
 */
package com.obronix.xinyidaiyyb.bean;

import java.util.List;

public class GloData {
	/**
	 * Public as well as behind accessors, so it can be changed either way.
	 */
	public static CustomerDTO customerDTO;

	private static int num = 0;

	public static int getNum() {
		return num;
	}

	public static void setNum(int num) {
		GloData.num = num;
	}

    /**
     * Public as well as behind setList.
     */
    public static List<Province> list;

    public static List<Province> getList() {
        return list;
    }

    public static void setList(List<Province> list) {
        GloData.list = list;
    }

    public static void setCustomerDTO(CustomerDTO customerDTO) {
        GloData.customerDTO = customerDTO;
    }

    public static CustomerDTO getCustomerDTO() {
        return customerDTO;
    }
}
