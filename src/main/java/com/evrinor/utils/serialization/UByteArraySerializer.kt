/*
 * Encodes unsigned byte arrays as URL-safe Base64 text through LibsodiumUtil, so they serialize as
 * ordinary strings, and deserialize reverses the conversion.
 */
package com.evrinor.utils.serialization

import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.kotlin.crypto.util.LibsodiumUtil
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalUnsignedTypes::class)
object UByteArraySerializer : KSerializer<UByteArray> {
    /**
     * Declared as a STRING primitive, so each format treats the value as a single text field.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("UByteArrayCustom", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: UByteArray) {
        encoder.encodeString(LibsodiumUtil.toBase64(value, Base64Variants.URLSAFE))
    }

    override fun deserialize(decoder: Decoder): UByteArray {
        // Uses the same URL-safe variant as serialize, so bytes written by serialize decode back
        // to the same array.
        return LibsodiumUtil.fromBase64(decoder.decodeString(), Base64Variants.URLSAFE)
    }
}
