/*
 * Adds String encrypt and decrypt extensions that delegate to a lazily injected Encryptor.
 */
package com.obletix.ciapp.common.extensions

import app.crypto.Encryptor

private val encryptor: Encryptor by lazyInject()

fun String.encrypt(): String =
	encryptor.encrypt(this)

fun String.decrypt(): String =
	encryptor.decrypt(this)
