/*
 * Keeps one process-wide map from a model family's KType to that family's upgrader. The map is
 * filled by registerUpgrader and read by the lookup methods. A family must be registered before
 * any lookup for it, because every lookup uses !! and throws NullPointerException on a missing
 * key.
 */
package com.evrinor.utils.versioning

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Singleton registry of Upgraders for model family
 *
 * Deprecated, use versioned serializer where possible.
 */
@Deprecated("Use versioned serializer where possible")
public object UpgraderRegistry {

    /**
     * A second registration under the same KType replaces the first upgrader.
     */
    private val upgraderMap: MutableMap<KType, DataModelFamilyUpgrader<*, *>> = mutableMapOf()

    /**
     * Returns the live map, not a copy. The public inline getUpgrader overloads call this because
     * inline public functions cannot read the private field.
     */
    public fun getUpgraderMap(): MutableMap<KType, DataModelFamilyUpgrader<*, *>> {
        return upgraderMap
    }

    public fun <DataFamily: DataModelMarker> registerUpgrader(kType: KType, upgrader: DataModelFamilyUpgrader<out DataFamily, out VersionedData<out DataFamily>>) {
        println("Registering $kType")
        upgraderMap.put(kType, upgrader as DataModelFamilyUpgrader<*, *>)
    }

    /**
     * Asks the family's upgrader which version number belongs to the given data KType.
     */
    public fun getVersionForKType(dataFamilyKType: KType, dataKType: KType): UInt {
        val upgrader = upgraderMap.get(dataFamilyKType)!!
        return upgrader.getVersionForKType(dataKType)
    }

    /**
     * The versioned argument is never read; it only lets the compiler infer DataFamily.
     */
    public inline fun <reified DataFamily: DataModelMarker, reified ExpectedUpgrader: DataModelFamilyUpgrader<out DataFamily, out VersionedData<out DataFamily>>> getUpgrader(versioned: VersionedData<DataFamily>): ExpectedUpgrader {
        val dataFamilyKType = typeOf<DataFamily>()
        val upgrader = getUpgraderMap().get(dataFamilyKType)!!
        return upgrader as ExpectedUpgrader
    }

    public inline fun <reified DataFamily: DataModelMarker, reified ExpectedUpgrader: DataModelFamilyUpgrader<out DataFamily, out VersionedData<out DataFamily>>> getUpgrader(): ExpectedUpgrader {
        val dataFamilyKType = typeOf<DataFamily>()
        val upgrader = getUpgraderMap().get(dataFamilyKType)!!
        return upgrader as ExpectedUpgrader
    }

    /**
     * With non-reified type parameters this cast is unchecked, so a wrong ExpectedUpgrader fails
     * only where the result is later used.
     */
    public fun <DataFamily: DataModelMarker, ExpectedUpgrader: DataModelFamilyUpgrader<out DataFamily, out VersionedData<out DataFamily>>> getUpgrader(dataFamilyKType: KType): ExpectedUpgrader {
        val upgrader = upgraderMap.get(dataFamilyKType)!!
        return upgrader as ExpectedUpgrader
    }
}
