package com.evrinor.crypto.ppe.utils

import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.atomicfu.atomic
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/**
 * Held in an atomic reference so every thread reads one consistently published Json instance.
 */
internal val cryptoJsonReference = atomic(Json {
    allowStructuredMapKeys = true
    // Extra fields in the input are skipped instead of failing decoding.
    ignoreUnknownKeys = true
    serializersModule = SerializersModule {
        // Lets @Contextual UByteArray fields use UByteArraySerializer.
        contextual(UByteArray::class, UByteArraySerializer)
    }
})

/**
 * The Json instance that crypto serialization uses now (set by CryptoInitializer).
 */
val cryptoJson: Json
    get() = cryptoJsonReference.value

// Returns the current Json instance held by the atomic reference
@JvmName("getCryptoJsonValue")
fun getCryptoJson(): Json {
    return cryptoJsonReference.value
}

internal inline fun <DataType> UByteArraySerialization.SerializableToUByteArray<DataType>.deserialize(uByteArray: UByteArray) : DataType {
    TODO()
}

/**
 * Any mismatch throws, including empty data when expectedSize is not zero.
 */
internal fun checkSize(data: UByteArray, expectedSize: Int) {
    if (data.size != expectedSize) {
        throw RuntimeException("Invalid size! Expected ${expectedSize} but was ${data.size}")
    }
}
