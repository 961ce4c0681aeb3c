/*
 * Defines the default English texts for the sync-progress screen as open members, so a locale
 * subclass overrides only what it translates. accountAdded and accountRemoved insert an already
 * human-readable type and name: "Dropbox account" and "Work" give "Dropbox account named Work has
 * been added."
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

public abstract class MementoSyncChangesStrings : LocalizationDefinitions {
    open val title = "mementō synchronization in progress"
    open val explanation =
        "We are now synchronizing your memento storage data. Below you can see what changes have happened and if you need to take some actions."
    open val authorizationNeeded =
        "We need you to authorize it for use on this device"
    open val authorizationItemTitle = "Authorization"
    open val changeItemTitle = "Change"
    open val authorizeButtonText = "Authorize"
    /**
     * A getter rather than a stored copy, so a subclass that overrides authorizeButtonText also
     * changes authorize without overriding it separately.
     */
    open val authorize: String get() = authorizeButtonText
    open val processing = "Processing"
    open val retry = "Retry"
    open val dismissButtonText = "Dismiss"
    open val authorizationButtonDescription =
        "Authorize this account for use on this device"
    open val dismissButtonDescription =
        "Dismiss actions, ones that require user input are dismissed temporarily"

    open val checkBrowser = "Please check your browser to authorize the account."

    open val listTitle  = "What’s going on?"

    open val nothingToSee = "Nothing to see"
    open val allSynced = "Your storages are all synced."
    /**
     * @param accountType human-readable account type eg. "Dropbox account"
     * @param accountName human-readable account name
     */
    open fun accountAdded(accountType: String, accountName: String) =
        "$accountType named $accountName has been added."


    /**
     * @param accountType human-readable account type eg. "Dropbox account"
     * @param accountName human-readable account name
     */
    open fun accountRemoved(accountType: String, accountName: String) =
        "$accountType named $accountName has been removed."


}
