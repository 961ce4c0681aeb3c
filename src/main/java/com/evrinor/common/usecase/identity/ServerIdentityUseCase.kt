/*
 * Pairs the two sides of server identity checking: the client sends a nonce to a server URL, and
 * the server answers with its identity chain and a response signed by the chain's last key.
 */
package com.evrinor.common.usecase.identity

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.crypto.ServerIdentityChainWithChallengeResponse
import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import com.evrinor.crypto.ppe.random.GenericNonce

object ServerIdentityUseCase : UseCase {

    interface ClientGetServerIdentityChainUseCase: ClientUseCase {
        suspend fun challengeAndVerify(serverUrl: String): ServerIdentityChainWithPermissions?
    }

    interface ServerProvideIdentityUseCase: ServerUseCase {
        fun solveChallengeAndReturnIdentityChain(challenge: GenericNonce): ServerIdentityChainWithChallengeResponse
    }

}
