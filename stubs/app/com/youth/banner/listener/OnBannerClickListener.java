// Stand-in for the banner library's click listener, as the app uses it.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** position is 1-based: the first image is 1. */
    void OnBannerClick(int position);
}
