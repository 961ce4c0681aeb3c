/*
 * Holds an older serializable device identity record: a user id, a server identity chain, and a
 * list of signed device links.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

/**
 * Implementing the marker lets the upgrader match this type and convert it into the current
 * DeviceIdentityChain.
 */
@Serializable
data class DeviceIdentityChainV0(
    val userId: EvriNorUserId,
    val serverIdentityChain: ServerIdentityChainWithPermissions, //Dropped when upgrading to DeviceIdentityChain
    val chain: List<SignedData<DeviceIdentityLink>>
) : DeviceIdentityChainDataModelMarker
