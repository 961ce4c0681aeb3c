/*
 * Builds the starting UserSawRationaleHolder, with sawRationale set to false.
 */
package com.evrinor.identity.client.common.statemachine

internal object UserSawRationaleHolderFactory {
    operator fun invoke(): IdentitySubMachine.UserSawRationaleHolder =
        IdentitySubMachine.UserSawRationaleHolder(
            sawRationale = false
        )
}
