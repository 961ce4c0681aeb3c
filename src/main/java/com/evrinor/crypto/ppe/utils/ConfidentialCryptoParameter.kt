/*
 * Base for secret crypto parameters that blocks the usual ways of exposing them. toString gives a
 * fixed label, and toBase64String and serializer throw RuntimeException.
 */
package com.evrinor.crypto.ppe.utils

/**
 * Marks confidential crypto material that should not be serialized.
 */
public abstract class ConfidentialCryptoParameter: CryptoParameter() {
    override fun toString(): String {
        return "ConfidentialCryptoParameter"
    }

    override fun toBase64String(): String {
        throw RuntimeException("Serializing confidential crypto parameters is not allowed using this method.")
    }

    fun serializer() {
        throw RuntimeException("Confidential crypto parameters are not allowed to be serialized")
    }
}
