/*
 * Declares the client-side key store as a Component. It hands out the root public key, device and
 * user signature key pairs, encryption keys, the universal key set and the current device.
 * storeDevice saves a device together with its signature key pair, universal key set and sync key
 * in a single call, and updateDevice and updateEvriNorTicket replace the device afterwards.
 */
package com.evrinor.common.components

import com.evrinor.common.architecture.Component
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey

interface ClientKeyManagement: Component {

    /**
     * This is the only non-nullable provider, so implementations must always return a key here.
     */
    fun provideRootPublicKey(): SignaturePublicKey
    fun provideDeviceKeyPair(): SignatureKeyPair?
    fun provideUserKeyPair(): SignatureKeyPair?
    fun provideAsymmetricEncryptionKeyPair(): AsymmetricAuthenticatedEncryptionKeyPair?

    fun provideCurrentDevice(): Device?
    fun provideUniversalKeySet(): UniversalKeySet?
    fun provideSyncSymmetricKey(): SymmetricAuthenticatedEncryptionKey?

    fun storeDevice(
        device: Device,
        deviceSignatureKeyPair: SignatureKeyPair,
        userUniversalKeySet: UniversalKeySet,
        syncSymmetricKey: SymmetricAuthenticatedEncryptionKey
    )

    fun reset()

    fun updateDevice(device: Device)
    fun updateEvriNorTicket(deviceWithUpdatedTicket: Device)

    fun isDeviceRegistered(): Boolean
}
