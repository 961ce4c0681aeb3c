/*
 * Default English progress card titles, open so each locale can override them.
 */
package com.evrinor.common.localization

abstract class ProgressCardStrings :  LocalizationDefinitions {
    open val progressCardTitle = "What's going on?"

    open val removeFinishedOperations = "Tidy up history"
}
