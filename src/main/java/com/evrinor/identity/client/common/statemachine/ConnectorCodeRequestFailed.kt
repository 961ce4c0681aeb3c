/*
 * Serializable registration action for a failed connector code request, carrying its operation id,
 * message text and failure kind.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class ConnectorCodeRequestFailed(val operationId: UInt, val message: String, val failure: RegisterOrSyncFailure): IdentityRegistrationAction()
