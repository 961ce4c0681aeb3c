/*
 * Default texts for the account management screen, covering the email display and the confirmation
 * before deleting the account. Every member is open, so a locale subclass can replace any text on
 * its own.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class AccountManagementStrings() : LocalizationDefinitions {
    open val title: String = "Manage account"

    open val aboutText: String = "Here you can manage your account"

    open val yourEmail: String = "This is the email connected to your account: "

    open val loadingEmail: String = "Loading"

    open val failedGettingEmail: String = "Error!"

    open val deleteMyAccount: String = "Delete my account"

    open val deleteAccountConfirmationTitle: String = "Delete account"

    open val deleteAccountConfirmation: String = "Are you sure you want to delete your account? All data on Acme Software servers will be irretrievably deleted, and you will be logged out on all registered device."
}
