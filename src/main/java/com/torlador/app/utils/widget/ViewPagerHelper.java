/*
 * Passes a ViewPager's page changes on to a MagicIndicator through a page-change listener.
 */
package com.torlador.app.utils.widget;

import android.support.v4.view.ViewPager;

/** Connects a ViewPager's page events to a MagicIndicator. */
public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // The listener only reports later changes, so the indicator is moved to the pager's
        // current page right away.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
