/*
 * Process-wide event bus: send pushes an event to current subscribers, and toObservable hands each
 * subscriber only the events of a requested class.
 */
package com.torlador.app.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Event bus on RxJava 2 (the RxJava 1 one is event.RxBus): serialized, no replay. */
public class RxB {
    private static volatile RxB defaultInstance;

    /**
     * toSerialized lets send be called from several threads; PublishSubject gives a subscriber
     * only the events sent after it subscribed.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxB getDefault() {
        if (defaultInstance == null) {
            synchronized (RxB.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxB();
                }
            }
        }
        return defaultInstance;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
