/*
 * Stands in for the server side of passwordless registration, mirroring the client fake. A code
 * request prints a fixed code and returns a potential user id. Initial device registration accepts
 * only that code.
 */
package com.evrinor.identity.common.usecase.registration

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.test.getCommonTestIdentityServerKeySet

class FakeServerPasswordlessRegistrationUseCase: PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseServer {


    val fakeServerId = "FakeServerPasswordlessRegistrationUseCaseServerId"
    /**
     * Returns a fresh random user id each time, with a fixed server id and the common test server
     * signature key.
     */
    override fun requestConnectorCode(codeRequest: PasswordlessConnectorCodeRequest): PotentialUserId {
        println("Code: ABC123")
        return PotentialUserId(
            EvriNorUserId.random(),
            fakeServerId,
            getCommonTestIdentityServerKeySet().universalKeySet.signatureKeyPair.publicKey)
    }

    /**
     * Declares the checked exception so Java callers see it.
     */
    @Throws(PasswordlessRegistrationUseCase.InvalidConnectorCode::class)
    override fun registerInitialDevice(request: PasswordlessRegistrationRequest): Device {
        // Comparison ignores case, so "Abc123" registers a device and anything else throws.
        if (request.connectorCode.lowercase() == "ABC123".lowercase()) {
            //Correct user input
            return generateFakeDeviceFromRequest(request)
        } else {
            throw PasswordlessRegistrationUseCase.InvalidConnectorCode()
        }
    }
}
