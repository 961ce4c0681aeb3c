/*
 * Registration action that carries only the email address a connector code is requested for.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class RequestConnectorCode(val email: String): IdentityRegistrationAction()
