/*
 * Builds a kotlinx.serialization serializer for the sealed AppendEntriesError hierarchy, pairing
 * each of its four subclasses with that subclass's generated serializer.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

/**
 * The object is a zero-argument function, so each call builds a new serializer; the unchecked cast
 * to KSerializer<Any> defers type checks to runtime.
 */
internal object AppendEntriesErrorSerializerProvider : () -> KSerializer<Any> {
    /**
     * The two arrays are matched by position, so any new subclass needs an entry at the same index
     * in both.
     */
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> =
        SealedClassSerializer<AppendEntriesError>(
            "com.evrinor.common.consensus.kotlinraft.AppendEntriesError", AppendEntriesError::class,
            arrayOf(
                AppendEntriesError.ConflictingEntries::class,
                AppendEntriesError.IndexAlreadyInSnapshot::class,
                AppendEntriesError.MissingEntries::class,
                AppendEntriesError.TermTooOld::class,

            ),
            arrayOf(
                AppendEntriesError.ConflictingEntries.serializer(),
                AppendEntriesError.IndexAlreadyInSnapshot.serializer(),
                AppendEntriesError.MissingEntries.serializer(),
                AppendEntriesError.TermTooOld.serializer(),

            )
        ) as KSerializer<Any>
}
