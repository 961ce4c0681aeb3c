/*
 * Serializable registration action for a successful connector code request, carrying its operation
 * id and a PotentialUserId.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.PotentialUserId
import kotlinx.serialization.Serializable

@Serializable
data class ConnectorCodeRequestSuccess(val operationId: UInt, val potentialUserId: PotentialUserId): IdentityRegistrationAction()
