package app.migration

import app.result.Resource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Доволі зрозумілий [Function], що дозволяє зімплементувати приведенню
 * станів завдань до станів потоків.
 */
object TaskStateMapper : Function<Resource, Observable<Unit>>
{
    /**
     * Номінальне перетворення станів.
     */
    override fun apply(value: Resource): Observable<Unit> = when (value) {
        is Resource.Loading -> Observable.empty()
        is Resource.Success -> Observable.just(Unit)
        is Resource.Error   -> Observable.error(value.throwable)
    }
}
