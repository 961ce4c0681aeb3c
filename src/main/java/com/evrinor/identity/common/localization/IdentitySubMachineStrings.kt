/*
 * Holds the English default labels for identity operations. Locale objects subclass this class and
 * override only the labels they translate, so any label a subclass leaves alone keeps the English
 * text given here.
 */
package com.evrinor.identity.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class IdentitySubMachineStrings: LocalizationDefinitions {

    open val operationsLabel: String = "Identity"
    open val requestingCode: String = "Requesting registration code"
    open val addingDevice: String = "Adding new device"
    open val claimingCode: String = "Completing registration using code"
    open val exchangingInformation: String = "Exchange point created"
    open val removingDevice: String = "Removing device"
    open val gettingAllDevices: String = "Getting all devices"
    open val modifyingDevice: String = "Modifying device"

}
