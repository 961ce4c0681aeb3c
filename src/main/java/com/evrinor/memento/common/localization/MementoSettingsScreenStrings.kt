/*
 * Holds the English titles for the settings screen, its two sections and the entries for account,
 * legal, billing and licence pages.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoSettingsScreenStrings: LocalizationDefinitions {
    val screenTitle = "Settings"
    val cloudManagementSectionTitle = "Cloud management"
    val manageDevices = "Manage devices"
    val synchronization = "Synchronization"
    val personalSectionTitle = "Other"
    val impressum = "Legal notice"
    val payment = "Payment and billing"
    /**
     * This value is joined with MementoStrings.mementoLabel when each instance initialises, not
     * when it is shown.
     */
    val about = "About " + MementoStrings.mementoLabel
    val privacyPolicy = "Privacy Policy"
    val termsOfUse = "Terms of use"
    val openSourceLicenses = "Open source licences"
    val accountManagement = "Manage account"
}
