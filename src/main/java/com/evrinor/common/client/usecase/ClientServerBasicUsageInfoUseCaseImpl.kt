/*
 * Fetches a target server's basic usage info over HTTP, checks the response's signature with that
 * server's public key, and unwraps the signed Result inside. The one method runs a fixed order:
 * request, verify, decode, then return the success payload or throw the failure's exception.
 * Nothing is cached or shared between calls.
 */
package com.evrinor.common.client.usecase

import com.evrinor.common.endpoints.EvriNorServerEndpoints
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfo
import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfoUseCase
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class ClientServerBasicUsageInfoUseCaseImpl(private val httpClientWithPrivilegedAuthenticator: HttpClient) :
    ServerBasicUsageInfoUseCase.ClientServerBasicUsageInfoUseCase {
    /**
     * Server-side failures reach the caller as thrown exceptions, never as a return value. A
     * success whose payload is not a ServerBasicUsageInfo throws a RuntimeException instead.
     */
    @Throws(CommonServerException::class, UseCaseException::class)
    override suspend fun getServerBasicUsageInfo(
        targetServer: String,
        targetServerPublicKey: SignaturePublicKey
    ): ServerBasicUsageInfo {
        // Only the host of the fixed monitoring endpoint is replaced by targetServer, so one
        // instance can query any server.
        val signedUsageInfo = httpClientWithPrivilegedAuthenticator.get(
            EvriNorServerEndpoints.CommonMonitoringEndpoints
                .basicUsageInfo
                .withHost(targetServer)
        ).body<SignedData<Result>>()
        // Decoding below uses only the string returned by this call against targetServerPublicKey,
        // not the raw response.
        val basicUsageInfoJsonString = CryptoSignature.verifyAndReturnDataAsString(
            signedData = signedUsageInfo,
            publicKey = targetServerPublicKey
        )
        // The when covers Success, CommonServerFailure and UseCaseFailure. Each failure branch
        // prints its exception to standard output and then throws that same exception unchanged.
        when (val result = cryptoJson.decodeFromString(Result.serializer(), basicUsageInfoJsonString)) {
            is Success -> {
                if (result.data is ServerBasicUsageInfo) {
                    return result.data as ServerBasicUsageInfo
                } else {
                    throw RuntimeException("Unexpected type $result")
                }
            }
            is CommonServerFailure -> {
                println(result.exception)
                throw result.exception
            }
            is UseCaseFailure -> {
                println("Use case exception !!! ------------------------------------------------------------------- !!!")
                println(result.exception)
                throw result.exception
            }
        }
    }
}
