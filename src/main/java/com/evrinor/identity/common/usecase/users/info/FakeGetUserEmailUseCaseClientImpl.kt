/*
 * Implements GetUserEmailUseCaseClient without any lookup: getUserEmail always answers with one
 * fixed address.
 */
package com.evrinor.identity.common.usecase.users.info

class FakeGetUserEmailUseCaseClientImpl : GetUserEmailUseCase.GetUserEmailUseCaseClient {
    override suspend fun getUserEmail(): String {
        // Returns the same fixed address on every call, with no suspension or failure.
        return "test@test.test"
    }

}
