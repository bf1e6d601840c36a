/*
 * Image banner view that adds nothing to ConvenientBanner; its two constructors let it be built in
 * code or inflated from layout XML.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.ConvenientBanner;

/** Home-page image banner (ConvenientBanner), placed from XML. */
public class MyBanner<T> extends ConvenientBanner<T> {
    public MyBanner(Context context) {
        super(context);
    }

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
