/*
 * Supplies a hand-built kotlinx.serialization serializer for the sealed KRaftMessage hierarchy. It
 * is a function object, so it can be passed wherever a serializer factory is expected. Each
 * subclass serializer with a generic payload gets a PolymorphicSerializer for it, so log entries
 * and snapshots are written with their concrete type. Those concrete types must therefore be
 * registered for polymorphism in the serializers module of the Json in use.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the sealed serializer of KRaftMessage; generic payloads of the subclasses are serialized polymorphically
@OptIn(InternalSerializationApi::class)
internal object KRaftMessageSerializerFactory : () -> KSerializer<KRaftMessage> {
    /**
     * Builds a new serializer on every call. AppendEntries and ForwardedAppendRequest take the log
     * entry serializer, InstallSnapshot takes the snapshot serializer, and VoteRequest has no type
     * argument.
     */
    override fun invoke(): KSerializer<KRaftMessage> {
        // The subclass and serializer arrays are matched by position, so a new subclass must be
        // added at the same place in both. The string is the serial name written for the sealed
        // base.
        return SealedClassSerializer("com.evrinor.common.consensus.kotlinraft.KRaftMessage", com.evrinor.common.consensus.kotlinraft.KRaftMessage::class,
                arrayOf(com.evrinor.common.consensus.kotlinraft.KRaftMessage.AppendEntries::class,com.evrinor.common.consensus.kotlinraft.KRaftMessage.ForwardedAppendRequest::class,com.evrinor.common.consensus.kotlinraft.KRaftMessage.InstallSnapshot::class,com.evrinor.common.consensus.kotlinraft.KRaftMessage.VoteRequest::class),
                arrayOf<KSerializer<out KRaftMessage>>(com.evrinor.common.consensus.kotlinraft.KRaftMessage.AppendEntries.serializer(PolymorphicSerializer(com.evrinor.common.consensus.kotlinraft.KRaftLogEntry::class)),com.evrinor.common.consensus.kotlinraft.KRaftMessage.ForwardedAppendRequest.serializer(PolymorphicSerializer(com.evrinor.common.consensus.kotlinraft.KRaftLogEntry::class)),com.evrinor.common.consensus.kotlinraft.KRaftMessage.InstallSnapshot.serializer(PolymorphicSerializer(
                com.evrinor.common.consensus.kotlinraft.KRaftStateMachineSnapshot::class
        )),com.evrinor.common.consensus.kotlinraft.KRaftMessage.VoteRequest.serializer()))
    }
}
