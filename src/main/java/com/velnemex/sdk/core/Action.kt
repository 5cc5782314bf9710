/*
 * Single-method command contract: implementers do their work inside execute, which returns
 * nothing.
 */
package com.velnemex.sdk.core

interface Action {

    fun execute()
}
