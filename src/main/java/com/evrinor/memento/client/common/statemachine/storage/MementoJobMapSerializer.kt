/*
 * Serializer for the map of running jobs by operation id. Job objects can't be encoded, so the map
 * is always written empty and always read back empty.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.Job
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Running jobs live only in this process: they are written as an empty map and read back as one.
 */
object MementoJobMapSerializer : KSerializer<Map<UInt, Job>> {
    /**
     * Borrows a UInt-to-String map serializer only for its format, so the field keeps a map shape
     * in the encoded output.
     */
    private val emptyMapSerializer = MapSerializer(UInt.serializer(), String.serializer())

    override val descriptor: SerialDescriptor = emptyMapSerializer.descriptor

    override fun serialize(encoder: Encoder, value: Map<UInt, Job>) {
        encoder.encodeSerializableValue(emptyMapSerializer, emptyMap())
    }

    override fun deserialize(decoder: Decoder): Map<UInt, Job> {
        // The encoded map is still read so the decoder moves past it; any entries it holds are
        // dropped.
        decoder.decodeSerializableValue(emptyMapSerializer)
        return emptyMap()
    }
}
