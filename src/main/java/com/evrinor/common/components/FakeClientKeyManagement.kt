/*
 * Implements ClientKeyManagement in memory for tests. storeDevice fills the four public fields
 * together and reset clears them all. Each provide call returns the matching field or part of the
 * stored key set, with nothing derived or checked. Only the root public key is fixed, taken from
 * testRootUniversalKeySet.
 */
package com.evrinor.common.components

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.common.test.testRootUniversalKeySet
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey

class FakeClientKeyManagement: ClientKeyManagement {
    var currentDevice: Device? = null
    var currentDeviceKeyPair: SignatureKeyPair? = null
    var currentUserUniversalKeySet: UniversalKeySet? = null
    var currentSyncSymmetricKey: SymmetricAuthenticatedEncryptionKey? = null
    override fun provideRootPublicKey(): SignaturePublicKey {
        return testRootUniversalKeySet.signatureKeyPair.publicKey
    }

    override fun provideDeviceKeyPair(): SignatureKeyPair? {
        return currentDeviceKeyPair
    }

    override fun provideUserKeyPair(): SignatureKeyPair? {
        // User signature and encryption keys both come from the stored universal key set, so they
        // stay null until storeDevice or a direct field assignment sets it.
        return currentUserUniversalKeySet?.signatureKeyPair
    }

    override fun provideAsymmetricEncryptionKeyPair(): AsymmetricAuthenticatedEncryptionKeyPair? {
        return currentUserUniversalKeySet?.encryptionKeys
    }

    override fun provideCurrentDevice(): Device? {
        return currentDevice
    }

    override fun provideUniversalKeySet(): UniversalKeySet? {
        return currentUserUniversalKeySet
    }

    override fun provideSyncSymmetricKey(): SymmetricAuthenticatedEncryptionKey? {
        return currentSyncSymmetricKey
    }

    /**
     * Replaces only the device; keys stay as stored.
     */
    override fun updateEvriNorTicket(deviceWithUpdatedTicket: Device) {
        currentDevice = deviceWithUpdatedTicket
    }

    override fun storeDevice(
        device: Device,
        deviceSignatureKeyPair: SignatureKeyPair,
        userUniversalKeySet: UniversalKeySet,
        syncSymmetricKey: SymmetricAuthenticatedEncryptionKey
    ) {
        currentDevice = device
        currentDeviceKeyPair = deviceSignatureKeyPair
        currentUserUniversalKeySet = userUniversalKeySet
        currentSyncSymmetricKey = syncSymmetricKey
    }

    override fun reset() {
        currentDevice = null
        currentDeviceKeyPair = null
        currentUserUniversalKeySet = null
        currentSyncSymmetricKey = null
    }

    override fun updateDevice(device: Device) {
        currentDevice = device
    }

    /**
     * Registration depends only on currentDevice, so a device set without any keys still counts as
     * registered.
     */
    override fun isDeviceRegistered(): Boolean {
        return currentDevice != null
    }
}
