/*
 * Wraps another serializer, reuses its descriptor, and prints a marker line on each encode or
 * decode. Decoding reads the input into a JsonElement, passes it to the exposeTree hook, then
 * decodes that tree with the inner serializer and the decoder's Json settings.
 */
package com.evrinor.utils.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement

abstract class DebugWrapperSerializer<WrappedSerializer>(val innerSerializer: KSerializer<WrappedSerializer>) : KSerializer<WrappedSerializer> {
    override val descriptor: SerialDescriptor = innerSerializer.descriptor

    /**
     * Does nothing by default; subclasses override it to see the raw tree before it is decoded.
     */
    open fun exposeTree(tree: JsonElement) {}

    override fun deserialize(decoder: Decoder): WrappedSerializer {
        val innerDescriptorName = innerSerializer.descriptor.serialName
        println("DBRKPT: $innerDescriptorName")
        if(decoder is JsonDecoder) {
            val tree = decoder.decodeJsonElement()
            exposeTree(tree)
            try {
                return decoder.json.decodeFromJsonElement(innerSerializer, tree)
            } catch (e: Exception) {
                throw e
            }
        } else {
            throw RuntimeException("Not a json decoder")
        }
    }

    override fun serialize(encoder: Encoder, value: WrappedSerializer) {
        println("SBRKPT")
        innerSerializer.serialize(encoder, value)
    }
}
