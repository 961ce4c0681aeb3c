/*
 * Declares the storage contract behind encrypted property delegates: get and store by key, either
 * as strings or through a serializer, plus a sync call and a full wipe. Subclasses supply the
 * storage itself. encryptedWhenPersisted turns a property into an EncryptedWhenStored backed by
 * this persistor, and the top-level overload does the same for code that holds a persistor from
 * outside.
 */
package com.evrinor.common.components

import com.evrinor.utils.versioning.DataModelMarker
import io.ktor.util.reflect.typeInfo
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

abstract class EncryptionPersistor {
    inline fun <reified DataFamily: DataModelMarker, reified Type: DataFamily?> encryptedWhenPersisted(
        noinline initialValue: () -> Type,
        customSerialization: CustomPersistorSerializerAndDeserializer<Type & Any>? = null,
        specificSerializer: KSerializer<Type>? = null
    ): PropertyDelegateProvider<Any?, EncryptedWhenStored<DataFamily, Type>> {
        // Runs once per delegated property when its owner initialises it, so the delegate's
        // constructor and first read happen then; reified types become TypeInfo so serializers can
        // be found at runtime.
        return PropertyDelegateProvider {
                thisRef, property ->
            EncryptedWhenStored(
                this,
                initialValue,
                typeInfo<DataFamily>(),
                typeInfo<Type>(),
                thisRef,
                property,
                customSerialization = customSerialization,
                specificSerializer = specificSerializer
            )
        }
    }
    abstract fun storeStringValue(key: String, value: String?)
    abstract fun getStringValue(key: String): String?
    abstract fun <DataFamilyType: DataModelMarker, Type: DataFamilyType> storeValue(key: String, value: Type?, serializer: KSerializer<Type?>, dataFamilyKType: KType, kClass: KClass<DataFamilyType>)
    /**
     * EncryptedWhenStored treats a thrown ValueNotPresentInStorageException as "no entry", so a
     * missing key has to be signalled that way; a null return reads as a stored null.
     */
    abstract fun <DataFamilyType: DataModelMarker, Type: DataFamilyType> getValue(key: String, serializer: KSerializer<Type?>, dataFamilyKType: KType, kClass: KClass<DataFamilyType>): Type?
    abstract fun syncToStorageImmediately(forceSync: Boolean = false)
    abstract fun clearAllData()
}

/**
 * The same delegate as [EncryptionPersistor.encryptedWhenPersisted], for callers that hold the
 * persistor rather than being one.
 */
inline fun <reified DataFamily: DataModelMarker, reified Type: DataFamily?> encryptedWhenPersisted(
    persistor: EncryptionPersistor,
    noinline initialValue: () -> Type,
    customSerialization: CustomPersistorSerializerAndDeserializer<Type & Any>? = null,
    specificSerializer: KSerializer<Type>? = null
): PropertyDelegateProvider<Any?, EncryptedWhenStored<DataFamily, Type>> =
    persistor.encryptedWhenPersisted(initialValue, customSerialization, specificSerializer)
