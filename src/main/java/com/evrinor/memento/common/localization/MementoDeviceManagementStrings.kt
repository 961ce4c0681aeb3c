/*
 * Default texts for the device management screen: the heading, the explanation, device labels, and
 * the states shown while the device list is fetched or when fetching it fails.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoDeviceManagementStrings() : LocalizationDefinitions {
    open val title: String = "Manage Devices"
    open val explanation: String = "Here you can find a list of devices that have access to your account. You can rename or remove them."
    open val smartphone: String = "Smartphone"
    open val computer: String = "Computer"
    open val browser: String = "Browser"
    open val addDevice: String = "Add device"
    open val thisDevice: String = "this device"
    /**
     * These two have the same values as the two labels above but are separate properties, so
     * overriding one does not change the other.
     */
    open val deviceTypeSmartphone: String = "Smartphone"
    open val deviceTypeComputer: String = "Computer"
    open val retrievingDevices: String = "Retrieving device list from server."
    open val couldntRetrieveDevices: String = "Couldn't retrieve devices from server, please try again later."
}
