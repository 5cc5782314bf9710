/*
 * Extension helpers that send JSON reading, writing and error wrapping through one injected
 * ValueStore, shared by every call in this file.
 */
package com.obletix.ciapp.common.extensions

import data.store.ValueStore

private val jsonSerializer by lazyInject<ValueStore>()

fun <T> String.deserializeJson(cls: Class<T>): T? = jsonSerializer.read(this, cls)
fun <T> T.serializeJson(): String = jsonSerializer.keyOf(this)

fun <T> wrapThrowable(modelClass: Class<T>, throwable: Throwable, propertyNamePrefix: String) =
    jsonSerializer.wrapError(modelClass, throwable, propertyNamePrefix)
