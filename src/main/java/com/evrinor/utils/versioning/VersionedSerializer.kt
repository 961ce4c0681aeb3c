/*
 * Serializes a non-null type by delegating every call to an anonymous NullableVersionedSerializer
 * built from the same constructor arguments. Only null handling differs between the two.
 * Subclasses implement upgrade once, and the twin calls back into it whenever it decodes an older
 * version.
 */
package com.evrinor.utils.versioning

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Non-null twin of [NullableVersionedSerializer]: same serialized form ("isVersion" and "data"),
 * same upgrade of older versions, but a null value is neither written nor accepted.
 */
abstract class VersionedSerializer<DataModelFamily : DataModelMarker, CurrentVersion : DataModelFamily>(
    descriptorName: String,
    latestVersionCloneSerializer: KSerializer<out DataClassClone<CurrentVersion>>,
    latestVersion: UInt,
    versionToSerializerMap: Map<UInt, KSerializer<*>>,
    originalToCloneCreator: (CurrentVersion) -> DataClassClone<CurrentVersion>?
) : KSerializer<CurrentVersion> {

    /**
     * The twin's clone creator takes a nullable original, so the given creator is wrapped with
     * let; a null never reaches originalToCloneCreator.
     */
    private val nullableTwin = object : NullableVersionedSerializer<DataModelFamily, CurrentVersion>(
        descriptorName,
        latestVersionCloneSerializer,
        latestVersion,
        versionToSerializerMap,
        { original -> original?.let(originalToCloneCreator) }
    ) {
        override fun upgrade(data: DataModelFamily): CurrentVersion = this@VersionedSerializer.upgrade(data)
    }

    /**
     * Reusing the twin's descriptor keeps both serializers identical on the wire.
     */
    override val descriptor: SerialDescriptor = nullableTwin.descriptor

    /**
     * Lifts an older decoded version of the family to the current version.
     */
    abstract fun upgrade(data: DataModelFamily): CurrentVersion

    override fun deserialize(decoder: Decoder): CurrentVersion {
        return nullableTwin.deserialize(decoder) ?: throw SerializationException("Versioned data was null")
    }

    override fun serialize(encoder: Encoder, value: CurrentVersion) {
        nullableTwin.serialize(encoder, value)
    }
}
