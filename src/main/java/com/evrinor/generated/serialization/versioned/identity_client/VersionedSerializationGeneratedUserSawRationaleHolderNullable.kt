/*
 * Acts as the nullable twin of the holder clone and carries the same single sawRationale flag.
 * Null is handled at the edges: fromOriginal maps a null holder to a null clone, and the nullable
 * serializer handles the missing clone. Any clone instance that exists converts back to a non-null
 * holder through toOriginal.
 */
package com.evrinor.generated.serialization.versioned.identity_client

import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator

@Suppress("UNCHECKED_CAST", "DEPRECATION_ERROR", "DEPRECATION", "RedundantUnitReturnType",
    "RemoveRedundantQualifierName", "UnusedImport", "unused", "ObjectPropertyName",
    "UnnecessaryVariable", "KDocUnresolvedReference", "RedundantVisibilityModifier",
    "RedundantCompanionReference", "ReplaceArrayOfWithLiteral",
    "RedundantSuppression", "RemoveRedundantBackticks", "RedundantProjection",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
@kotlinx.serialization.Serializable
public data class VersionedSerializationGeneratedUserSawRationaleHolderNullable(
    public final val sawRationale: Boolean
) : DataClassClone<IdentitySubMachine.UserSawRationaleHolder?> {
    /**
     * The return type allows null, but this method always builds a holder, because a clone
     * instance always carries a flag.
     */
    public override fun toOriginal(): IdentitySubMachine.UserSawRationaleHolder? {
        val original = IdentitySubMachine.UserSawRationaleHolder(sawRationale = this.sawRationale)
        return original
    }

    /**
     * The type argument is nullable so that Companion::fromOriginal fits the factory slot of
     * NullableVersionedSerializer.
     */
    public companion object : DataClassCloneCreator<IdentitySubMachine.UserSawRationaleHolder?> {
        public override
                fun fromOriginal(original: IdentitySubMachine.UserSawRationaleHolder?): VersionedSerializationGeneratedUserSawRationaleHolderNullable? {
            // A null holder has no flag to copy, so it becomes a null clone instead of an object
            // with a default value.
            if (original == null) {
                return null
            }
            val clone = VersionedSerializationGeneratedUserSawRationaleHolderNullable(sawRationale = original.sawRationale)
            return clone
        }
    }
}
