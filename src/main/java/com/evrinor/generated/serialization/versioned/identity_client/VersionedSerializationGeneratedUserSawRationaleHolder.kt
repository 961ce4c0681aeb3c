/*
 * Mirrors UserSawRationaleHolder as a serializable data class that holds only the sawRationale
 * flag. toOriginal and the companion's fromOriginal copy that flag in opposite directions, so a
 * round trip keeps it: true gives a clone with true and then a holder with true again.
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
/**
 * The annotation produces the serializer() that UserSawRationaleHolderDataFamilySerializer casts
 * and passes to its base.
 */
@kotlinx.serialization.Serializable
public data class VersionedSerializationGeneratedUserSawRationaleHolder(
    public final val sawRationale: Boolean
) : DataClassClone<IdentitySubMachine.UserSawRationaleHolder> {
    public override fun toOriginal(): IdentitySubMachine.UserSawRationaleHolder {
        val original = IdentitySubMachine.UserSawRationaleHolder(sawRationale = this.sawRationale)
        return original
    }

    /**
     * The companion is itself the DataClassCloneCreator, which lets the serializer object take
     * Companion::fromOriginal as its factory.
     */
    public companion object : DataClassCloneCreator<IdentitySubMachine.UserSawRationaleHolder> {
        public override
                fun fromOriginal(original: IdentitySubMachine.UserSawRationaleHolder): VersionedSerializationGeneratedUserSawRationaleHolder {
            val clone = VersionedSerializationGeneratedUserSawRationaleHolder(sawRationale = original.sawRationale)
            return clone
        }
    }
}
