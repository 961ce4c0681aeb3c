/*
 * Builds a throwaway Memento user for tests by generating a universal key set and a device signing
 * key pair, then passing them to getTestDevice with the shared test server key set and the root
 * public key. It signs a creation request for that device and wraps the result as a MementoUser.
 */
package com.evrinor.memento.common.util

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.test.getTestDevice
import com.evrinor.common.test.testRootUniversalKeySet
import com.evrinor.common.test.testUserId
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequest
import com.evrinor.utils.collections.Quadruple
import kotlinx.datetime.Clock
import kotlinx.serialization.encodeToString

object MementoServerTestHelper {


    /**
     * Ids and labels depend only on id, while key pairs are generated anew on each call. The tuple
     * order is user, device, device key pair, universal signature key pair.
     */
    fun testMementoUser(id: UInt): Quadruple<MementoUser, Device, SignatureKeyPair, SignatureKeyPair> {
        val rootPublicKeySet = testRootUniversalKeySet
        val testServerKeySet = mementoTestServerKeySet
        val userUniversalKeySet = UniversalKeySet.generateUniversalKeySet("MementoTestUser-${id}")
        val testUserId = testUserId(id)
        val testDeviceKeypair = CryptoSignature.generateKeyPair()
        val testDeviceId = DeviceId(testUserId, "Memento test device for user $id")
        val testDevice = getTestDevice(testUserId, testDeviceId, "mementoTestDeviceForUser${id}", testDeviceKeypair, userUniversalKeySet.signatureKeyPair, testServerKeySet, rootPublicKeySet.signatureKeyPair.publicKey)


        // The timestamp comes from the system clock, so two otherwise equal calls sign different
        // request bytes.
        val registrationRequest = MementoUserCreationRequest(testDevice, Clock.System.now())
        // The request is signed with the user's universal signature key
        @Suppress("UNCHECKED_CAST")
        val signedRegistrationRequest = CryptoSignature.signString(
            cryptoJson.encodeToString(registrationRequest),
            userUniversalKeySet.signatureKeyPair.secretKey) as SignedData<MementoUserCreationRequest>

        // Only the device public key goes into MementoUser; its secret key reaches callers through
        // the third tuple element.
        return Quadruple(MementoUser(testUserId, testDeviceKeypair.publicKey, signedRegistrationRequest),
            testDevice, testDeviceKeypair, userUniversalKeySet.signatureKeyPair)
    }
}
