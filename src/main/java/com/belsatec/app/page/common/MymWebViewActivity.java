package com.belsatec.app.page.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torlador.app.view.user.CardCommonWebViewActivity;

/**
 * One web page for the belsatec pages (logistics, after-sale and activity links, the legal page).
 * The app's web page screen already does this (title from the page, close button, token and delivery
 * site headers), so this is that screen, with the entry point the belsatec callers use.
 */
public class MymWebViewActivity extends CardCommonWebViewActivity {

    public static void open(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MymWebViewActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
