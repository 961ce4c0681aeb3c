/*
 * Formats the server-failure message around a reason; subclasses may override the wording.
 */
package com.evrinor.common.localization

abstract class CommonExceptionsStrings: LocalizationDefinitions {
    open fun generalServerException(reason: String) = "Server couldn't process the request, reason given: $reason"
}
