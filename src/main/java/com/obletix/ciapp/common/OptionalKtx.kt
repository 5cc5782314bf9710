package com.obletix.ciapp.common

import app.resource.state.Optional
import io.reactivex.rxjava3.core.Observable

/**
 * The first element of each list, or Absent when the list is absent or empty.
 */
fun <T> Observable<Optional<List<T>>>.toSingleOptional(): Observable<Optional<T>> =
    map { Optional(it.value?.firstOrNull()) }
