/*
 * RecyclerView adapter for TuiJian loan recommendations; LoanList2Adapter uses it to fill each
 * group's two-column grid. Each bind sets the name and image and splits a tag longer than eight
 * characters onto two lines. It also picks a corner background from special and wires the tap to
 * login, or to WebViewActivity with the item's extras.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.TuiJian;

import java.util.ArrayList;
import java.util.List;

/**
 * 贷款推荐列表
 */
public class LoanListAdapter extends RecyclerView.Adapter<LoanListAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, which getItemCount then reads, so that list must not be
     * null.
     */
    private List<TuiJian> list = new ArrayList<>();
    private LayoutInflater mInflater;
    Context context;

    /**
     * Swaps the whole list and redraws every item.
     */
    public void setList(List<TuiJian> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    // 构造方法
    public LoanListAdapter(Context context, List<TuiJian> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_img_left;
        TextView tv_name_left;
        TextView tv_tag_left;
        LinearLayout ll_all;
        RelativeLayout ll_bg;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent only
        // resolves the root layout params.
        View view = mInflater.inflate(R.layout.item_loan, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_img_left = (ImageView) view.findViewById(R.id.iv_img_left);
        viewHolder.tv_tag_left = (TextView) view.findViewById(R.id.tv_tag_left);
        viewHolder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
        viewHolder.ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        viewHolder.ll_bg = (RelativeLayout) view.findViewById(R.id.ll_bg);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Final so the click listener captures the item bound now.
        final TuiJian loanList = list.get(i);
        viewHolder.tv_name_left.setText(loanList.name);
        MyApplication.imageLoader.displayImage(loanList.img, viewHolder.iv_img_left);

        //标签超过8个字时换行显示
        if (loanList.tag != null && loanList.tag.length() > 8) {
            String result = loanList.tag.substring(0, 8);
            result = result + "\n";
            result = result + loanList.tag.substring(8, loanList.tag.length());
            viewHolder.tv_tag_left.setText(result);
        } else {
            viewHolder.tv_tag_left.setText(loanList.tag);
        }

        // Any special value other than 0, 1 or 2 leaves ll_bg's background as it was, so a
        // recycled view keeps its earlier badge.
        switch (loanList.special) {
            case 1://热门
                viewHolder.ll_bg.setBackgroundResource(R.drawable.hot);
                break;
            case 2://新品
                viewHolder.ll_bg.setBackgroundResource(R.drawable.new1);
                break;
            case 0://无角标
                viewHolder.ll_bg.setBackgroundResource(R.drawable.bai);
                break;
        }

        // A new listener is set on each bind so a recycled view opens the item it now shows.
        viewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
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
                    // Appending "" sends flag as a String extra.
                    intent.putExtra("flag", loanList.flag + "");
                    intent.putExtra("fromCategoryId", loanList.currentCategoryId);
                    intent.putExtra("fromTagId", loanList.currentTagId);
                    intent.putExtra("fromPageName","贷款推荐");
                    context.startActivity(intent);
                }

            }
        });

    }
}
