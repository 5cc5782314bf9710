/*
 * Answers one question: whether a connected network is currently available.
 */
package com.obletix.ciapp.common.network

interface NetworkChecker {
    fun isConnected(): Boolean
}
