/*
 * Connects a nullable UniversalKeySet property to EncryptedWhenStored through Kotlin's
 * provideDelegate mechanism. Each property declared with this provider gets its own delegate, tied
 * to its owner and metadata.
 */
package com.evrinor.common.client.components

import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptedWhenStored
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.model.crypto.UniversalKeySet
import io.ktor.util.reflect.typeInfoImpl
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer

/**
 * typeOf yields KType values for UniversalKeySet and UniversalKeySet?, and javaType turns each
 * into the java.lang.reflect.Type that Ktor's typeInfoImpl takes as its first argument, alongside
 * the KClass.
 */
@OptIn(ExperimentalStdlibApi::class)
inline fun <T: Any, reified D: Any> EncryptedUniversalKeySetProvider(
    persistor: EncryptionPersistor,
    noinline initialValue: () -> UniversalKeySet?,
    customSerialization : CustomPersistorSerializerAndDeserializer<UniversalKeySet>? = null,
    specificSerializer: KSerializer<UniversalKeySet?>? = null,
): PropertyDelegateProvider<Any?, EncryptedWhenStored<UniversalKeySet, UniversalKeySet?>> = PropertyDelegateProvider { thisRef: Any?, property: KProperty<*> ->
    EncryptedWhenStored<UniversalKeySet, UniversalKeySet?>(
        persistor,
        initialValue,
        typeInfoImpl(typeOf<UniversalKeySet>().javaType, UniversalKeySet::class, typeOf<UniversalKeySet>()),
        typeInfoImpl(typeOf<UniversalKeySet?>().javaType, UniversalKeySet::class, typeOf<UniversalKeySet?>()),
        thisRef,
        property,
        customSerialization,
        specificSerializer = specificSerializer
    )
}
