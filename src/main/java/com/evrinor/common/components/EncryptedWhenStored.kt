/*
 * Provides a property delegate that keeps its value in an EncryptionPersistor rather than a
 * backing field. The key is built from the owner's simple class name, the property name and an
 * optional customKey prefix. Construction computes that key and reads the entry once, storing
 * initialValue() if the persistor throws ValueNotPresentInStorageException, so the entry exists
 * before first access. After that, every get reads through the persistor and every set writes
 * through it. Values go either as strings through customSerialization or through a kotlinx
 * serializer typed by the data family.
 */
package com.evrinor.common.components

import com.evrinor.utils.versioning.DataModelMarker
import io.ktor.util.reflect.TypeInfo
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

class EncryptedWhenStored<DataFamily : DataModelMarker, Type: DataFamily?>(
    private val encryptionPersistor: EncryptionPersistor,
    val initialValue: () -> Type,
    private val dataFamilyTypeInfo: TypeInfo,
    private val typeInfo: TypeInfo,
    thisRef: Any?,
    property: KProperty<*>,
    val customSerialization: CustomPersistorSerializerAndDeserializer<Type & Any>? = null,
    val customKey: String? = null,
    val specificSerializer: KSerializer<Type>? = null
) : ReadWriteProperty<Any?, Type> {

    /**
     * Resolved on first use: specificSerializer wins, otherwise one is looked up from the runtime
     * type, which throws if typeInfo carries no kotlinType.
     */
    val serializer: KSerializer<Type> by lazy {
        (specificSerializer ?: serializer(typeInfo.kotlinType!!)) as KSerializer<Type>
    }

    /**
     * The persistor stores values by their data family, with null allowed.
     */
    @Suppress("UNCHECKED_CAST")
    private val familySerializer: KSerializer<DataFamily?> get() = serializer as KSerializer<DataFamily?>

    /**
     * Storage key, fixed at construction; renaming the owner class or the property points the
     * delegate at a different entry.
     */
    val mappedName: String
    init {
        // A null owner, as with top-level or local delegation, leaves no class name to build the
        // key from.
        if(thisRef == null) {
            throw RuntimeException("EncryptedWhenStored only supports properties where thisRef is not null")
        }
        mappedName = nameMapper(property.name, thisRef, customKey)
        // A first read makes sure a missing entry gets stored with the initial value
        try {
            // The value read here is discarded; the read only matters for whether it throws.
            if(customSerialization != null) {
                val result = encryptionPersistor.getStringValue(mappedName)
                customSerialization.deserializer(result)
            } else {
                encryptionPersistor.getValue<DataFamily, DataFamily>(mappedName, familySerializer, dataFamilyTypeInfo.kotlinType!!, dataFamilyTypeInfo.type as KClass<DataFamily>)
            }

        } catch (exception: ValueNotPresentInStorageException) {
            // initialValue is called only when the entry is missing, not on every construction.
            val computedInitialValue = initialValue()
            if(customSerialization != null) {
                encryptionPersistor.storeStringValue(mappedName, customSerialization.serializer(computedInitialValue))
            } else {
                encryptionPersistor.storeValue<DataFamily, DataFamily>(mappedName, computedInitialValue, familySerializer, dataFamilyTypeInfo.kotlinType!!, dataFamilyTypeInfo.type as KClass<DataFamily>)
            }
        }
    }

    private fun nameMapper(variableName: String, thisRef: Any, customKey: String?): String {
        val thisClassName = PlatformClassNameProvider.provideClassName(thisRef)
        // For customKey "v2", class "Settings" and property "theme" this gives
        // "v2-Settings-theme"; with no customKey it gives "Settings-theme".
        return "${customKey?.let{ "$it-"}?: ""}$thisClassName-$variableName"
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Type {
        // On the string path a missing entry is not caught here, so the exception reaches the
        // caller, unlike the typed path below.
        return if(customSerialization != null) {
            customSerialization.deserializer(encryptionPersistor.getStringValue(mappedName)) as Type
        } else {
            try {
                encryptionPersistor.getValue<DataFamily, DataFamily>(mappedName, familySerializer, dataFamilyTypeInfo.kotlinType!!, dataFamilyTypeInfo.type as KClass<DataFamily>) as Type
            } catch (exception: ValueNotPresentInStorageException) {
                val computedInitialValue = initialValue()
                if (customSerialization != null) {
                    encryptionPersistor.storeStringValue(mappedName, customSerialization.serializer(computedInitialValue))
                } else {
                    encryptionPersistor.storeValue<DataFamily, DataFamily>(mappedName, computedInitialValue, familySerializer, dataFamilyTypeInfo.kotlinType!!, dataFamilyTypeInfo.type as KClass<DataFamily>)
                }
                // Returns the freshly stored initial value instead of reading it back.
                computedInitialValue

            }
        }
    }

    /**
     * Writes through to the persistor on every assignment; the delegate keeps no copy.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Type) {
        if(customSerialization != null) {
            encryptionPersistor.storeStringValue(mappedName, customSerialization.serializer(value))
        } else {
            encryptionPersistor.storeValue<DataFamily, DataFamily>(mappedName, value, familySerializer, dataFamilyTypeInfo.kotlinType!!, dataFamilyTypeInfo.type as KClass<DataFamily>)

        }

    }
}
