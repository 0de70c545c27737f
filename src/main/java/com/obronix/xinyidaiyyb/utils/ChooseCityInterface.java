package com.obronix.xinyidaiyyb.utils;

public interface ChooseCityInterface {
    /** names = {省, 市}，codes = {省编码, 市编码} */
    void sure(String[] names, String[] codes);
}
