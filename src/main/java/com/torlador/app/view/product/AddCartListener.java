/*
 * One-method callback interface whose implementers receive the triggering View together with
 * shopid and num as strings.
 */
package com.torlador.app.view.product;

import android.view.View;

public interface AddCartListener {
    void addCart(View view, String shopid, String num);
}
