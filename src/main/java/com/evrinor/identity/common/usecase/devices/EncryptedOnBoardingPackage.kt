/*
 * Serializable wrapper that carries asymmetric authenticated encrypted onboarding data as a
 * Transmittable payload.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.general.Transmittable
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptedData

import kotlinx.serialization.Serializable

@Serializable
data class EncryptedOnBoardingPackage(
    val encryptedData: AsymmetricAuthenticatedEncryptedData
) : Transmittable
