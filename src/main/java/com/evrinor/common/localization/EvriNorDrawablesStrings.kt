/*
 * Defines descriptive texts for drawable icons, each open so a locale object can override just the
 * entries it translates while the rest keep these English texts.
 */
package com.evrinor.common.localization

abstract class EvriNorDrawablesStrings: LocalizationDefinitions {
    open val operationsIcon = "Icon representing running and completed operations"

    open val success = "A checkmark icon representing success"
    open val failure = "A triangle with an x icon representing failure"
    open val information = "A letter i inside circle icon representing information"
    open val exit = "An icon of a leter X, representing cancel or exit"
    open val lock = ""
}
