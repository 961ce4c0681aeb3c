/*
 * Server deletion stub that ignores the given user id and deletes nothing.
 */
package com.evrinor.identity.common.usecase.users.deletion

import com.evrinor.common.model.user.EvriNorUserId

class FakeAccountDeletionUseCaseServerImpl : AccountDeletionUseCase.AccountDeletionUseCaseServer {
    override fun deleteAccount(userId: EvriNorUserId) {
    }
}
