package com.evrinor.common.usecase.identity

import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import io.ktor.client.HttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

class ClientGetServerIdentityUseCaseImpl(
    private val httpClient: HttpClient
) : ServerIdentityUseCase.ClientGetServerIdentityChainUseCase {
    override suspend fun challengeAndVerify(serverUrl: String): ServerIdentityChainWithPermissions? {
        TODO("Not yet implemented")
    }

}

/**
 * Singleton scope means one instance per container, sharing the HttpClient resolved by instance().
 * That container must bind HttpClient, or resolution fails on first retrieval.
 */
fun DI.MainBuilder.clientGetServerIdentityUseCaseDI() {
    bind<ServerIdentityUseCase.ClientGetServerIdentityChainUseCase>() with singleton {
        ClientGetServerIdentityUseCaseImpl(instance())
    }
}
