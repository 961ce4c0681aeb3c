package com.evrinor.identity.common.usecase.users.info

class FakeGetUserEmailUseCaseUseCaseClientImpl : GetUserEmailUseCase.GetUserEmailUseCaseUseCaseClient {
    override suspend fun getUserEmail(): String {
        // Returns the same fixed address on every call, with no suspension or failure.
        return "test@test.test"
    }

}
