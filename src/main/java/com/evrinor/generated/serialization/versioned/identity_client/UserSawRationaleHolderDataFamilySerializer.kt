/*
 * Connects UserSawRationaleHolderDataFamily to a non-null UserSawRationaleHolder by passing
 * VersionedSerializer a name, the plain clone serializer, 0u, an empty map and the clone factory.
 * upgrade hands the family value to the same upgrader that the nullable variant uses.
 */
package com.evrinor.generated.serialization.versioned.identity_client

import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.VersionedSerializer
import kotlinx.serialization.KSerializer

@Suppress("UNCHECKED_CAST", "DEPRECATION_ERROR", "DEPRECATION", "RedundantUnitReturnType",
    "RemoveRedundantQualifierName", "UnusedImport", "unused", "ObjectPropertyName",
    "UnnecessaryVariable", "KDocUnresolvedReference", "RedundantVisibilityModifier",
    "RedundantCompanionReference", "ReplaceArrayOfWithLiteral",
    "RedundantSuppression", "RemoveRedundantBackticks")
public object UserSawRationaleHolderDataFamilySerializer :
    VersionedSerializer<IdentitySubMachine.UserSawRationaleHolderDataFamily, IdentitySubMachine.UserSawRationaleHolder>(
        "UserSawRationaleHolderDataFamily",
        VersionedSerializationGeneratedUserSawRationaleHolder.serializer() as KSerializer<DataClassClone<IdentitySubMachine.UserSawRationaleHolder>>,
        0u,
        mapOf(),
        VersionedSerializationGeneratedUserSawRationaleHolder.Companion::fromOriginal
    ) {
    public override fun upgrade(data: IdentitySubMachine.UserSawRationaleHolderDataFamily): IdentitySubMachine.UserSawRationaleHolder {
        return IdentitySubMachine.UserSawRationaleHolderUpgrader.upgrade(data)
    }
}
