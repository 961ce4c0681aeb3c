/*
 * Polls the add-device service once a second until an onboarding package for this new device's
 * temporary encryption key pair arrives. When the package names this device's signature public
 * key, it derives the user's universal key set from the package seed and user id, stores the
 * device, keys and sync key through clientKeyManagement, then tells superMachine the device is
 * ready to sync. The caller's Ref.BooleanRef both stops the loop and shows the caller that a
 * package was received.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.kdf.KdfKey
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.delay

internal suspend fun IdentitySubMachine.checkOnboardingPackage(
    retrievedOnboarding: Ref.BooleanRef,
    identityAction: IdentityAddingNewDeviceAction,
    newDeviceTemporaryEncryptionKeyPair: AsymmetricAuthenticatedEncryptionKeyPair,
    newDeviceSignatureKeyPair: SignatureKeyPair,
) {
    // The loop runs until the shared flag turns true; it is set here on the first non-null
    // package, so one call stores and reports at most once.
    while (retrievedOnboarding.element.not()) {
        // The cast throws ClassCastException for any other action type; a null result means no
        // package yet, and the loop waits and retries.
        val onboardingPackage =
            addDeviceUseCase.retrieveOnboardingPackage(
                (identityAction as NewDeviceSideStartExchangeByAddingDeviceCredentials).exchangePointCode,
                newDeviceTemporaryEncryptionKeyPair
            )
        if (null != onboardingPackage) {
            // The flag is set before the key check, so after a mismatch throws, the flag stays
            // true.
            retrievedOnboarding.element = true
            logger.debug("Got onboarding package $onboardingPackage")
            // Keys are only stored when the package names this device's signature public key;
            // otherwise nothing is stored and the check fails, so readiness is not reported.
            if (onboardingPackage.newDevice.publicKey == newDeviceSignatureKeyPair.publicKey) {
                // The key set comes from the package seed, wrapped as a KdfKey, together with the
                // user id of the device the package names.
                val userUniversalKeySet = UniversalKeySet.createFromKdfKey(
                    KdfKey(
                        onboardingPackage.keySetSeed
                    ), onboardingPackage.newDevice.userId.id
                )
                clientKeyManagement.storeDevice(
                    device = onboardingPackage.newDevice,
                    deviceSignatureKeyPair = newDeviceSignatureKeyPair,
                    userUniversalKeySet = userUniversalKeySet,
                    syncSymmetricKey = SymmetricAuthenticatedEncryptionKey(
                        onboardingPackage.syncDataSymmetricKey
                    )
                )
            } else {
                throw AddDeviceUseCase.PublicKeyMismatchException().toUseCaseUnionException()
            }

            logger.debug("Device ready to sync")
            superMachine.process(
                NewDeviceReadyToSync(
                    device = onboardingPackage.newDevice
                )
            )
        }
        // This runs after the successful pass too, so returning takes one more second; the
        // suspending delay also lets cancellation stop the polling.
        delay(1000)
    }
}
