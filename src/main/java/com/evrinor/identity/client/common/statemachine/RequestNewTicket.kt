/*
 * Device-operation action with no payload; as a Kotlin object it has exactly one instance.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object RequestNewTicket: IdentityDeviceOperationAction()
