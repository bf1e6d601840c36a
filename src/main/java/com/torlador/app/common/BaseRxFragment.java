package com.torlador.app.common;

import android.os.Bundle;

import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.RxFragment;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;

import rx.functions.Action1;

public abstract class BaseRxFragment extends RxFragment {
    /**
     * Stays 0 until the first font size event arrives.
     */
    public float dy=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This subscription ends at DESTROY_VIEW but is made only in onCreate. A fragment that
        // gets its view back from the back stack does not run onCreate again, so it stops
        // receiving font size changes.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
        .compose(this.<ControllFontSizeEvent>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<ControllFontSizeEvent>() {
                    @Override
                    public void call(ControllFontSizeEvent controllFontSizeEvent) {
                 dy=controllFontSizeEvent.getDy();
                    }
                });
    }
    public float notifyDy(){
        return dy;
    }
}
