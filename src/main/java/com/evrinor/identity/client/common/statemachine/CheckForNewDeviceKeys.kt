/*
 * Re-reads the exchange point every two seconds until both new-device keys are present. It then
 * sends exactly one RequestAddNewDevice and returns. The request carries the device's name, type,
 * signature key and the verified encryption key.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.utils.cryptoJson
import kotlinx.coroutines.delay
import kotlinx.serialization.decodeFromString

/**
 * Polls the exchange point until the new device has published its signed keys,
 * then requests adding that device.
 */
internal suspend fun IdentitySubMachine.checkForNewDeviceKeys(identityAction: IdentityAddingNewDeviceAction) {
    var keysReceived = false
    while(!keysReceived) {
        // The action must be ExchangePointCreated and the lookup must return non-null, or the cast
        // or assertion throws.
        val exchangePoint = addDeviceUseCase.getCurrentExchangePoint((identityAction as ExchangePointCreated).exchangePointCode)!!
        if (exchangePoint.newDeviceEncryptionPublicKey != null && exchangePoint.newDeviceSignaturePublicKey != null) {
            keysReceived = true

            logger.debug("Received new device information")
            val verifiedAuthenticatedEncryptionKeyByteArray = CryptoSignature.verifyAndReturnDataAsString(exchangePoint.newDeviceEncryptionPublicKey!!, exchangePoint.newDeviceSignaturePublicKey!!)
            // The verified string is parsed as JSON to get the encryption public key.
            val verifiedEncryptionKey: AsymmetricAuthenticatedEncryptionPublicKey = cryptoJson.decodeFromString<AsymmetricAuthenticatedEncryptionPublicKey>(verifiedAuthenticatedEncryptionKeyByteArray)
            superMachine.process(RequestAddNewDevice(exchangePoint.newDeviceName!!, exchangePoint.newDeviceType!!, exchangePoint.newDeviceSignaturePublicKey!!, verifiedEncryptionKey))
        } else {
            delay(2000L)
        }
    }
}
