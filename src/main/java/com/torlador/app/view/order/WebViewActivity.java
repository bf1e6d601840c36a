package com.torlador.app.view.order;

import com.torlador.app.view.user.CardCommonWebViewActivity;

/**
 * Plain web page (agreements, about, invoice notes) for the "url" extra. The gift-card web page
 * already does exactly this (title from the page, close button, token and delivery site headers),
 * so this screen is that one under the name its callers use.
 */
public class WebViewActivity extends CardCommonWebViewActivity {
}
