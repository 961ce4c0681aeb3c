/*
 * Client deletion stub whose deleteAccount returns at once and does nothing.
 */
package com.evrinor.identity.common.usecase.users.deletion

class FakeAccountDeletionUseCaseClientImpl : AccountDeletionUseCase.AccountDeletionUseCaseClient {
    override suspend fun deleteAccount() {
    }
}
