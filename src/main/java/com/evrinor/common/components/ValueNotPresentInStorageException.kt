/*
 * Signals a missing storage entry; EncryptedWhenStored catches it to store initial values.
 */
package com.evrinor.common.components

class ValueNotPresentInStorageException: RuntimeException()
