/*
 * Test double for the client side of adding a device. It keeps no state, so its calls can be made
 * in any order. addDevice and requestExchangePointCreation return fixed results whatever arguments
 * arrive. The exchange code it hands out is the same string the server fake's createExchangePoint
 * returns, so a test can pair the two fakes and their codes will match.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.test.getCommonTestUserDevice
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionSecretKey
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey

class FakeClientAddDeviceUseCase : AddDeviceUseCase.AddDeviceUseCaseClient {
    /**
     * The name, type and public key are all ignored. Every call returns the shared device from
     * getCommonTestUserDevice, so devices added under different names look identical to a test.
     */
    override suspend fun addDevice(
        deviceName: String,
        deviceType: DeviceType,
        newDevicePublicKey: SignaturePublicKey
    ): Device {
        return getCommonTestUserDevice()
    }

    /**
     * The code is a constant, so repeated requests always yield the same exchange point code and
     * never a fresh one.
     */
    override suspend fun requestExchangePointCreation(): String {
        return "123456789"
    }

    override suspend fun getCurrentExchangePoint(exchangePointCode: String): ExchangePoint {
        TODO("not implemented yet")
    }

    override suspend fun cancelExchange(exchangePointCode: String) {
        TODO("not implemented yet")
    }

    override suspend fun provideOnboardingPackage(
        exchangePointCode: String,
        adderEncryptionSecretKey: AsymmetricAuthenticatedEncryptionSecretKey,
        newDevice: Device,
        newDeviceEncryptionPublicKey: AsymmetricAuthenticatedEncryptionPublicKey
    ) {
    }

    override suspend fun retrieveOnboardingPackage(
        exchangePointCode: String,
        temporaryDeviceAsymmetricKeyPair: AsymmetricAuthenticatedEncryptionKeyPair
    ): NewDeviceOnBoardingPackage {
        TODO("not implemented yet")
    }

    override suspend fun getAdderAndProvideNewDeviceKeys(
        exchangePointCode: String,
        newDeviceName: String,
        newDeviceSignatureKeyPair: SignatureKeyPair,
        newDeviceTemporaryAsymmetricKeyPair: AsymmetricAuthenticatedEncryptionKeyPair
    ): Pair<SignaturePublicKey, AsymmetricAuthenticatedEncryptionPublicKey> {
        TODO("not implemented yet")
    }

}
