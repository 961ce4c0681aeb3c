/*
 * Keeps every stored value, typed or string, unencrypted in one map keyed by string. The
 * serializer and type arguments are ignored. A missing key throws
 * ValueNotPresentInStorageException, while a stored null is returned as null.
 */
package com.evrinor.common.client.components

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.ValueNotPresentInStorageException
import com.evrinor.utils.versioning.DataModelMarker
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KType

class FakeEncryptorPersistor : EncryptionPersistor() {

    val centralMap = mutableMapOf<String, Any?>()
    override fun <DataFamilyType : DataModelMarker, Type : DataFamilyType> storeValue(
        key: String,
        value: Type?,
        serializer: KSerializer<Type?>,
        dataFamilyKType: KType,
        kClass: KClass<DataFamilyType>
    ) {
        // A null value still creates the key, so a later read returns null instead of throwing.
        centralMap[key] = value
    }

    override fun <DataFamilyType : DataModelMarker, Type : DataFamilyType> getValue(
        key: String,
        serializer: KSerializer<Type?>,
        dataFamilyKType: KType,
        kClass: KClass<DataFamilyType>
    ): Type? {
        // containsKey tells a stored null apart from an absent key.
        if (centralMap.containsKey(key)) {
            // This might be problematic, in multiplatform we can't do a proper check here, Type reified would help here
            return centralMap[key] as Type
        } else {
            throw ValueNotPresentInStorageException()
        }
    }

    override fun storeStringValue(key: String, value: String?) {
        centralMap[key] = value
    }

    override fun getStringValue(key: String): String {
        if (centralMap.containsKey(key)) {
            // The return type is non-null, so a stored null or a non-String value makes this cast
            // throw.
            return centralMap[key] as String
        } else {
            throw ValueNotPresentInStorageException()
        }
    }

    override fun clearAllData() {
        centralMap.clear()
    }

    /**
     * Empty because the data lives only in the map.
     */
    override fun syncToStorageImmediately(forceSync: Boolean) {
    }
}
