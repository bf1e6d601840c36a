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
        // This subscription is made in onCreate and ends at DESTROY, so a fragment that
        // gets its view back from the back stack keeps
        // receiving font size changes.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
        .compose(this.<ControllFontSizeEvent>bindUntilEvent(FragmentEvent.DESTROY))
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
