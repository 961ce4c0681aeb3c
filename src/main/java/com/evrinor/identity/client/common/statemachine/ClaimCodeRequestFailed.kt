/*
 * Serializable IdentityRegistrationAction holding an unsigned operation id, a message string and a
 * RegisterOrSyncFailure cause.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class ClaimCodeRequestFailed(
    val operationId: UInt,
    val message: String,
    val failureCause: RegisterOrSyncFailure
) : IdentityRegistrationAction()
