/*
 * Adds no members to KeyValueStorage and serves only as a distinct type for encrypted
 * implementations.
 */
package com.evrinor.utils.storage

interface EncryptedKeyValueStorage : KeyValueStorage
