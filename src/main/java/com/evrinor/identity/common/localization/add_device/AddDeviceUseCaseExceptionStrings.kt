/*
 * Holds the English error messages for adding a device to an identity: one message builder plus
 * fixed strings. None of these members is open, so every subclass inherits exactly this text and
 * cannot replace any of it per locale.
 */
package com.evrinor.identity.common.localization.add_device

import com.evrinor.common.localization.LocalizationDefinitions

abstract class AddDeviceUseCaseExceptionStrings : LocalizationDefinitions {

    /**
     * The limit is appended to the end of the message, so a limit of 5u yields a text ending in
     * "devices: 5".
     */
    fun deviceLimitReached(limit: UInt): String =
        "You have reached maximum number of registered devices: $limit"

    val storedKeyMismatchException = "Public key of device used to add new device doesn't mach the server side stored key"
    val userLockedOrBanned = "User is locked/banned"
    val deviceDoesntExist = "Device doesnt exist"
    val deviceChainMismatchException = "Identity chain mismatch between device that is trying to add new device and that device"
    val storedDeviceMismatchException = "Stored identity chain and chain from request don't match for adder device"
    val deviceIdMismatchException = "Device id in device identity chain and request don't match"
    val publicKeyMismatchException = "Public key in device identity chain and request don't match"
    val unexpectedIdentityListSizeException = "Unexpected adder/new link list size"
    val identityChainMismatchException = "Adder and new identity chains don't mach"
    val signatureMismatchException = "Adder is not the one who signed new device"
    val exchangePointDoesntExist = "Exchange point doesnt exist"

}
