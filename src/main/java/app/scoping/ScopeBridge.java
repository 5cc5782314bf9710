/*
 * One type that is both a Flowable and an Observable converter, so one instance can convert either
 * stream.
 */
package app.scoping;

import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.ObservableConverter;

public interface ScopeBridge extends FlowableConverter, ObservableConverter {
}
