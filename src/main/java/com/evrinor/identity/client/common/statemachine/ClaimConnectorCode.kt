/*
 * Serializable IdentityRegistrationAction carrying a connector code and a device name, both as
 * plain strings.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class ClaimConnectorCode(
    val connectorCode: String,
    val deviceName: String
): IdentityRegistrationAction() {

}
