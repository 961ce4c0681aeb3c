/*
 * Provides a process-wide SerializersModule slot backed by an atomic reference, plus the shared
 * module that registers the UByteArray contextual serializer and the Transmittable subclasses.
 * Reads and writes of serializationModuleCollection go through the atomic reference, so a reader
 * sees either the old module or the new one in full. Assigning a module replaces the previous one
 * unless the caller combined them first.
 */
package com.evrinor.common.serialization

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.common.model.crypto.ServerIdentityChainWithChallengeResponse
import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import com.evrinor.common.model.crypto.ServerPublicKey
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.model.user.IdentityUser
import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfo
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * Starts as an empty module, so nothing is registered until a module is assigned.
 */
val _serializationModuleCollection: AtomicRef<SerializersModule> = atomic(SerializersModule {})
var serializationModuleCollection: SerializersModule
    get() {
        return _serializationModuleCollection.value
    }
    set(module) {
        _serializationModuleCollection.value = module
    }


val evrinorCommonSerializersModule = SerializersModule {
    contextual(UByteArray::class, UByteArraySerializer)
    // Only the listed subclasses can be encoded or decoded as Transmittable; an unlisted subtype
    // fails at serialization time.
    polymorphic(Transmittable::class) {
        subclass(IdentityUser::class)
        subclass(ServerPublicKey::class)
        subclass(ServerIdentityChainWithPermissions::class)
        subclass(ServerIdentityChainWithChallengeResponse::class)
        subclass(Device::class)
        subclass(EmptyResponse::class)
        subclass(PotentialUserId::class)
        subclass(TransmittableHash::class)
        subclass(ServerBasicUsageInfo::class)
    }
}
