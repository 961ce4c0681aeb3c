/*
 * Tags the device management texts object with the en_US locale and keeps every base class
 * default.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object MementoDeviceManagementStringsEnUs : MementoDeviceManagementStrings()
