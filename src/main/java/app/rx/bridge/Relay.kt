package app.rx.bridge

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.internal.operators.observable.ObservableWithLatestFrom
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Ретранслятор значень з [source] у внутрішній субжект.
 *
 * @param duration тривалість вікна в мілісекундах, у якому пропускається лише перше значення.
 */
class Relay<T : Any>(duration: Long = 200L)
{
    /**
     * Внутрішній субжект для ретрансляції значень.
     */
    private val subject = PublishSubject.create<T>()

    /**
     * Субжект джерела, в який можна передавати нові значення.
     */
    val source = PublishSubject.create<T>()

    /**
     * Пропускає у внутрішній субжект лише перше значення з [source]
     * у кожному вікні тривалістю duration мілісекунд.
     */
    init {
        // With the default 200 ms window, values sent to source at 0, 50 and 250 ms reach subject
        // at 0 and 250, and the one at 50 is dropped. Only onNext is relayed, so completion or an
        // error on source never reaches subject. Every operator below reads subject, so it always
        // sees the throttled values and never source directly.
        source.throttleFirst(duration, TimeUnit.MILLISECONDS).subscribe { subject.onNext(it) }
    }

    /** Sends [value] through the throttle window. */
    fun accept(value: T) = source.onNext(value)

    /** The throttled values. */
    fun toObservable(): Observable<T> = subject

    /**
     * Повертає внутрішній субжект.
     */
    fun getSubject() = subject

    /**
     * Перетворює кожну емісію у [ObservableSource] і емітить елементи з кожного з них.
     */
    fun <R : Any> flatMap(mapper: (T) -> ObservableSource<R>) =
            subject.flatMap(MapperFunction(mapper))

    /**
     * Перетворює наступні емісї, відповідно до вказаного завдавача перетворення.
     */
    fun <R : Any> map(mapper: (T) -> R) =
            subject.map { mapper(it) }

    /**
     * Визиває дію, необхідну для кожного елементу з потоку.
     */
    fun doOnNext(onNext: (T) -> Unit) =
            subject.doOnNext { onNext(it) }

    /**
     * Поєднує кожен елемент з останнім значенням з [other] у [Pair].
     */
    fun <U : Any> withLatestFrom(other: ObservableSource<U>): Observable<Pair<T, U>> =
            ObservableWithLatestFrom(subject, BiFunction<T, U, Pair<T, U>> { t1, t2 -> t1 to t2 }, other)

    /**
     * Конвертує у Flowable.
     */
    fun toFlowable(strategy: BackpressureStrategy) =
            subject.toFlowable(strategy)

    /**
     * Об'єднує з іншим [observable].
     */
    fun mergeWith(observable: Observable<T>) =
            Observable.merge(subject, observable)
}
