/*
 * Keeps the client's registered device and its keys (device signature key pair, user universal key
 * set, sync symmetric key) in properties delegated to encryptedWhenPersisted on the given
 * persistor. Three of them use string codecs built on Base64, while the device uses a generated
 * serializer. storeDevice is the single write path: it validates the device against the root
 * signature public key and then sets all four values. updateEvriNorTicket and updateDevice both
 * need an earlier storeDevice, and reset wipes every value and the persistor.
 */
package com.evrinor.common.client.components

import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.components.CustomPersistorSerializerAndDeserializer
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.encryptedWhenPersisted
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignatureSecretKey
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerNullableSerializer
import com.evrinor.utils.conversion.toBase64String
import com.evrinor.utils.conversion.ubyteArrayFromBase64String

public class ClientKeyManagementImpl(
        private val evrinorRootSignaturePublicKey: SignaturePublicKey,
        public val persistor: EncryptionPersistor
) : ClientKeyManagement {


    /*
        Data formatting

        publicKey|secretKey
     */
    private val signatureKeyPairPersistorHelper = CustomPersistorSerializerAndDeserializer<SignatureKeyPair>(
            { signatureKeyPair ->
                signatureKeyPair?.let {
                    "${it.publicKey.data.toBase64String()}|${it.secretKey.data.toBase64String()}"
                }
            },
            { serializedSignatureKeyPair ->
                serializedSignatureKeyPair?.let { signatureKeyPairString ->
                    val splitData = signatureKeyPairString.split("|")
                    // A stored value "X|Y" gives the public key from X and the secret key from Y.
                    // Base64 text has no "|", so the split is unambiguous. A string with no "|"
                    // fails with an index error here.
                    SignatureKeyPair(
                            SignaturePublicKey(splitData[0].ubyteArrayFromBase64String()),
                            SignatureSecretKey(splitData[1].ubyteArrayFromBase64String())
                    )
                }
            }
    )
    // Stored as the set's own byte serialization in Base64
    private val universalKeySetPersistorHelper = CustomPersistorSerializerAndDeserializer<UniversalKeySet>(
            UniversalKeySetToBase64,
            UniversalKeySetFromBase64
    )

    /**
     * A null key encodes to null and null decodes back to null. Otherwise the key's raw data bytes
     * are stored as Base64.
     */
    private val symmetricAuthenticatedEncryptionKeyPersistorHelper = CustomPersistorSerializerAndDeserializer<SymmetricAuthenticatedEncryptionKey>(
            {
                it?.data?.toBase64String()
            },
            {
                it?.let {
                    SymmetricAuthenticatedEncryptionKey(it.ubyteArrayFromBase64String())
                }
            }
    )

    /**
     * Unlike the three key properties, this one passes no custom helper and relies on the
     * generated nullable Device serializer.
     */
    private var currentDevice: Device? by persistor.encryptedWhenPersisted(
            { null },
            null,
            DeviceDataModelMarkerNullableSerializer
    )

    private var currentDeviceSignatureKeyPair: SignatureKeyPair? by persistor.encryptedWhenPersisted(
            { null },
            signatureKeyPairPersistorHelper,
            null
    )
    private var currentUserUniversalKeySet: UniversalKeySet? by persistor.encryptedWhenPersisted(
            { null },
            universalKeySetPersistorHelper,
            null
    )


    private var currentSyncSymmetricKey: SymmetricAuthenticatedEncryptionKey? by persistor.encryptedWhenPersisted(
            { null },
            symmetricAuthenticatedEncryptionKeyPersistorHelper,
            null
    )


    /**
     * Registration depends only on the stored device. storeDevice writes the device last, so this
     * turns true only after the three key values are already set.
     */
    override fun isDeviceRegistered(): Boolean = currentDevice != null

    private fun checkIfDeviceIsRegistered() {
        if (currentDevice == null) {
            throw DeviceNotRegisteredException()
        }
    }

    override fun provideRootPublicKey(): SignaturePublicKey {
        return evrinorRootSignaturePublicKey
    }

    override fun provideDeviceKeyPair(): SignatureKeyPair? {
        return currentDeviceSignatureKeyPair
    }

    /**
     * Both the user key pair and the asymmetric encryption keys come from the stored universal key
     * set, so they are null until a set is stored.
     */
    override fun provideUserKeyPair(): SignatureKeyPair? {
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
     * Needs a stored device and all three keys, or a `!!` throws NullPointerException. The new
     * device must match the stored one in everything except ticket and name. It is then validated
     * and re-stored together with the unchanged keys.
     */
    override fun updateEvriNorTicket(deviceWithUpdatedTicket: Device) {
        if (currentDevice!!.equalIgnoringTicketAndName(evrinorRootSignaturePublicKey, deviceWithUpdatedTicket)) {
            deviceWithUpdatedTicket.validate(evrinorRootSignaturePublicKey)
            currentDevice = deviceWithUpdatedTicket
            storeDevice(
                    currentDevice!!,
                    currentDeviceSignatureKeyPair!!,
                    currentUserUniversalKeySet!!,
                    currentSyncSymmetricKey!!
            )
        } else {
            throw RuntimeException("Device with updated ticket doesn't match currently stored device!")
        }
    }

    /**
     * Only the public key is compared with the stored device key pair. Validation and re-storing
     * follow, and they need the other stored values to be non-null.
     */
    override fun updateDevice(device: Device) {
        if (device.publicKey != currentDeviceSignatureKeyPair!!.publicKey) {
            throw RuntimeException("Public key mismatch when updating device!")
        } else {
            device.validate(evrinorRootSignaturePublicKey)
            currentDevice = device
            storeDevice(
                    currentDevice!!,
                    currentDeviceSignatureKeyPair!!,
                    currentUserUniversalKeySet!!,
                    currentSyncSymmetricKey!!
            )
        }
    }

    override fun storeDevice(
            device: Device,
            deviceSignatureKeyPair: SignatureKeyPair,
            userUniversalKeySet: UniversalKeySet,
            syncSymmetricKey: SymmetricAuthenticatedEncryptionKey
    ) {
        // Validation comes first, so a device that fails validation leaves all four stored values
        // unchanged.
        device.validate(evrinorRootSignaturePublicKey)
        println("Storing device: $device")
        this.currentDeviceSignatureKeyPair = deviceSignatureKeyPair
        this.currentUserUniversalKeySet = userUniversalKeySet
        this.currentSyncSymmetricKey = syncSymmetricKey
        this.currentDevice = device
    }

    /**
     * The properties are nulled one by one, and then the persistor's whole store is cleared.
     */
    override fun reset() {
        currentDevice = null
        currentDeviceSignatureKeyPair = null
        currentUserUniversalKeySet = null
        currentSyncSymmetricKey = null
        persistor.clearAllData()
    }
}
