package app.scoping.observer;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.Disposable;

import org.reactivestreams.Subscription;

/**
 * Joins FlowableSubscriber, Subscription and Disposable into one type; adds no members.
 */
public interface ScopedSubscriber<T> extends FlowableSubscriber<T>, Subscription, Disposable {
}
