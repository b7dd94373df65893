/*
 * A small push-based stream in which producers call onNext to hand values to every registered
 * subscriber, and onSubscribe runs once for each new subscription. map and subscribeOn each build
 * a new Observable whose subscribers subscribe to this one and forward values after transforming
 * or rescheduling them. Errors reach a downstream subscriber only if it implements ErrorListener.
 * When a derived Observable loses its last subscriber, it clears its upstream.
 */
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onUnsubscribe: (() -> Unit)?
) {

    /**
     * A copy-on-write list lets onNext and onError iterate while other threads add or remove
     * subscribers.
     */
    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()
    /**
     * This can be set only once, through setScheduler, and map and subscribeOn copy it onto the
     * Observables they create.
     */
    private var scheduler: Scheduler? = null

    /**
     * A subscriber already in the list is not added again, but onSubscribe still runs for it. Any
     * Exception thrown by onSubscribe goes to every current subscriber through onError, not only
     * to this one.
     */
    private fun subscribeInternal(subscriber: Subscriber<T>): Subscription {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber)
        }
        try {
            onSubscribe.call(subscriber)
        } catch (e: Exception) {
            onError(e)
        }
        return object : Subscription {

            private var unsubscribed = false
            /**
             * Only this subscriber is removed. When the list ends up empty, onUnsubscribe runs,
             * and for a derived Observable that clears the upstream.
             */
            override fun unsubscribe() {
                synchronized(subscribers) {
                    subscribers.remove(subscriber)
                }
                if (subscribers.isEmpty()) {
                    onUnsubscribe?.invoke()
                }
            }
        }
    }

    private fun setScheduler(scheduler: Scheduler): Observable<T> {
        // A second call throws IllegalArgumentException, so a scheduler cannot be replaced once it
        // is set.
        if (this.scheduler != null) throw  IllegalArgumentException("you already had set target scheduler for subscriber!!")
        this.scheduler = scheduler
        // Each upstream value is delivered through a worker of the stored scheduler rather than on
        // the thread that produced it.
        return Observable.create(OnSubscribe { subscriber ->
            subscribe({
                this.scheduler!!.getWorker().schedule(Runnable {
                    emit(subscriber, it)
                })
            }, {
                if (subscriber is ErrorListener) {
                    subscriber.onError(it)
                }
            })
        }, {
            clear()
        })
    }

    fun subscribeOn(scheduler: Scheduler):Observable<T> {

        // The new Observable subscribes upstream on the calling thread and delivers each value
        // through a worker of scheduler.
        val o = Observable.create(OnSubscribe<T> { subscriber ->
            this.subscribe(
                {
                    scheduler.getWorker().schedule {
                        emit(subscriber, it)
                    }
                },
                {
                    if (subscriber is ErrorListener) {
                        subscriber.onError(it)
                    }
                }
            )
        }, {
            clear()
        })
        // This gives o the same scheduler as this Observable, so Observables derived from o carry
        // it too.
        this.scheduler?.let {
            o.setScheduler(it)
        }
        return o
    }

    fun <R> map(transformer: (T) -> R): Observable<R> {
        // Each subscriber of the result subscribes to this Observable, and every value passes
        // through transformer. A null result is dropped by emit.
        val o = Observable.create(OnSubscribe { subscriber: Subscriber<R> ->
            this.subscribe({
                emit(subscriber, transformer.invoke(it))
            }, {
                if (subscriber is ErrorListener) {
                    subscriber.onError(it)
                }
            })
        }, {
            // clear() here belongs to this upstream Observable, so emptying the derived one also
            // empties this one and runs its onUnsubscribe.
            clear()
        })

        this.scheduler?.let {
            o.setScheduler(it)
        }
        return o
    }

    /**
     * This runs onUnsubscribe even when the list was already empty, so calling it twice runs the
     * callback twice.
     */
    fun clear() {
        subscribers.clear()
        onUnsubscribe?.invoke()
    }

    fun onError(e: Throwable) {
        subscribers.forEach {
            it.onError(e)
        }
    }

    /**
     * The return value is false when nobody is subscribed, for example after clear(), which tells
     * the caller the value reached no one.
     */
    fun onNext(result: Any): Boolean {
        subscribers.forEach {
            emit(it, result)
        }

        return subscribers.isNotEmpty()
    }

    fun subscribeWithNext(subscriber: (T) -> Unit): Subscription {
        return subscribeInternal(SafeSubscriber(subscriber, null))
    }

    fun subscribe(subscriber: (T) -> Unit, onError: ((Throwable) -> Unit)?): Subscription {
        return subscribeInternal(SafeSubscriber(subscriber, onError))
    }
    companion object Creator {

        fun <T> create(onSubscribe: OnSubscribe<T>, onUnsubscribe: (() -> Unit)?): Observable<T> {
            return Observable(onSubscribe, onUnsubscribe)
        }

        /**
         * Null values are skipped silently, and any other value is cast to T without a check at
         * this point.
         */
        private fun <T : Any?> emit(subscriber: Subscriber<T>?, value: Any?) {
            if (value != null)
                subscriber?.invoke(value as T)
        }
    }
}
