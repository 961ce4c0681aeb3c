/*
 * Shared default texts for prompts on leaving, unsupported versions, reinstalling and dismissing,
 * each open for locale overrides.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoCommonStrings() : LocalizationDefinitions {
    open val checkLeaveMemento: String = "Are you sure you want to leave memento"
    open val unsupportedVersion: String = "You are running an unsupported verision of memento, please update to the latest version"
    open val uninstallAndReinstall: String = "Uninstall and reinstall"
    open val dismiss: String = "Dismiss"
}
