/*
 * Holds the English title, explanation and Ok/Cancel button texts of the prompt asking for access
 * to all files.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoStoragePermissionStrings: LocalizationDefinitions {
    val title = "Storage permission"
    val text = "For local storage access to work, we need you to permit us to access all files"
    val positive = "Ok"
    val negative = "Cancel"
}
