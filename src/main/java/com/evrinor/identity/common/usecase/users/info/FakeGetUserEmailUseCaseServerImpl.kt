/*
 * Implements the server email lookup by returning the same fixed address for every user ID passed.
 */
package com.evrinor.identity.common.usecase.users.info

import com.evrinor.common.model.user.EvriNorUserId

class FakeGetUserEmailUseCaseServerImpl : GetUserEmailUseCase.GetUserEmailUseCaseServer {
    override fun getUserEmail(userId: EvriNorUserId): String {
        return "test@test.test"
    }

}
