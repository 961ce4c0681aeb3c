/*
 * Encodes and decodes any MementoFileItem as a two-element structure: a type string naming the
 * concrete class, then the value written with that class's own serializer. Serializing first
 * copies the item with its parent cleared, so the parent chain never enters the encoded form. It
 * then writes the chosen serializer's serial name as the type. Deserializing reads elements by
 * index and uses the type already read to pick the serializer for the value, so the type has to
 * arrive before the value.
 */
package com.evrinor.memento.common.model.files

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import kotlin.reflect.KClass
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class MementoFileItemSerializer(): KSerializer<MementoFileItem> {
    val logger: Logger = LoggerFactory.createLogger("MementoFileItemSerializer")

    lateinit var parent: MementoFolder
    val mementoFileSerializer = MementoFile.serializer()
    val mementoFolderSerializer = MementoFolder.serializer()
    val baseClass: KClass<MementoFileItem> = MementoFileItem::class

    /**
     * Element 0 is the type name and element 1 is the value. The value descriptor lists the file
     * and folder descriptors under their serial names, so a format can see both possible shapes.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("mementoFileItem") {
        element("type", String.serializer().descriptor)
        val valueDescriptor = buildSerialDescriptor("kotlinx.serialization.Sealed<${baseClass.simpleName}>", SerialKind.CONTEXTUAL) {
            val mementoFileDescriptor = mementoFileSerializer.descriptor
            val mementoFolderDescriptor = mementoFolderSerializer.descriptor
            element(mementoFileDescriptor.serialName, mementoFileDescriptor)
            element(mementoFolderDescriptor.serialName, mementoFolderDescriptor)
        }
        element("value", valueDescriptor)
    }

    /**
     * Only this constructor assigns parent, while the no-argument constructor leaves it
     * uninitialised, and reading a lateinit property in that state throws.
     */
    constructor(parent: MementoFolder) : this() {
        this.parent = parent
    }
    override fun deserialize(decoder: Decoder): MementoFileItem {
        return decoder.decodeStructure(descriptor) {
            var type: String? = null
            var ret: MementoFileItem? = null
            // Elements are taken in whatever order the decoder reports them until DECODE_DONE, and
            // a repeated element overwrites the earlier value.
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> type = decodeStringElement(descriptor, index)
                    1 -> {
                        // The type must already be set, otherwise requireNotNull throws
                        // IllegalArgumentException. Only these two literal class names are
                        // accepted, so the serial names written by serialize must match them
                        // exactly.
                        ret = when (requireNotNull(type) { "Item type was null in file item decoder"}) {
                            "com.evrinor.memento.common.model.files.MementoFile" -> {
                                decodeSerializableElement(
                                    descriptor,
                                    index,
                                    mementoFileSerializer
                                )
                            }
                            "com.evrinor.memento.common.model.files.MementoFolder" -> {
                                decodeSerializableElement(
                                    descriptor,
                                    index,
                                    mementoFolderSerializer
                                )
                            }
                            else -> throw RuntimeException("Unexpected type in file item decoder")
                        }
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> error("Unexpected index: $index")
                }
            }
            // If the input held no value element, ret is still null here and this throws.
            ret!!
        }
    }

    override fun serialize(encoder: Encoder, value: MementoFileItem) {
        // The parent reference is dropped from the encoded copy
        val refValue = when (value) {
            is MementoFile -> {
                value.copy(parent = null)
            }
            is MementoFolder -> {
                value.copy(parent = null)
            }
        }
        // The serializer is chosen from refValue's runtime class, which keeps the unchecked cast
        // to SerializationStrategy<Any> below in line with the value handed to it.
        val serializerToUse = when (refValue){
            is MementoFile -> mementoFileSerializer
            is MementoFolder -> mementoFolderSerializer
        }
        encoder.encodeStructure(descriptor) {
            // The type written is the serializer's serial name, which deserialize compares against
            // its two expected class names.
            encodeStringElement(descriptor, 0, serializerToUse.descriptor.serialName)
            encodeSerializableElement(descriptor, 1, serializerToUse as SerializationStrategy<Any>, refValue)
        }
    }
}
