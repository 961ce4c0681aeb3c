/*
 * Supplies property delegates for HashedData values. When Kotlin binds a `by` property to this
 * provider, provideDelegate builds an EncryptedWhenStored from the stored persistor, the
 * initial-value factory, the optional custom serialization and the explicit serializer. The owner
 * and the property come from each binding site, so every delegated property gets its own delegate
 * instance.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptedWhenStored
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.crypto.ppe.hash.HashedData

import io.ktor.util.reflect.typeInfo

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

import kotlinx.serialization.KSerializer

internal class HashedDataPersistedDelegateProvider<T, D>(
    private val persistor: EncryptionPersistor,
    private val initialValue: () -> HashedData,
    private val customSerialization: CustomPersistorSerializerAndDeserializer<HashedData>?,
    private val specificSerializer: KSerializer<HashedData>
) : PropertyDelegateProvider<Any?, EncryptedWhenStored<HashedData, HashedData>> {
    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): EncryptedWhenStored<HashedData, HashedData> {
        // HashedData is used for both type arguments, so both typeInfo values passed here name the
        // same type.
        return EncryptedWhenStored<HashedData, HashedData>(
            persistor,
            initialValue,
            typeInfo<HashedData>(),
            typeInfo<HashedData>(),
            thisRef,
            property,
            customSerialization,
            specificSerializer = specificSerializer
        )
    }
}
