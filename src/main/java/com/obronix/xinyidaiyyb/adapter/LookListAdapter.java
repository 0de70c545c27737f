/*
 * ListView adapter for a list of TuiJian items, where each row shows an image, name, tag, amount
 * and monthly rate. Holders are reused through view tags. Tapping a row's action area opens login
 * when GloData has no customer; otherwise it opens WebViewActivity with the item's details, a type
 * of 1 and a fixed page name.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.TuiJian;
import com.obronix.xinyidaiyyb.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览listview
 * <p/>
 */
public class LookListAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which getCount and getItem read directly.
     */
    private List<TuiJian> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    // 构造方法
    public LookListAdapter(Context context, List<TuiJian> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row builds and tags a holder; a recycled row reads it back from the tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root the layout's root layout params are ignored and ListView applies
            // its defaults.
            convertView = inflater.inflate(R.layout.item_look_list, null);
            viewHolder.iv_img = (XCRoundRectImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
            viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            viewHolder.tv_monthRate = (TextView) convertView.findViewById(R.id.tv_monthRate);
            viewHolder.ll_action = (LinearLayout) convertView.findViewById(R.id.ll_action);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener captures the item bound now.
        final TuiJian loanList = list.get(position);
        MyApplication.imageLoader.displayImage(loanList.img, viewHolder.iv_img);
        viewHolder.tv_name.setText(loanList.name);
        viewHolder.tv_tab.setText(loanList.tag);
        // Amount and monthly rate are passed straight to setText.
        viewHolder.tv_amount.setText(loanList.amount);
        viewHolder.tv_monthRate.setText(loanList.monthRate);
        // A new listener is set on every bind so a recycled row opens the item it now shows.
        viewHolder.ll_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no customer in GloData, the login screen opens and none of the item's data
                // is passed.
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {

                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("name", loanList.name);
                    intent.putExtra("url", loanList.url);
                    intent.putExtra("id", loanList.id);
                    // Of the adapters here, only this one adds a "type" extra, always 1.
                    intent.putExtra("type", 1);
                    // Appending "" sends flag as a String extra.
                    intent.putExtra("flag", loanList.flag + "");
                    intent.putExtra("fromCategoryId", loanList.currentCategoryId);
                    intent.putExtra("fromTagId", loanList.currentTagId);
                    intent.putExtra("fromPageName","浏览记录");
                    context.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    public class ViewHolder {
        XCRoundRectImageView iv_img;
        TextView tv_name;
        TextView tv_tab;
        TextView tv_amount;
        TextView tv_monthRate;
        LinearLayout ll_action;
    }


}
