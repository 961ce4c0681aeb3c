/*
 * Handles user creation on the server side, in memory. A request is verified against its own
 * public key, decoded from JSON, and its registration device is validated against the public
 * signature key of testRootUniversalKeySet before anything is stored. The decoded request and the
 * resulting user are saved per user, and a creation record stamped with the current time is signed
 * with the secret key from testServerKeySet("memento"). getMementoUser reads back from the same
 * user map.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.test.testRootUniversalKeySet
import com.evrinor.common.test.testServerKeySet
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.memento.common.model.MementoUser
import kotlinx.datetime.Clock

class FakeServerMementoUserCreationUseCase : MementoUserCrudUseCase.MementoUserCrudServer {
    val storedRequests: MutableMap<String, MementoUserCreationRequest> =
        mutableMapOf()
    val storedUsers: MutableMap<String, MementoUser> = mutableMapOf()

    override fun requestMementoUserCreation(
        authenticatedUserId: EvriNorUserId,
        requestWithPublicKey: MementoUserCreationRequestWithPublicKey
    ): SignedMementoUserCreationRecord {

        val testServerKeyset = testServerKeySet("memento")
        val unwrappedRequest =
            CryptoSignature.verifyAndReturnDataAsString(
                requestWithPublicKey.signedRequest,
                requestWithPublicKey.publicKey
            ).let {
                cryptoJson.decodeFromString(
                    MementoUserCreationRequest.serializer(),
                    it
                )
            }

        // This check runs before both map writes, so if validate throws, neither storedRequests
        // nor storedUsers is changed.
        unwrappedRequest.registrationDevice.validate(testRootUniversalKeySet.signatureKeyPair.publicKey)

        // A later request for the same user replaces the earlier one in both maps.
        storedRequests[unwrappedRequest.registrationDevice.userId.toString()] = unwrappedRequest
        val mementoUser = MementoUser(
            unwrappedRequest.registrationDevice.userId,
            unwrappedRequest.registrationDevice.publicKey,
            requestWithPublicKey.signedRequest
        )
        storedUsers[unwrappedRequest.registrationDevice.userId.id] = mementoUser

        val record = MementoUserCreationRecord(
            mementoUser,
            Clock.System.now()
        )
        // The signature covers the JSON encoding made with cryptoJson, so a verifier must check
        // those exact bytes.
        val data = CryptoSignature.signString(
            cryptoJson.encodeToString(MementoUserCreationRecord.serializer(), record),
            testServerKeyset.universalKeySet.signatureKeyPair.secretKey
        )

        return SignedMementoUserCreationRecord(SignedData(data.data))


    }

    /**
     * Throws when no creation was ever stored under this id, since storedUsers is filled only by
     * requestMementoUserCreation.
     */
    @Throws(MementoUserCrudUseCase.MementoUserDoesntExistException::class)
    override fun getMementoUser(authenticatedUserId: EvriNorUserId): MementoUser {
        return storedUsers[authenticatedUserId.id]
            ?: throw MementoUserCrudUseCase.MementoUserDoesntExistException()
    }
}
