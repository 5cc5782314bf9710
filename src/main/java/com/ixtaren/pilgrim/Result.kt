/*
 * Holds an outcome as an Ok or Err subclass; every accessor tests the variant with isOk or isErr
 * and then casts, so callers never pattern-match on the subclasses themselves.
 */
package com.ixtaren.pilgrim

/**
 * Holds either an [Ok] value of type [T] or an [Err] value of type [E].
 */
internal sealed class Result<T, E> {

    class Ok<T, E>(val value: T) : Result<T, E>()

    class Err<T, E>(val value: E) : Result<T, E>()

    val isOk: Boolean
        get() = this is Ok

    val isErr: Boolean
        get() = this is Err

    val result: T
        get() {
            // On an Err this throws NullPointerException, so check isOk first or use getOrElse,
            // getOrThrow or getOrNull.
            return if (isOk) (this as Ok<T, E>).value!! else throw NullPointerException("Check Result.isOk() before calling this method!")
        }

    val err: E?
        get() = if (isErr) (this as Err<T, E>).value else null

    fun getOrElse(defaultValue: T): T {
        return if (isOk) (this as Ok<T, E>).value else defaultValue
    }

    fun getOrThrow(toThrow: RuntimeException): T {
        return if (isOk) (this as Ok<T, E>).value else throw toThrow
    }

    fun getOrNull(): T? {
        return if (isOk) (this as Ok<T, E>).value else null
    }
}
