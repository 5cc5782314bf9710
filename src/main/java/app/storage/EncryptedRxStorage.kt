/*
 * Marker subtype of RxStorage that adds no members; EncryptedStorage implements it.
 */
package app.storage

interface EncryptedRxStorage : RxStorage
