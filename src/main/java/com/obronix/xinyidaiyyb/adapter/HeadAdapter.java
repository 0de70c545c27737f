/*
 * Feeds a PinnedSectionListView with a flat list of CardBean rows. Each row's type field picks one
 * of three layouts: section titles (0), which stay pinned at the top while scrolling, card rows
 * (1) and hot rows (2). getView either inflates a view and tags it with a new holder, or reads the
 * holder from a recycled view's tag, then fills it from the row at that position. Rows of types 1
 * and 2 show a bottom divider only when the next row is a title. Tapping them opens LoginActivity
 * when GloData has no customer, otherwise WebViewActivity with the row's details.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.bean.CardBean;
import com.obronix.xinyidaiyyb.bean.GloData;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class HeadAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * These values must match CardBean.type and stay within 0 to getViewTypeCount() - 1, as
     * ListView requires for view types.
     */
    public static final int ITEM_TITLE = 0;
    public static final int ITEM_INTRODUCE = 1;
    public static final int XYK = 2;

    /**
     * The constructor replaces this with the caller's list, so the adapter reads that same list
     * object.
     */
    private List<CardBean> mList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public HeadAdapter(Context context, List<CardBean> list) {
        this.context = context;
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only title rows are pinned, so the title of the current section stays at the top while
        // its rows scroll under it.
        return viewType == HeadAdapter.ITEM_TITLE;
    }

    @Override
    public int getCount() {
        // Prints the row count to standard output each time ListView asks for it.
        System.out.println("mList.size()" + mList.size());
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the bean; ListView needs it to be 0, 1 or 2 here.
        return mList.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of type constants above.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a row when the list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type decides which holder is created or read and which branch below fills it.
        int type = getItemViewType(position);

        Holder1 holder1 = null;
        Holder2 holder2 = null;
        Holder3 holder3 = null;
        System.out.println("getView " + position + " " + convertView + " type = " + type);
        // A null convertView means a new row. ListView only passes back a recycled view of the
        // same view type, so the tag casts in the else branch match the type.
        if (convertView == null) {

            switch (type) {
                case ITEM_TITLE:
                    // With a null root the layout's own root layout params are ignored and
                    // ListView applies its defaults.
                    convertView = inflater.inflate(R.layout.item_title, null);
                    holder1 = new Holder1();
                    holder1.play_title = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holder1);
                    break;
                case ITEM_INTRODUCE:
                    convertView = inflater.inflate(R.layout.item_card_title, null);
                    holder2 = new Holder2();
                    holder2.rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
                    holder2.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                    holder2.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
                    holder2.tv_yue = (TextView) convertView.findViewById(R.id.tv_yue);
                    holder2.line = convertView.findViewById(R.id.line);
                    holder2.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
                    holder2.view_bottom = convertView.findViewById(R.id.view_bottom);
                    convertView.setTag(holder2);
                    break;
                case XYK:
                    convertView = inflater.inflate(R.layout.item_hot, null);
                    holder3 = new Holder3();
                    holder3.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                    holder3.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder3.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
                    holder3.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                    holder3.rl_all = (LinearLayout) convertView.findViewById(R.id.rl_all);
                    holder3.view_bottom = convertView.findViewById(R.id.view_bottom);
                    convertView.setTag(holder3);
                    break;
            }

        } else {
            // A recycled view already carries the holder that was created for this same type.
            switch (type) {
                case ITEM_TITLE:
                    holder1 = (Holder1) convertView.getTag();
                    break;
                case ITEM_INTRODUCE:
                    holder2 = (Holder2) convertView.getTag();
                    break;
                case XYK:
                    holder3 = (Holder3) convertView.getTag();
                    break;
            }

        }

        switch (type) {
            case ITEM_TITLE:
                holder1.play_title.setText(mList.get(position).name);
                break;
            case ITEM_INTRODUCE:
                //当当前不是list末尾的时候 且下一条是title 显示分割bottomile
                if (position != mList.size() - 1) {
                    // position + 1 is in range here because the last row was excluded above.
                    if (mList.get(position + 1) != null && mList.get(position + 1).type == ITEM_TITLE) {
                        holder2.view_bottom.setVisibility(View.VISIBLE);
                    } else {
                        holder2.view_bottom.setVisibility(View.GONE);
                    }
                } else {
                    holder2.view_bottom.setVisibility(View.GONE);
                }

                // The image loads asynchronously through the shared loader into this possibly
                // recycled ImageView.
                MyApplication.imageLoader.displayImage(mList.get(position).img, holder2.iv_img);
                holder2.tv_name.setText(mList.get(position).name);
                holder2.tv_tab.setText(mList.get(position).tag);
                holder2.tv_count.setText(mList.get(position).applyCount);
                holder2.tv_yue.setText(mList.get(position).monthRate);
                // A new listener is set on every bind so a recycled view opens the row it now
                // shows. The listener reads mList.get(position) at tap time.
                holder2.rl_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no customer in GloData, the login screen opens and none of the
                        // row's data is passed.
                        if (GloData.getCustomerDTO() == null) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("name", mList.get(position).name);
                            intent.putExtra("url", mList.get(position).url);
                            intent.putExtra("id", mList.get(position).id);
                            // Appending "" sends flag as a String extra.
                            intent.putExtra("flag", mList.get(position).flag + "");
                            intent.putExtra("fromCategoryId", mList.get(position).currentCategoryId);
                            intent.putExtra("fromTagId", mList.get(position).currentTagId);
                            // A fixed page name tells WebViewActivity which list the tap came
                            // from.
                            intent.putExtra("fromPageName","信用卡");
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case XYK:
                // Binds like type 1 but without the monthly rate; the divider is set after the
                // listener.
                MyApplication.imageLoader.displayImage(mList.get(position).img, holder3.iv_img);
                holder3.tv_name.setText(mList.get(position).name);
                holder3.tv_tab.setText(mList.get(position).tag);
                holder3.tv_count.setText(mList.get(position).applyCount);

                holder3.rl_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GloData.getCustomerDTO() == null) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("name", mList.get(position).name);
                            intent.putExtra("url", mList.get(position).url);
                            intent.putExtra("id", mList.get(position).id);
                            intent.putExtra("flag", mList.get(position).flag + "");
                            intent.putExtra("fromCategoryId", mList.get(position).currentCategoryId);
                            intent.putExtra("fromTagId", mList.get(position).currentTagId);
                            intent.putExtra("fromPageName","信用卡");
                            context.startActivity(intent);
                        }
                    }
                });
                //当当前不是list末尾的时候 且下一条是title 显示分割bottomile
                if (position != mList.size() - 1) {
                    if (mList.get(position + 1) != null && mList.get(position + 1).type == ITEM_TITLE) {
                        holder3.view_bottom.setVisibility(View.VISIBLE);
                    } else {
                        holder3.view_bottom.setVisibility(View.GONE);
                    }
                } else {
                    holder3.view_bottom.setVisibility(View.GONE);
                }
                break;


        }
        return convertView;
    }

    /**
     * Title rows need only their text view.
     */
    class Holder1 {
        TextView play_title;
    }

    class Holder2 {
        RelativeLayout rl_all;
        LinearLayout ll_all;
        ImageView iv_img;
        TextView tv_name;
        View line;
        TextView tv_tab;
        TextView tv_count;
        TextView tv_yue;
        View view_bottom;
    }

    public class Holder3 {
        LinearLayout rl_all;
        ImageView iv_img;
        TextView tv_name;
        TextView tv_tab;
        TextView tv_count;
        View view_bottom;
    }

}
