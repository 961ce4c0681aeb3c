/*
 * Supplies property delegates for RemoteStorageProviderMap values. When a `by` property binds to
 * this provider, provideDelegate builds an EncryptedWhenStored from the stored persistor, the
 * initial-value factory, the optional custom serialization and the explicit serializer. The owner
 * and the property come from the binding site, so each delegated property receives its own
 * delegate instance.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptedWhenStored
import com.evrinor.common.components.EncryptionPersistor

import io.ktor.util.reflect.typeInfo

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

import kotlinx.serialization.KSerializer

internal class RemoteStorageProviderMapPersistedDelegateProvider<T, D>(
    private val persistor: EncryptionPersistor,
    private val initialValue: () -> RemoteStorageProviderMap,
    private val customSerialization: CustomPersistorSerializerAndDeserializer<RemoteStorageProviderMap>?,
    private val specificSerializer: KSerializer<RemoteStorageProviderMap>
) : PropertyDelegateProvider<Any?, EncryptedWhenStored<RemoteStorageProviderMap, RemoteStorageProviderMap>> {
    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): EncryptedWhenStored<RemoteStorageProviderMap, RemoteStorageProviderMap> {
        // The map type fills both type arguments, so both typeInfo values describe
        // RemoteStorageProviderMap.
        return EncryptedWhenStored<RemoteStorageProviderMap, RemoteStorageProviderMap>(
            persistor,
            initialValue,
            typeInfo<RemoteStorageProviderMap>(),
            typeInfo<RemoteStorageProviderMap>(),
            thisRef,
            property,
            customSerialization,
            specificSerializer = specificSerializer
        )
    }
}
