/*
 * Supplies a property delegate for a nullable SignatureKeyPair. Kotlin calls the returned provider
 * once, when the delegated property is set up. The provider builds an EncryptedWhenStored from the
 * persistor, the lazy initial value, the owner, the property metadata and two type descriptors
 * that differ only in nullability.
 */
package com.evrinor.common.client.components

import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptedWhenStored
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import io.ktor.util.reflect.typeInfoImpl
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer

/**
 * initialValue is marked noinline because it is stored inside the created delegate rather than run
 * in place, and an inlined lambda cannot be stored.
 */
@OptIn(ExperimentalStdlibApi::class)
inline fun <T: Any, reified D: Any> EncryptedSignatureKeyPairProvider(
    persistor: EncryptionPersistor,
    noinline initialValue: () -> SignatureKeyPair?,
    customSerialization : CustomPersistorSerializerAndDeserializer<SignatureKeyPair>? = null,
    specificSerializer: KSerializer<SignatureKeyPair?>? = null,
): PropertyDelegateProvider<Any?, EncryptedWhenStored<SignatureKeyPair, SignatureKeyPair?>> = PropertyDelegateProvider { thisRef: Any?, property: KProperty<*> ->
    EncryptedWhenStored<SignatureKeyPair, SignatureKeyPair?>(
        persistor,
        initialValue,
        typeInfoImpl(typeOf<SignatureKeyPair>().javaType, SignatureKeyPair::class, typeOf<SignatureKeyPair>()),
        typeInfoImpl(typeOf<SignatureKeyPair?>().javaType, SignatureKeyPair::class, typeOf<SignatureKeyPair?>()),
        thisRef,
        property,
        customSerialization,
        specificSerializer = specificSerializer
    )
}
