package com.evrinor.common.localization

/**
 * Marker interface for all of the localization definitions classes
 */
interface LocalizationDefinitions {

}
