/*
 * Connects UserSawRationaleHolderDataFamily to a nullable UserSawRationaleHolder by passing
 * NullableVersionedSerializer five values: a name, the nullable clone serializer, 0u, an empty map
 * and the clone factory. Its one override, upgrade, turns a family value into a holder by
 * delegating to UserSawRationaleHolderUpgrader.
 */
package com.evrinor.generated.serialization.versioned.identity_client

import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

@Suppress("UNCHECKED_CAST", "DEPRECATION_ERROR", "DEPRECATION", "RedundantUnitReturnType",
    "RemoveRedundantQualifierName", "UnusedImport", "unused", "ObjectPropertyName",
    "UnnecessaryVariable", "KDocUnresolvedReference", "RedundantVisibilityModifier",
    "RedundantCompanionReference", "ReplaceArrayOfWithLiteral",
    "RedundantSuppression", "RemoveRedundantBackticks")
public object UserSawRationaleHolderDataFamilyNullableSerializer :
    NullableVersionedSerializer<IdentitySubMachine.UserSawRationaleHolderDataFamily, IdentitySubMachine.UserSawRationaleHolder>(
        "UserSawRationaleHolderDataFamily",
        VersionedSerializationGeneratedUserSawRationaleHolderNullable.serializer().nullable as KSerializer<DataClassClone<IdentitySubMachine.UserSawRationaleHolder?>?>,
        0u,
        mapOf(),
        VersionedSerializationGeneratedUserSawRationaleHolderNullable.Companion::fromOriginal
    ) {
    /**
     * The result comes wholly from the upgrader; this object adds no logic of its own.
     */
    public override fun upgrade(data: IdentitySubMachine.UserSawRationaleHolderDataFamily): IdentitySubMachine.UserSawRationaleHolder {
        return IdentitySubMachine.UserSawRationaleHolderUpgrader.upgrade(data)
    }
}
