/*
 * Builds a delegate provider for a nullable Device property. When a property is declared with
 * `by`, the provider receives the owning object and the property. It then creates one
 * EncryptedWhenStored bound to them, passing the persistor, the initial-value lambda, Ktor type
 * descriptors for Device and Device?, and the optional serialization overrides.
 */
package com.evrinor.common.client.components

import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptedWhenStored
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.model.crypto.Device
import io.ktor.util.reflect.typeInfoImpl
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer

/**
 * The opt-in covers KType.javaType, which the Kotlin standard library marks as experimental.
 */
@OptIn(ExperimentalStdlibApi::class)
inline fun <T: Any, reified D: Any> EncryptedDeviceProvider(
    persistor: EncryptionPersistor,
    noinline initialValue: () -> Device?,
    customSerialization : CustomPersistorSerializerAndDeserializer<Device>? = null,
    specificSerializer: KSerializer<Device?>? = null,
): PropertyDelegateProvider<Any?, EncryptedWhenStored<Device, Device?>> = PropertyDelegateProvider { thisRef: Any?, property: KProperty<*> ->
    EncryptedWhenStored<Device, Device?>(
        persistor,
        initialValue,
        typeInfoImpl(typeOf<Device>().javaType, Device::class, typeOf<Device>()),
        typeInfoImpl(typeOf<Device?>().javaType, Device::class, typeOf<Device?>()),
        thisRef,
        property,
        customSerialization,
        specificSerializer = specificSerializer
    )
}
