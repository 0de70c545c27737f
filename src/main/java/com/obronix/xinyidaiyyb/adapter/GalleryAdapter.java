/*
 * Shows a horizontal strip of search-tag thumbnails in a RecyclerView. The selected tag is drawn
 * without the grey filter and every other tag is drawn with it. setList swaps in the tags and
 * redraws the strip. onBindViewHolder sets each item's margins, loads the tag image through the
 * shared MyApplication.imageLoader, and applies the filter through showSelection once loading
 * ends. A tap clears isSelect on every tag, marks the tapped one, redraws all items and asks
 * SearchFragment.searchFragment to load data for that tag's id, so selection state lives in the
 * SearchTag objects themselves.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.SearchTag;
import com.obronix.xinyidaiyyb.fragment.SearchFragment;
import com.obronix.xinyidaiyyb.widget.ThumbnailView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 *标签切换适配器
 **/
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{

    /**
     * Starts empty so getItemCount returns 0 before setList is called.
     */
    private List<SearchTag> list = new ArrayList<>();

    /**
     * Keeps the caller's list object, so the click handler's isSelect changes land in the caller's
     * tags. A null list is not accepted, because getItemCount calls size on it.
     */
    public void setList(List<SearchTag> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private LayoutInflater mInflater;

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        ThumbnailView rl_bg;

        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public GalleryAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the item view itself. The parent is
        // still given so the layout's root params are resolved against it.
        View view = mInflater.inflate(R.layout.item_recycler, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        // The thumbnail is looked up once per holder and reused on every later bind of that
        // holder.
        viewHolder.rl_bg = (ThumbnailView) view.findViewById(R.id.rl_bg);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i){

        // The cast requires rl_bg's parent in item_recycler to be a LinearLayout; any other parent
        // would throw ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.rl_bg.getLayoutParams();
        // Only position 0 gets a 50px left inset; every item keeps a 16px right gap. The else
        // branch must reset the left margin to 0, because holders are recycled and a holder that
        // once showed position 0 would keep its 50px inset.
        if (i == 0) {
            layoutParams.setMargins(50, 0 , 16, 0);
        }else {
            layoutParams.setMargins(0, 0 , 16, 0);
        }
        // Setting the params again applies the changed margins and requests a new layout.
        viewHolder.rl_bg.setLayoutParams(layoutParams);

        // Final so the loading listeners and the click handler below capture the tag bound at this
        // moment.
        final SearchTag searchTag = list.get(i);
        //选中的标签去掉滤镜,其余加滤镜
        if (searchTag.isSelect) {
            // The filter follows the tag's selection at the time loading completes, fails or is
            // cancelled, so a load from before a tap, or one that the loader cancels, still leaves
            // the right filter.
            MyApplication.imageLoader.displayImage(searchTag.img, viewHolder.rl_bg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showSelection(viewHolder.rl_bg, searchTag);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showSelection(viewHolder.rl_bg, searchTag);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    showSelection(viewHolder.rl_bg, searchTag);
                }
            });

        } else {
            MyApplication.imageLoader.displayImage(searchTag.img, viewHolder.rl_bg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showSelection(viewHolder.rl_bg, searchTag);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showSelection(viewHolder.rl_bg, searchTag);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    showSelection(viewHolder.rl_bg, searchTag);
                }
            });

        }
        //点击事件
        viewHolder.rl_bg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing every tag first leaves at most one selected. For example, with A
                // selected and B and C not, tapping C leaves only C selected.
                for (SearchTag searchTag : list) {
                    searchTag.isSelect = false;
                }
                searchTag.isSelect = true;
                // Redraws every item, so each bind reloads its image and reapplies the filter for
                // the new selection.
                notifyDataSetChanged();
                // Depends on the static SearchFragment.searchFragment being set when the tap
                // happens.
                SearchFragment.searchFragment.loadData(searchTag.id);
            }
        });
    }

    /** The tag's current selection: no filter when selected, the grey filter otherwise. */
    private static void showSelection(ThumbnailView view, SearchTag searchTag) {
        if (searchTag.isSelect) {
            view.removeFilter();
        } else {
            view.setFilter();
        }
    }

}
