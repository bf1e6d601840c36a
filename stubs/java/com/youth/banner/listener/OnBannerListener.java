/* Stand-in for youth Banner 1.x (com.youth.banner, not served by any registry): told the position of a tapped page. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
