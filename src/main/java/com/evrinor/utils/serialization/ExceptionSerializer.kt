/*
 * Serializes an Exception by delegating to ThrowableSerializer, so only its message and cause
 * chain travel; decoding always rebuilds a plain Exception from that data, so the original
 * subclass is lost.
 */
package com.evrinor.utils.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializer(forClass = Exception::class)
object ExceptionSerializer : KSerializer<Exception> {
    /**
     * Renames the throwable descriptor to exceptionTransfer while keeping its structure.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("exceptionTransfer", ThrowableSerializer.descriptor)

    override fun serialize(encoder: Encoder, value: Exception) {
        encoder.encodeSerializableValue(ThrowableSerializer, value)
    }

    override fun deserialize(decoder: Decoder): Exception {
        val transfer = decoder.decodeSerializableValue(ThrowableSerializer)
        return Exception(transfer.message, transfer.cause)
    }
}
