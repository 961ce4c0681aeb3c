/*
 * Reads and writes a nullable value of one model family as a JSON object that holds a version
 * number and data. Writing always stamps latestVersion and stores the clone from
 * originalToCloneCreator. Reading chooses how to decode from the stored version. Older versions
 * are decoded with the version map and passed to the subclass's upgrade. The latest version is
 * decoded with the clone serializer and then toOriginal.
 */
package com.evrinor.utils.versioning

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Version applicable serializer for a given version of an object family.
 * Currently, only JSON format is supported.
 *
 * Serialized form is an object with the version number under "isVersion" and the latest version clone under "data".
 * Data without a version is treated as version 0.
 *
 * @param latestVersionCloneSerializer Serializer for latest version
 * @param latestVersion Version number that you want to serialize/deserialize
 * @param versionToSerializerMap Version mapping to serializers.
 *
 */
abstract class NullableVersionedSerializer<DataModelFamily : DataModelMarker, CurrentVersion : DataModelFamily>(
    descriptorName: String,
    val latestVersionCloneSerializer: KSerializer<out DataClassClone<CurrentVersion?>?>,
    val latestVersion: UInt,
    val versionToSerializerMap: Map<UInt, KSerializer<*>>,
    val originalToCloneCreator: (CurrentVersion?) -> DataClassClone<CurrentVersion?>?
) : KSerializer<CurrentVersion?> {

    /**
     * Element order matters, because serialize writes index 0 as the version and index 1 as the
     * data.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(descriptorName) {
        element<Long>("isVersion")
        element("data", latestVersionCloneSerializer.descriptor)
    }

    /**
     * Receives a decoded older-version instance, and its return value becomes the deserialized
     * result.
     */
    abstract fun upgrade(data: DataModelFamily): CurrentVersion

    override fun deserialize(decoder: Decoder): CurrentVersion? {
        if (decoder is JsonDecoder) {
            val jsonTree = decoder.decodeJsonElement()
            // A JSON null gives null without using any serializer.
            if (jsonTree is JsonNull) {
                return null
            } else {
                val result: CurrentVersion? = if (jsonTree.jsonObject.containsKey("isVersion")) {
                    val versionJsonElement = jsonTree.jsonObject["isVersion"]
                    if (versionJsonElement is JsonPrimitive) {
                        // This reads the primitive's text, so both 2 and "2" give version 2, while
                        // text like "-1" or "x" makes toUInt throw NumberFormatException.
                        val version = versionJsonElement.content.toUInt()
                        // With latestVersion 3 and map keys {0, 1, 2}, version 5 throws with {0,
                        // 1, 2}, and version 3 passes even when the map lacks it.
                        if (!versionToSerializerMap.containsKey(version) && latestVersion != version) {
                            throw VersionedSerializationException.UnsupportedVersionException(
                                version,
                                versionToSerializerMap.keys
                            )
                        }
                        // When the stored version equals latestVersion, the map is not used, even
                        // if it has that key.
                        if (version != latestVersion) {

                            // The check above ensures a map entry exists here, and a missing
                            // "data" field makes the !! throw.
                            val decodedUsingVersionSerializer =
                                decoder.json.decodeFromJsonElement(
                                    versionToSerializerMap[version]!!,
                                    jsonTree.jsonObject["data"]!!
                                ) as DataModelFamily
                            upgrade(decodedUsingVersionSerializer)

                        } else {
                            // If "data" decodes to a null clone, the result is null.
                            decoder.json.decodeFromJsonElement(
                                latestVersionCloneSerializer,
                                jsonTree.jsonObject["data"]!!
                            )?.toOriginal()
                        }
                    } else {
                        //TODO Work on exception naming
                        throw RuntimeException("Version was not json primitive")
                    }
                } else {
                    //Missing version, assume it's the first version ever
                    val decodedUsingVersionSerializer =
                        decoder.json.decodeFromJsonElement(
                            versionToSerializerMap[0.toUInt()]!!,
                            jsonTree
                        ) as DataModelFamily
                    // Without isVersion, the whole object rather than a "data" field is decoded
                    // with the version 0 serializer and then upgraded.
                    upgrade(decodedUsingVersionSerializer)
                }
                return result
            }
        } else {
            throw RuntimeException("Currently only JSON versioned serialization is supported")
        }
    }

    /**
     * A null value is still written as a versioned object, with its data taken from
     * originalToCloneCreator(null).
     */
    override fun serialize(encoder: Encoder, value: CurrentVersion?) {
        val encoder = encoder.beginStructure(descriptor)
        // Always writes latestVersion, whatever version the value was first read from.
        encoder.encodeLongElement(descriptor, 0, latestVersion.toLong())
        encoder.encodeSerializableElement(
            descriptor,
            1,
            @Suppress("UNCHECKED_CAST")
            (latestVersionCloneSerializer as KSerializer<DataClassClone<CurrentVersion?>?>),
            originalToCloneCreator(value)
        )
        encoder.endStructure(descriptor)

    }

}
