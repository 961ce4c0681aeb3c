/*
 * Encodes UserDoesntExist and UnathorizedUserId through a PolymorphicSerializer for
 * UseCaseException under mementoSerializersModule, then expects each to decode as its own
 * subclass. kotlinx polymorphic decoding finds a subclass only through the module's registrations,
 * so the test fails if either class is missing from mementoSerializersModule.
 */
package com.evrinor.memento.common.serialization

import com.evrinor.common.model.UseCaseException
import com.evrinor.memento.common.usecase.remote_storage.UnathorizedUserId
import com.evrinor.memento.common.usecase.remote_storage.UserDoesntExist
import kotlin.test.Test
import kotlin.test.assertIs
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json

/**
 * Exceptions the memento server sends as UseCaseException come back as their own class.
 */
class MementoSerializersModuleTest {
    @Test
    fun remoteStorageExceptionsFromTheServerDecode() {
        val json = Json { serializersModule = mementoSerializersModule }
        val serializer = PolymorphicSerializer(UseCaseException::class)
        assertIs<UserDoesntExist>(json.decodeFromString(serializer, json.encodeToString(serializer, UserDoesntExist())))
        assertIs<UnathorizedUserId>(json.decodeFromString(serializer, json.encodeToString(serializer, UnathorizedUserId())))
    }
}
