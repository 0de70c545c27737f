/*
 * Builds and shows a two-column province and city picker dialog over the province list from
 * GloData. Both NumberPickers run from 0 to n-1 in list order, so a picker value is used directly
 * as an index into the list or a province's child list. Changing the province refills the city
 * column, and its first city is selected. On confirm the dialog is dismissed before
 * ChooseCityInterface.sure receives the names and codes.
 */
package com.obronix.xinyidaiyyb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.City;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.Province;

import java.util.List;

/**
 * 省市选择对话框，数据来自 GloData.getList()。
 */
public class ChooseCity {

    /**
     * oldNames and oldCodes must each have at least two entries, {province, city}; null entries
     * match nothing and select index 0.
     */
    public Dialog createDialog(Activity activity, String[] oldNames, String[] oldCodes, final ChooseCityInterface cityInterface) {
        final List<Province> list = GloData.getList();
        final Dialog dialog = new Dialog(activity, R.style.RcDialog);
        dialog.setContentView(R.layout.dialog_choose_city);
        final NumberPicker np_province = (NumberPicker) dialog.findViewById(R.id.np_province);
        final NumberPicker np_city = (NumberPicker) dialog.findViewById(R.id.np_city);

        String[] names = new String[list.size()];
        String[] codes = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).name;
            codes[i] = list.get(i).value;
        }
        // p indexes both list and the province picker, because names was filled in list order.
        int p = find(names, codes, oldNames[0], oldCodes[0]);
        setValues(np_province, names, p);
        showCities(np_city, list.get(p), oldNames[1], oldCodes[1]);
        np_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Null old values make find fall through to 0, so the first city is selected after
                // each province change.
                showCities(np_city, list.get(newVal), null, null);
            }
        });

        dialog.findViewById(R.id.btn_city_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_city_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are indexes because setValues sets the minimum to 0, so they index list
                // and child without lookup.
                Province province = list.get(np_province.getValue());
                City city = province.child.get(np_city.getValue());
                dialog.dismiss();
                cityInterface.sure(new String[]{province.name, city.name}, new String[]{province.value, city.value});
            }
        });
        dialog.show();
        return dialog;
    }

    private void showCities(NumberPicker np_city, Province province, String oldName, String oldCode) {
        String[] names = new String[province.child.size()];
        String[] codes = new String[province.child.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = province.child.get(i).name;
            codes[i] = province.child.get(i).value;
        }
        setValues(np_city, names, find(names, codes, oldName, oldCode));
    }

    private void setValues(NumberPicker picker, String[] values, int selected) {
        picker.setDisplayedValues(null); // 先清空，避免新旧数组长度不一致
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        // Set after the range, so the array length equals max - min + 1; e.g. 34 names give the
        // range 0..33.
        picker.setDisplayedValues(values);
        // find only returns an index of values or 0, so selected is always inside the range.
        picker.setValue(selected);
    }

    // 先按名称找，再按编码找；都找不到时选第一个
    private int find(String[] names, String[] codes, String name, String code) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        // Used only when no name matches, e.g. when the stored name differs from the list's but
        // the code is the same.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return i;
            }
        }
        return 0;
    }
}
