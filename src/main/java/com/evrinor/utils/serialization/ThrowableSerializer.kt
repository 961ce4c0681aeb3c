/*
 * Serializes any Throwable by converting it to a ThrowableTransfer holding its message and a
 * recursively converted cause, then encoding that through a nullable transfer serializer; decoding
 * reverses this with toThrowable.
 */
package com.evrinor.utils.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ThrowableSerializer : KSerializer<Throwable> {
    private val transferSerializer: KSerializer<ThrowableTransfer?> = ThrowableTransfer.serializer().nullable
    override val descriptor: SerialDescriptor = SerialDescriptor("throwableTransfer", transferSerializer.descriptor)

    override fun serialize(encoder: Encoder, value: Throwable) {
        encoder.encodeSerializableValue(transferSerializer, value.toTransfer())
    }

    override fun deserialize(decoder: Decoder): Throwable {
        // A null value in the input makes the !! throw NullPointerException.
        return decoder.decodeNullableSerializableValue(transferSerializer)!!.toThrowable()
    }
}
