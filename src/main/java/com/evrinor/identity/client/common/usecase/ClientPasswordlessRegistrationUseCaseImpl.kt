/*
 * Implements the client side of passwordless registration as two suspend calls, each of which
 * posts a JSON request to an identity-related server and returns a typed value taken from a signed
 * reply. Each call picks the server address and public key from the current identity environment,
 * sends the request with both values attached as request attributes, and checks the reply's
 * signature before decoding it as a Result. If the signature check fails, the call reports the
 * failure to the environment and checks the same reply again with the key it hands back. The work
 * runs inside retryBlock with a per-operation retry filter and exception mapper, and a Kodein
 * extension at the end binds this class as a singleton.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.KnownServerManagement.EnvironmentType.IDENTITY
import com.evrinor.common.client.components.KnownServerManagement.EnvironmentType.MEMENTO
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.registration.PasswordlessConnectorCodeRequest
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationRequest
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * The HTTP client and server registry are supplied by the constructor, and the class keeps no
 * other state, so each call reads the current environment afresh.
 */
class ClientPasswordlessRegistrationUseCaseImpl(override val httpClient: HttpClient, private val knownServerManagement: KnownServerManagement) :
    PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseClient,
    HasHttpClient {

    /**
     * Resolves to the PotentialUserId carried in a signed Success reply; every failure case is
     * thrown, so a plain return always means the signature was checked and the payload had that
     * type.
     */
    override suspend fun requestConnectorCode(passwordlessConnectorCodeRequest: PasswordlessConnectorCodeRequest): PotentialUserId {
        // The block, RequestConnectorCodeRetryFilter and RequestConnectorCodeExceptionMapper are
        // given to retryBlock together, and thrown exceptions are left to those two handlers.
        return retryBlock({
            val serverEnvironment = knownServerManagement.identityEnvironment
            val routeEntry = IdentityServerEndpoints.RegistrationEndpoints.connectorCode
            // The environment type decides which registry lookup supplies the pair: the first
            // component is the address, the second the key the reply must be signed with.
            val (serverAddress, serverPublicKey) = when (serverEnvironment.environmentType) {
                IDENTITY -> knownServerManagement.getIdentityServer()
                MEMENTO -> knownServerManagement.getMementoServer()
            }
            val url = routeEntry.withHost(serverAddress)
            val data = httpClient.post(url) {
                setBody(passwordlessConnectorCodeRequest)
                contentType(ContentType.Application.Json)
                // The expected key and address travel with the request as attributes; this file
                // only sets them and never reads them back.
                attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
            }.body<SignedData<Result>>()
            try {
                // If verification raises CryptoSignatureValidationFailed, the catch branch handles
                // it; any other exception leaves the block unchanged.
                val stringData = CryptoSignature.verifyAndReturnDataAsString(data, serverPublicKey)
                val result = cryptoJson.decodeFromString<Result>(stringData)
                // Of the three Result cases, only Success can produce a value, and both failure
                // variants rethrow the exception the server sent.
                when (result) {
                    is CommonServerFailure -> {
                        println(result.exception)
                        throw result.exception
                    }

                    is Success -> {
                        when (result.data) {
                            is PotentialUserId -> {
                                // This expression is the value of the when and so becomes the
                                // block's result.
                                result.data as PotentialUserId
                            }
                            else -> {
                                // A Success with some other payload type is treated as an error,
                                // so a reply meant for a different endpoint cannot be returned as
                                // a user id.
                                throw RuntimeException("Unexpected type $result")
                            }
                        }
                    }

                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(result.exception)
                        throw result.exception
                    }
                }
            } catch (corruptedDataException: CryptoSignatureValidationFailed) {
                // Signature did not match the known key: report the chain failure and verify again with the key it returns
                var newPublicKey = serverEnvironment.reportChainFailure(serverAddress, serverPublicKey)
                // The response already received is checked again with the replacement key, and no
                // second request is sent; a second failure here is not caught and leaves the
                // block.
                val stringData = CryptoSignature.verifyAndReturnDataAsString(data, newPublicKey)
                val result = cryptoJson.decodeFromString<Result>(stringData)
                // The decoding and branching repeat the first attempt exactly, so the two copies
                // must be changed together.
                when (result) {
                    is CommonServerFailure -> {
                        println(result.exception)
                        throw result.exception
                    }

                    is Success -> {
                        when (result.data) {
                            is PotentialUserId -> {
                                result.data as PotentialUserId
                            }
                            else -> {
                                throw RuntimeException("Unexpected type $result")
                            }
                        }
                    }

                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(result.exception)
                        throw result.exception
                    }
                }
            }

        }, { RequestConnectorCodeRetryFilter()(this) }, { RequestConnectorCodeExceptionMapper()(this) })
    }

    /**
     * Follows the same steps as requestConnectorCode against the registerInitialDevice route, but
     * accepts only a Device payload and uses RegisterNewRetryFilter and
     * RegisterNewExceptionMapper.
     */
    override suspend fun registerNew(passwordlessRegistrationRequest: PasswordlessRegistrationRequest): Device {
        return retryBlock({
            val serverEnvironment = knownServerManagement.identityEnvironment
            val routeEntry = IdentityServerEndpoints.RegistrationEndpoints.registerInitialDevice
            // The server is chosen the same way as for the connector code, so both registration
            // steps reach the same kind of server for a given environment.
            val (serverAddress, serverPublicKey) = when (serverEnvironment.environmentType) {
                IDENTITY -> knownServerManagement.getIdentityServer()
                MEMENTO -> knownServerManagement.getMementoServer()
            }
            val url = routeEntry.withHost(serverAddress)
            val data = httpClient.post(url) {
                setBody(passwordlessRegistrationRequest)
                contentType(ContentType.Application.Json)
                attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
            }.body<SignedData<Result>>()
            try {
                // Verification with the currently known key comes first; on
                // CryptoSignatureValidationFailed control moves to the catch below.
                val stringData = CryptoSignature.verifyAndReturnDataAsString(data, serverPublicKey)
                val result = cryptoJson.decodeFromString<Result>(stringData)
                when (result) {
                    is CommonServerFailure -> {
                        println(result.exception)
                        throw result.exception
                    }

                    is Success -> {
                        when (result.data) {
                            is Device -> {
                                // Only a Device payload is returned; any other Success payload
                                // falls to the RuntimeException.
                                result.data as Device
                            }
                            else -> {
                                throw RuntimeException("Unexpected type $result")
                            }
                        }
                    }

                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(result.exception)
                        throw result.exception
                    }
                }
            } catch (corruptedDataException: CryptoSignatureValidationFailed) {
                // Signature did not match the known key: report the chain failure and verify again with the key it returns
                var newPublicKey = serverEnvironment.reportChainFailure(serverAddress, serverPublicKey)
                // Uses the key returned by reportChainFailure on the same reply, and a second
                // failure propagates to retryBlock's handlers.
                val stringData = CryptoSignature.verifyAndReturnDataAsString(data, newPublicKey)
                val result = cryptoJson.decodeFromString<Result>(stringData)
                when (result) {
                    is CommonServerFailure -> {
                        println(result.exception)
                        throw result.exception
                    }

                    is Success -> {
                        when (result.data) {
                            is Device -> {
                                result.data as Device
                            }
                            else -> {
                                throw RuntimeException("Unexpected type $result")
                            }
                        }
                    }

                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(result.exception)
                        throw result.exception
                    }
                }
            }

        }, { RegisterNewRetryFilter()(this) }, { RegisterNewExceptionMapper()(this) })
    }
}

/**
 * Registers the client implementation under the PasswordlessRegistrationUseCaseClient interface,
 * so callers resolve the interface rather than this class.
 */
public fun DI.MainBuilder.passwordlessRegistrationUseCaseImpl() {
    bind<PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseClient> {
        // With singleton, one instance is built on first lookup and then shared, which works
        // because the class holds no per-call state.
        singleton {
            // Both dependencies are resolved with instance(), so the container must already have
            // bindings for HttpClient and KnownServerManagement.
            ClientPasswordlessRegistrationUseCaseImpl(
                    httpClient = instance(),
                    knownServerManagement = instance()
            )
        }
    }
}
