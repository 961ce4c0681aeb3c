/*
 * Answers a user creation request locally instead of sending it anywhere. The signed request is
 * verified against the public key that came with it and then decoded from JSON. A creation record
 * for the registering device's user is stamped with the current time, and the record's JSON is
 * signed with the secret key of mementoTestServerKeySet. The matching public key is returned
 * alongside the signed record.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.util.mementoTestServerKeySet
import kotlinx.datetime.Clock

class FakeClientMementoUserCreationUseCase : MementoUserCrudUseCase.MementoUserCrudUseCaseClient {
    override suspend fun requestMementoUserCreation(
        mementoUserCreationRequestWithPublicKey: MementoUserCreationRequestWithPublicKey
    ): Pair<SignaturePublicKey, SignedMementoUserCreationRecord> {
        val testServerKeySet = mementoTestServerKeySet
        // The key comes from the same request object, so this only checks that the payload matches
        // that key.
        val unwrappedRequest = CryptoSignature.verifyAndReturnDataAsString(
            mementoUserCreationRequestWithPublicKey.signedRequest,
            publicKey = mementoUserCreationRequestWithPublicKey.publicKey
        ).let {
            cryptoJson.decodeFromString(
                MementoUserCreationRequest.serializer(),
                it
            )
        }
        // The user keeps the original signed request rather than the decoded one, so the stored
        // user carries the exact bytes verified above.
        val fakeRecord = MementoUserCreationRecord(
            MementoUser(
                unwrappedRequest.registrationDevice.userId,
                unwrappedRequest.registrationDevice.publicKey,
                mementoUserCreationRequestWithPublicKey.signedRequest
            ),
            Clock.System.now()
        )
        val data = CryptoSignature.signString(
            cryptoJson.encodeToString(
                MementoUserCreationRecord.serializer(),
                fakeRecord
            ), testServerKeySet.universalKeySet.signatureKeyPair.secretKey
        )

        val signedFakeRecord = SignedMementoUserCreationRecord(record = SignedData(data.data))

        // The returned public key pairs with the secret key used for signing above, so a caller
        // can verify signedFakeRecord with it.
        return Pair(testServerKeySet.universalKeySet.signatureKeyPair.publicKey, signedFakeRecord)
    }

    override suspend fun getMementoUser(authenticatedUserId: EvriNorUserId): MementoUser {
        TODO()
    }
}
