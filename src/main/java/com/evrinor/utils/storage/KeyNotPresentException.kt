/*
 * Unchecked exception whose message names the missing key, thrown by loadStringOrThrow.
 */
package com.evrinor.utils.storage

class KeyNotPresentException(key: String) : RuntimeException("Key not present in key value storage: $key")
