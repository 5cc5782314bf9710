package app.rx.bridge

/**
 * Спрощений аналог емітерів RxJava.
 *
 * @param T тип елементів процедури.
 */
interface Sink<T>
{
    /**
     * Приймає наступний елемент процедури.
     */
    fun onNext(value: T)

    /**
     * Завершує процедуру емісії елементів.
     */
    fun onComplete()
}
