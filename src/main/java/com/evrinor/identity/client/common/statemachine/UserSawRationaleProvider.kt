/*
 * Supplies a delegate for a UserSawRationaleHolder property. For each delegated property,
 * provideDelegate returns an EncryptedWhenStored bound to that property and its owner. The
 * persistor, initial-value factory and optional serializers are fixed at construction and passed
 * through unchanged, so every property delegated to one provider shares them.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptedWhenStored
import com.evrinor.common.components.EncryptionPersistor
import io.ktor.util.reflect.typeInfo
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty
import kotlinx.serialization.KSerializer

/**
 * @param [initialValue] Function that produces the initial value for UserSawRationaleHolder
 */
internal class UserSawRationaleProvider<T : Any, D : Any?>(
    private val persistor: EncryptionPersistor,
    private val initialValue: () -> IdentitySubMachine.UserSawRationaleHolder,
    private val customSerialization: CustomPersistorSerializerAndDeserializer<IdentitySubMachine.UserSawRationaleHolder>? = null,
    private val specificSerializer : KSerializer<IdentitySubMachine.UserSawRationaleHolder>?
    ) : PropertyDelegateProvider<Any?, EncryptedWhenStored<IdentitySubMachine.UserSawRationaleHolder, IdentitySubMachine.UserSawRationaleHolder>> {

    /**
     * Kotlin calls this once when a `by` delegation is set up. It passes the owning object, which
     * is null for top-level properties, and the property's metadata.
     */
    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): EncryptedWhenStored<IdentitySubMachine.UserSawRationaleHolder, IdentitySubMachine.UserSawRationaleHolder> {
        // Both typeInfo arguments are reified for the holder type.
        return EncryptedWhenStored<IdentitySubMachine.UserSawRationaleHolder, IdentitySubMachine.UserSawRationaleHolder>(
            encryptionPersistor = persistor,
            initialValue = initialValue,
            dataFamilyTypeInfo = typeInfo<IdentitySubMachine.UserSawRationaleHolder>(),
            typeInfo = typeInfo<IdentitySubMachine.UserSawRationaleHolder>(),
            thisRef = thisRef,
            property = property,
            customSerialization = customSerialization,
            specificSerializer = specificSerializer
        )
    }
}
