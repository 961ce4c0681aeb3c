/*
 * Creates an EncryptedWhenStored holding a nullable SymmetricAuthenticatedEncryptionKey for each
 * delegated property. The provider lambda runs when delegation is set up and captures thisRef and
 * the KProperty, so each delegate is tied to the owner and property it serves.
 */
package com.evrinor.common.client.components

import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptedWhenStored
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import io.ktor.util.reflect.typeInfoImpl
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer

/**
 * Both typeInfoImpl calls use the same KClass, SymmetricAuthenticatedEncryptionKey::class; only
 * the KType and its Java type change, the first being non-null and the second nullable.
 * customSerialization and specificSerializer default to null and are passed through unchanged,
 * with specificSerializer given by name.
 */
@OptIn(ExperimentalStdlibApi::class)
inline fun <T: Any, reified D: Any> EncryptedSymmetricKeyProvider(
    persistor: EncryptionPersistor,
    noinline initialValue: () -> SymmetricAuthenticatedEncryptionKey?,
    customSerialization : CustomPersistorSerializerAndDeserializer<SymmetricAuthenticatedEncryptionKey>? = null,
    specificSerializer: KSerializer<SymmetricAuthenticatedEncryptionKey?>? = null,
): PropertyDelegateProvider<Any?, EncryptedWhenStored<SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionKey?>> = PropertyDelegateProvider { thisRef: Any?, property: KProperty<*> ->
    EncryptedWhenStored<SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionKey?>(
        persistor,
        initialValue,
        typeInfoImpl(typeOf<SymmetricAuthenticatedEncryptionKey>().javaType, SymmetricAuthenticatedEncryptionKey::class, typeOf<SymmetricAuthenticatedEncryptionKey>()),
        typeInfoImpl(typeOf<SymmetricAuthenticatedEncryptionKey?>().javaType, SymmetricAuthenticatedEncryptionKey::class, typeOf<SymmetricAuthenticatedEncryptionKey?>()),
        thisRef,
        property,
        customSerialization,
        specificSerializer = specificSerializer
    )
}
