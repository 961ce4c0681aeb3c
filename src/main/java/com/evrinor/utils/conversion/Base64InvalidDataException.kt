package com.evrinor.utils.conversion

/**
 * Thrown when text that should hold base64 data does not decode.
 */
class Base64InvalidDataException(message: String) : RuntimeException(message)
