/*
 * Holds a signature's raw bytes, serialized through UByteArraySerializer so they round-trip as an
 * unsigned byte array.
 */
package com.evrinor.crypto.ppe.signatures

import com.evrinor.crypto.ppe.utils.BackedByUByteArrayWithEqualsAndOverride
import com.evrinor.utils.serialization.UByteArraySerializer

import kotlin.UByteArray

import kotlinx.serialization.Serializable

@Serializable
data class DetachedSignature(@Serializable(with = UByteArraySerializer::class) override val data: UByteArray) :
    BackedByUByteArrayWithEqualsAndOverride() {
    /**
     * Replaces the generated data-class text with the output of partialBase64String.
     */
    override fun toString(): String = data.partialBase64String()
}
