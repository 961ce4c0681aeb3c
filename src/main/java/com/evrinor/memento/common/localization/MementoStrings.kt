/*
 * Sets up localization for this app and gathers its string groups behind one object.
 * initializeMementoStrings hands MementoLocalizedStringProvider and a locale to the shared
 * initializeLocalization. MementoStrings then exposes each group through a delegate created by a
 * matching provider class. A few shortcuts forward to one group.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.initializeLocalization
import com.evrinor.utils.locale.Locale

/**
 * The en_US default matches the tag on the LocalizedStringImplementation objects in this package.
 */
public fun initializeMementoStrings(locale: Locale = Locale("en_US")) {
    initializeLocalization(localizedStringProvider = MementoLocalizedStringProvider, locale)
}

object MementoStrings {
    /**
     * Fixed brand label held as a plain constant, so it never goes through a locale lookup.
     */
    val mementoLabel: String = "mementō"
    /**
     * Custom getters, so each read goes through the mementoFileBrowserScreenStrings delegate
     * rather than copying its value once at object initialization.
     */
    val cancel: String get() = mementoFileBrowserScreenStrings.cancel
    val rename: String get() = mementoFileBrowserScreenStrings.rename
    val mementoDrawablesStrings: MementoDrawablesStrings by MementoDrawablesStringsProvider()
    val mementoAddRemoteStorageStrings: MementoAddRemoteStorageStrings by MementoAddRemoteStorageStringsProvider()
    val mementoCreateUserExceptionStrings: MementoCreateUserExceptionStrings by MementoCreateUserExceptionStringsProvider()
    val mementoSyncChangesStrings: MementoSyncChangesStrings by MementoSyncChangesStringsProvider()
    val mementoCommonStrings: MementoCommonStrings by MementoCommonStringsProvider()
    /**
     * Same type and provider class as mementoCommonStrings but its own delegate instance, so both
     * names yield MementoCommonStrings.
     */
    val mementoCommonTranslations: MementoCommonStrings by MementoCommonStringsProvider()
    val mementoSearchStrings: MementoSearchStrings by MementoSearchStringsProvider()
    val mementoFileBrowserScreenStrings: MementoFileBrowserScreenStrings by MementoFileBrowserScreenStringsProvider()
    val mementoDeviceManagementStrings: MementoDeviceManagementStrings by MementoDeviceManagementStringsProvider()
    val aboutMementoStrings: AboutMementoStrings by AboutMementoStringsProvider()
    val accountManagementStrings: AccountManagementStrings by AccountManagementStringsProvider()
    val impressumStrings: ImpressumStrings by ImpressumStringsProvider()
    val actionProblemsString: MementoActionProblemStrings by MementoActionProblemStringsProvider()
    val mementoSettingsScreenStrings: MementoSettingsScreenStrings by MementoSettingsScreenStringsProvider()
    val mementoUserSubMachineStrings: MementoUserSubMachineStrings by MementoUserSubMachineStringsProvider()
    val mementoUserStorageSubMachineStrings: MementoUserStorageSubMachineStrings by MementoUserStorageSubMachineStringsProvider()
    val mementoOperationStrings: MementoOperationStrings by MementoOperationStringsProvider()
    val mementoCrashDialogStrings: MementoCrashDialogStrings by MementoCrashDialogStringsProvider()
    val mementoStoragePermissionStrings: MementoStoragePermissionStrings by MementoStoragePermissionStringsProvider()
}
