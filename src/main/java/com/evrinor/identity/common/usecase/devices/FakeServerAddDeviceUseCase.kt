/*
 * Test double for the server side of adding a device. addDevice checks the new device's identity
 * chain against two keys: the test root user's signature public key and the user public key
 * carried in the request. createExchangePoint ignores its inputs and returns the same fixed code
 * the client fake hands out, so the two fakes agree on the code. No state is shared between the
 * methods.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.test.getTestRootUniversalKeySet
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptedData
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData

class FakeServerAddDeviceUseCase : AddDeviceUseCase.AddDeviceUseCaseServer {
    /**
     * The link returned by validateAndReturnLastLink is dropped. This method therefore affects
     * nothing beyond whatever that validation does with a chain that does not match these keys.
     */
    override fun addDevice(addDeviceRequest: AddDeviceRequest) {
        val userPublicKey = getTestRootUniversalKeySet().signatureKeyPair.publicKey
        addDeviceRequest.newDevice.deviceIdentityChain.validateAndReturnLastLink(
            userPublicKey,
            addDeviceRequest.userPublicKey
        )
    }

    /**
     * The adder's key, its signed encryption key and the user id are all ignored, so every caller
     * receives the identical code.
     */
    override fun createExchangePoint(
        adderPublicKey: SignaturePublicKey,
        adderAsymmetricEncryptionKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>,
        adderUserId: String
    ): String {
        return "123456789"
    }

    override fun provideNewDeviceInfoToExchangePoint(
        exchangePointCode: String,
        newDeviceName: String,
        newDeviceType: DeviceType,
        newPublicKey: SignaturePublicKey,
        newAsymmetricEncryptionKey: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>
    ): ExchangePoint {
        TODO()
    }

    override fun getExchangePoint(exchangePointCode: String): ExchangePoint {
        TODO("not implemented yet")
    }

    override fun setOnboardingPackage(exchangePointCode: String, onboardingPackage: AsymmetricAuthenticatedEncryptedData) {

    }

    override fun getEncryptedOnboardingPackage(exchangePointCode: String): AsymmetricAuthenticatedEncryptedData {
        TODO("not implemented yet")
    }

    override fun cancelExchange(exchangePointCode: String) {
        TODO("not implemented yet")
    }
}
