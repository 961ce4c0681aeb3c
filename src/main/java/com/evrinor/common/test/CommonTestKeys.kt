/*
 * Provides deterministic key sets and devices for tests, plus the JSON settings the test helpers
 * use.
 */
package com.evrinor.common.test

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.ServerKeySet
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.common.serialization.serializationModuleCollection
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.kdf.KdfKey
import kotlinx.serialization.json.JsonBuilder

/**
 * Key set whose seed is the hash of its name, so every process (program and stand-in servers)
 * derives the same keys for the same name.
 */
fun testKeySetFromName(name: String): UniversalKeySet =
    UniversalKeySet.createFromKdfKey(KdfKey(CryptoHash.hash(name, 32).data), name)

fun getTestRootUniversalKeySet(): UniversalKeySet = testRootUniversalKeySet

fun getCommonTestIdentityServerKeySet(): ServerKeySet = commonTestIdentityServerKeySet

fun getCommonTestUserDevice(): Device = commonTestUserDevice

fun evrinorServerTestHelperJsonBuilder(builder: JsonBuilder) {
    // Lets maps with non-primitive keys be written as a JSON array alternating keys and values
    // instead of failing to encode.
    builder.allowStructuredMapKeys = true
    // Installs serializationModuleCollection so the types registered there can be encoded
    // polymorphically or contextually.
    builder.serializersModule = serializationModuleCollection
}
