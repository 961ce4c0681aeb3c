package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationRequest

    /**
     * Registers this device with the server, stores its keys locally, then notifies the super
     * machine under the caller's operationId.
     */
    internal suspend fun IdentitySubMachine.registerNewDevice(registrationRequest: PasswordlessRegistrationRequest, newDeviceSignatureKeyPair: SignatureKeyPair, newUserUniversalKeySet: UniversalKeySet, operationId: UInt) {
        val syncSymmetricKey = SymmetricAuthenticatedEncryption.keygen()
        val registeredDevice = registrationUseCase.registerNew(registrationRequest)
        // Storage runs only after registerNew returns, so a failed registration leaves no stored
        // device or keys.
        clientKeyManagement.storeDevice(registeredDevice, newDeviceSignatureKeyPair, newUserUniversalKeySet, syncSymmetricKey)
        // The success event is sent only once the keys are stored.
        superMachine.process(InitialDeviceSuccessfullyRegistered(operationId, registeredDevice))
    }
