package com.evrinor.memento.common.components

import java.io.IOException

/**
 * An I/O failure of the local storage, carrying the message of the original exception.
 */
class LocalStorageIOException(message: String) : IOException(message)
