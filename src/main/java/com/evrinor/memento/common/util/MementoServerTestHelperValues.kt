/*
 * Holds values shared by server tests: a server key set built lazily once, and a Json that decodes
 * every type registered by the combined modules. JvmName makes Java callers see these values on
 * the class MementoServerTestHelperKt.
 */
@file:JvmName("MementoServerTestHelperKt")

package com.evrinor.memento.common.util

import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.test.testServerKeySet
import com.evrinor.identity.common.serialization.IdentitySerializersModule
import com.evrinor.memento.common.serialization.mementoSerializersModule
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus

/**
 * Lazy so the server key set is generated once, on first use, and shared by every test user.
 */
val mementoTestServerKeySet by lazy {
    testServerKeySet("MementoTest")
}

/**
 * Lenient, ignoring unknown keys, so test payloads with extra fields still decode; the serializer
 * modules are combined so common, identity and memento types resolve.
 */
val mementoServerTestHelperJson = Json {
    isLenient = true
    ignoreUnknownKeys = true
    serializersModule = evrinorCommonSerializersModule
        .plus(IdentitySerializersModule.identitySerializersModule)
        .plus(mementoSerializersModule)
}
