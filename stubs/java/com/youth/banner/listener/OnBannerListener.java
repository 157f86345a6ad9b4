/* Stand-in for youth's banner click listener (com.youth.banner.listener), which no registry serves. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
