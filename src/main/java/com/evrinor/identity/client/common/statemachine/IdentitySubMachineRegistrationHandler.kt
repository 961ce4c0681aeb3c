/*
 * Turns each registration action into a new IdentityState and, for the network steps, starts
 * background use cases through launchUseCaseAndHandleExceptions, whose outcomes arrive later as
 * further actions. RequestConnectorCode records the email and a REQUESTING_CODE operation, and
 * ConnectorCodeRequestSuccess stores potentialUserId. ClaimConnectorCode needs both of these: it
 * builds fresh keys and a signed initial device link, then launches registerNewDevice.
 * registerNewDevice stores the device and feeds InitialDeviceSuccessfullyRegistered back through
 * superMachine. Each failure action completes its tracked operation with FAILURE and sets
 * errorAlert.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.model.crypto.DeviceIdentityLink
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.usecase.registration.PasswordlessConnectorCodeRequest
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationRequest
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_BYTES
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import kotlinx.datetime.Instant
import kotlinx.serialization.encodeToString

    /**
     * Runs in the background job. If registerNew throws, storeDevice and the success action are
     * never reached, so the state is only told about a device whose keys and new sync key are
     * already stored.
     */
    internal suspend fun IdentitySubMachine.registerNewDevice(registrationRequest: PasswordlessRegistrationRequest, newDeviceSignatureKeyPair: SignatureKeyPair, newUserUniversalKeySet: UniversalKeySet, operationId: UInt) {
        val syncSymmetricKey = SymmetricAuthenticatedEncryption.keygen()
        val registeredDevice = registrationUseCase.registerNew(registrationRequest)
        clientKeyManagement.storeDevice(registeredDevice, newDeviceSignatureKeyPair, newUserUniversalKeySet, syncSymmetricKey)
        superMachine.process(InitialDeviceSuccessfullyRegistered(operationId, registeredDevice))
    }

suspend fun IdentitySubMachine.handleRegistrationAction(
    superstate: SuperState,
    substate: IdentityState,
    identityAction: IdentityRegistrationAction
): IdentityState {
    return when (identityAction) {
        is UserSawRationale -> {
            // The flag is set both on the machine holder and in the returned substate.
            userSawPermissionRationale = IdentitySubMachine.UserSawRationaleHolder(true)
            substate.copy(userSawRationale = true)
        }
        is HideAlertDialog -> {
            substate.copy(errorAlert = null)
        }
        is HideAppTooOldAlertDialog -> {
            // Marks the update dialog as seen, so it stays hidden.
            substate.copy(
                appTooOldSeen = true,
            )
        }
        is RequestConnectorCode -> {
            val request = PasswordlessConnectorCodeRequest(
                email = identityAction.email
            )

            // addOperation returns the updated operations and a new id, and both result paths
            // capture that id so they complete this same entry later.
            val (newOperations, operationId) = substate.operations.addOperation(IdentityOperationType.REQUESTING_CODE)
            val jobCompletionBlock: suspend (UseCaseUnionException) -> Unit = { handleRegistrationFailure(it, operationId) }
            val useCase: suspend IdentitySubMachine.() -> Unit = { sendConnectorCodeRequest(request, operationId) }
            launchUseCaseAndHandleExceptions(
                failureHandlerBlock = jobCompletionBlock,
                useCaseExecutionBlock = useCase
            )

            // Returns at once with the operation still running, and the use case reports back
            // through later actions.
            substate.copy(
                emailUsedForCode = identityAction.email,
                operations = newOperations
            )
        }

        is ClaimConnectorCode -> {
            // A second registration is refused by throwing rather than by returning an unchanged
            // state.
            if (clientKeyManagement.isDeviceRegistered()) {
                throw RuntimeException("Device already registered!")
            }

            // Any running CLAIMING_CODE entry counts, so repeated claim taps while one is in
            // flight leave the state untouched.
            val alreadyRunningOperations = substate.operations.runningOperationsMap.filter {
                it.value == IdentityOperationType.CLAIMING_CODE
            }

            if (alreadyRunningOperations.isNotEmpty()) {
                logger.debug("Claim code requested while it was already processing")
                return substate // ignore the request if it's already running
            }


            val (newOperations, operationId) = substate.operations.addOperation(
                IdentityOperationType.CLAIMING_CODE
            )

            // Throws if no ConnectorCodeRequestSuccess has set potentialUserId yet.
            val sessionAsValidatedPotentialUserId = substate.potentialUserId!!


            // Every claim attempt generates a new user key set and device key pair, so keys from
            // an earlier failed attempt are never reused.
            val newUserUniversalKeySet =
                UniversalKeySet.generateUniversalKeySet(sessionAsValidatedPotentialUserId.userId.id)
            val newDeviceKeySet = CryptoSignature.generateKeyPair()
            val newDeviceId =
                DeviceId.random(sessionAsValidatedPotentialUserId.userId)

            // The first link names the server-side device under EvriNorUserId.SYSTEM. Because
            // there is no earlier link, previousLinksHash is the BLAKE2b hash of the JSON-encoded
            // user id, and validity is unbounded in both directions.
            val deviceIdentityLink = DeviceIdentityLink(
                userId = sessionAsValidatedPotentialUserId.userId,
                DeviceId(EvriNorUserId.SYSTEM, sessionAsValidatedPotentialUserId.serverId),
                deviceId = newDeviceId,
                devicePublicKey = newDeviceKeySet.publicKey,
                userSignaturePublicKey = newUserUniversalKeySet.signatureKeyPair.publicKey,
                previousLinksHash = CryptoHash.hashUByteArray(
                    data = cryptoJson.encodeToString<EvriNorUserId>(
                        sessionAsValidatedPotentialUserId.userId
                    ).encodeToUByteArray(),
                    hashLength = crypto_generichash_blake2b_BYTES,
                    hashKey = null
                ),
                validFrom = Instant.DISTANT_PAST,
                validUntil = Instant.DISTANT_FUTURE
            )
            // signString signs the JSON text and returns untyped SignedData. The cast relies on
            // that text being the encoded DeviceIdentityLink above.
            @Suppress("UNCHECKED_CAST")
            val signedDeviceIdentityLink = CryptoSignature.signString(
                data = cryptoJson.encodeToString<DeviceIdentityLink>(deviceIdentityLink),
                secretKey = newUserUniversalKeySet.signatureKeyPair.secretKey
            ) as SignedData<DeviceIdentityLink>

            // If no email is recorded, the state is returned unchanged. The CLAIMING_CODE
            // operation from newOperations is then never stored, and the generated keys are
            // discarded.
            val registrationRequest = PasswordlessRegistrationRequest(
                email = substate.emailUsedForCode ?: return substate,
                connectorCode = identityAction.connectorCode,
                deviceName = identityAction.deviceName,
                deviceId = newDeviceId,
                devicePublicKey = newDeviceKeySet.publicKey,
                userPublicKey = newUserUniversalKeySet.signatureKeyPair.publicKey,
                signedInitialDeviceLink = signedDeviceIdentityLink,
                deviceType = DeviceType.currentDeviceType
            )

            // Claim failures go to handleClaimCodeFailure, not handleRegistrationFailure, and they
            // carry the same operation id.
            val jobCompletionBlock: suspend (UseCaseUnionException) -> Unit = { handleClaimCodeFailure(it, operationId) }
            val useCase: suspend IdentitySubMachine.() -> Unit = {
                registerNewDevice(
                    registrationRequest,
                    newDeviceKeySet,
                    newUserUniversalKeySet,
                    operationId
                )
            }
            launchUseCaseAndHandleExceptions(
                failureHandlerBlock = jobCompletionBlock,
                useCaseExecutionBlock = useCase
            )

            // The running CLAIMING_CODE entry stored here is what the duplicate-claim guard above
            // checks.
            substate.copy(
                operations = newOperations
            )
        }

        is InitialDeviceSuccessfullyRegistered -> {
            // Marks the claim operation as successful, using the id passed through
            // registerNewDevice.
            val newOperations = substate.operations.completeOperation(
                identityAction.operationId,
                OperationStatus.SUCCESS,
                EvriNorStrings.commonStrings.success
            )
            // Clearing emailUsedForCode means any later claim returns the state unchanged until a
            // new code is requested.
            substate.copy(
                deviceRegistered = true,
                currentDevice = identityAction.device,
                emailUsedForCode = null,
                operations = newOperations,
            )


        }

        is ConnectorCodeRequestSuccess -> {
            // Stores the potentialUserId that ClaimConnectorCode later requires and completes the
            // request operation.
            substate.copy(
                potentialUserId = identityAction.potentialUserId,
                operations = substate.operations.completeOperation(
                    identityAction.operationId,
                    OperationStatus.SUCCESS,
                    EvriNorStrings.commonStrings.success
                )
            )
        }

        is ConnectorCodeRequestFailed -> {
            val newOperations = substate.operations.completeOperation(
                identityAction.operationId,
                OperationStatus.FAILURE,
                identityAction.message
            )
            // Clearing the email makes a claim attempted after this failure return the state
            // unchanged.
            substate.copy(
                emailUsedForCode = null,
                errorAlert = identityAction.failure,
                operations = newOperations
            )

        }

        is ClaimCodeRequestFailed -> {
            // emailUsedForCode and potentialUserId are kept, so the user can retry with another
            // code without requesting a new one.
            substate.copy(
                errorAlert = identityAction.failureCause, operations = substate.operations.completeOperation(
                    identityAction.operationId,
                    OperationStatus.FAILURE,
                    identityAction.message
                )
            )
        }

    }
}
