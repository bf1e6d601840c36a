/*
 * Shows the cart screen by putting a CartFragment into the R.id.cart container, and registers the
 * activity on the ActivityManager stack when it is created.
 */
package com.torlador.app.view.common;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.view.home.CartFragment;

public class CartActivity extends RxAppCompatActivity {

    private FragmentTransaction transaction;
    private CartFragment cartFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initFragmentCart();
        // Registration comes after the fragment is set up, so the pushed activity already has its
        // content.
        ActivityManager.getScreenManager().pushActivity(this);
    }

    /**
     * Looks for a fragment already in the container, as after recreation, and adds a new one with
     * a "data" argument only when none is found; either way it is shown.
     */
    private void initFragmentCart() {
        transaction = getSupportFragmentManager().beginTransaction();
        cartFragment = (CartFragment) getSupportFragmentManager().findFragmentById(R.id.cart);
        if (cartFragment == null) {
            cartFragment = new CartFragment();
            transaction.add(R.id.cart, cartFragment);
            Bundle args = new Bundle();
            args.putString("data", "a");
            cartFragment.setArguments(args);
        }
        transaction.show(cartFragment);

        // This form of commit does not throw if the activity state has already been saved.
        transaction.commitAllowingStateLoss();

    }
}
