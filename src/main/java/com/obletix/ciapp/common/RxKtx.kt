package com.obletix.ciapp.common

import autodispose2.ScopeProvider
import autodispose2.autoDispose
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Work on the io scheduler, results on the main thread. */
fun <T : Any> Flowable<T>.applySchedulers(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.applySchedulers(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.applySchedulers(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Delivered on the main thread until [scope] ends (for a controller: the end of the state it subscribed in). */
fun <T : Any> Flowable<T>.subscribeWithScope(scope: ScopeProvider, onNext: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).autoDispose(scope).subscribe { onNext(it) }

fun <T : Any> Observable<T>.subscribeWithScope(scope: ScopeProvider, onNext: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).autoDispose(scope).subscribe { onNext(it) }

/** A screen's subscription: delivered on the main thread until [scope] ends; [name] only labels it. */
fun <T : Any> Flowable<T>.subscribe(scope: ScopeProvider, name: String? = null, onNext: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribeWithScope(scope, onNext)
