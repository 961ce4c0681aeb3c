/*
 * Serializable payload for a passwordless registration request, carrying the user's email, a
 * connector code, the device's name, identifier and type, device and user signature public keys,
 * and a signed initial device-identity link.
 */
package com.evrinor.identity.common.usecase.registration

import com.evrinor.common.model.crypto.DeviceIdentityLink
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.user.DeviceId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization uses the constructor default, so a payload without
 * deviceType produces ANDROID.
 */
@Serializable
data class PasswordlessRegistrationRequest(
    val email: String,
    val connectorCode: String,
    val deviceName: String,
    val deviceId: DeviceId,
    val devicePublicKey: SignaturePublicKey,
    val userPublicKey: SignaturePublicKey,
    val signedInitialDeviceLink: SignedData<DeviceIdentityLink>,
    val deviceType: DeviceType = DeviceType.ANDROID,
)
