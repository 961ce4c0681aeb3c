/*
 * Exposes MementoStoragePermissionStrings as a singleton tagged with the en_US locale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object MementoStoragePermissionStringsEnUs: MementoStoragePermissionStrings()
