/*
 * The server stores a deferred request and issues a challenge; the client solves it, and the
 * server validates the returned solution.
 */
package com.evrinor.common.usecase.identity

object RequestChallengeUseCase {

    interface ClientRequestChallengeUseCase {
        fun solveRequestChallenge(nonceSigningChallenge: NonceSigningChallenge): SolvedNonceSigningChallenge
    }

    interface ServerRequestChallengeUseCase {
        fun <ResponseType> storeRequestAndProvideChallenge(request: () -> ResponseType): NonceSigningChallenge

        fun validateSolution(solvedNonceSigningChallenge: SolvedNonceSigningChallenge)
    }


}
