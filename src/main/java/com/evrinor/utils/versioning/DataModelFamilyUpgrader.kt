package com.evrinor.utils.versioning

import kotlin.reflect.KType

/**
 * Version data class upgrader interface.
 * It provides the conversion code from given version to the latest version, as well as information about the KType of each version
 * for serialization/deserialization purposes
 *
 * @param LatestVersion Version you are currently working with
 */
@Deprecated("Use versioned serializer where possible")
interface DataModelFamilyUpgrader<DataModelFamily : DataModelMarker, LatestVersion : VersionedData<DataModelFamily>> {

    fun upgrade(oldInstance: VersionedData<DataModelFamily>): LatestVersion

    val versionToKTypeMap: Map<UInt, NullableAndNonNullableHolder>
    val kTypeToVersionMap: Map<NullableAndNonNullableHolder, UInt>

    /**
     * Throws when the version has no registered type pair, rather than returning null.
     */
    fun getKTypeForVersion(version: UInt, nullable: Boolean): KType {
        val nullableAndNonNullableHolder =
            versionToKTypeMap[version] ?: throw RuntimeException("No kType for $version in $this")
        return if (nullable) {
            nullableAndNonNullableHolder.nullable
        } else {
            nullableAndNonNullableHolder.nonNullable
        }
    }

    /**
     * single throws if no pair or more than one pair contains the KType, so each type must belong
     * to exactly one version.
     */
    fun getVersionForKType(kType: KType): UInt {
        val holderWithKType = kTypeToVersionMap.keys.single {
            it.nullable == kType || it.nonNullable == kType
        }
        // A holder found among the keys always has an entry, so this throw is reached only if the
        // map changes between the two lookups.
        return kTypeToVersionMap[holderWithKType] ?: throw RuntimeException("No version for $kType in $this")
    }
}
