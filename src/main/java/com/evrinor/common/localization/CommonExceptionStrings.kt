/*
 * Holds shared English exception texts as plain vals, which are final, so locale objects cannot
 * override them.
 */
package com.evrinor.common.localization

abstract class CommonExceptionStrings: LocalizationDefinitions {
    val checkNetwork: String = "Network problems, check your internet connection."
    val serverFailure: String = "Server couldn't process request. Please try again later."

}
