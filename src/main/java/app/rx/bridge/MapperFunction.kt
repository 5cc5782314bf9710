package app.rx.bridge

import io.reactivex.rxjava3.functions.Function

/**
 * [Function] that delegates to the Kotlin [mapper].
 *
 * @property mapper mapping function.
 */
class MapperFunction<T : Any, R : Any>(private val mapper: (T) -> R) : Function<T, R>
{
    /**
     * Lets a Kotlin lambda be passed where RxJava expects its own Function type.
     */
    override fun apply(value: T): R
    {
        return mapper.invoke(value)
    }
}
