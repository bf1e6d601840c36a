/*
 * Shared publish/subscribe hub: post hands any object to all current subscribers, which filter it
 * by class, and nothing posted earlier is replayed to later subscribers.
 */
package com.torlador.app.event

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject
import rx.subjects.Subject

class RxBus {
    private val bus: Subject<Any, Any>

    companion object {
        fun getDefault(): RxBus {
                // Double-checked locking, where the volatile field makes the single instance
                // visible across threads.
                if (defaultInstance == null) {
                    synchronized(RxBus::class.java) {
                        if (defaultInstance == null) {
                            defaultInstance = RxBus()
                        }
                    }
                }
                return defaultInstance!!
            }
        @Volatile
        private var defaultInstance: RxBus? = null
    }

    fun post(o: Any): RxBus {
        bus.onNext(o)
        return this
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        return bus.ofType(eventType)
    }

    init {
        // Serializing lets several threads call post without overlapping onNext calls.
        bus = SerializedSubject(PublishSubject.create<Any>())
    }
}
