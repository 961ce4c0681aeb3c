/*
 * Stands in for the client side of passwordless registration without any network call. Requesting
 * a connector code prints a fixed code and returns a potential user id. Registering then succeeds
 * only when the submitted code matches that printed code.
 */
package com.evrinor.identity.common.usecase.registration

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.test.getCommonTestIdentityServerKeySet

class FakeClientPasswordlessRegistrationUseCase: PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseClient {

    val fakeServerId = "FakeServerPasswordlessRegistrationUseCaseServerId"

    /**
     * Each call yields a new random user id but the same server id and test server signature key.
     */
    override suspend fun requestConnectorCode(passwordlessConnectorCodeRequest: PasswordlessConnectorCodeRequest): PotentialUserId {
        println("Code: ABC123")
        return PotentialUserId(
            EvriNorUserId.random(),
            fakeServerId,
            getCommonTestIdentityServerKeySet().universalKeySet.signatureKeyPair.publicKey)
    }

    override suspend fun registerNew(passwordlessRegistrationRequest: PasswordlessRegistrationRequest): Device {
        // Both sides are lowercased, so "abc123" is accepted; any other code, including an empty
        // one, throws InvalidConnectorCode.
        if (passwordlessRegistrationRequest.connectorCode.lowercase() == "ABC123".lowercase()) {
            //Correct user input
            return generateFakeDeviceFromRequest(passwordlessRegistrationRequest)
        } else {
            throw PasswordlessRegistrationUseCase.InvalidConnectorCode()
        }
    }
}
