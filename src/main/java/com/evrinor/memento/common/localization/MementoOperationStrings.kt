/*
 * Holds the English descriptions of file and storage operations, such as copying, syncing or a
 * transfer check. Locale objects subclass it and inherit these texts. The properties are not open,
 * so a subclass cannot override them.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoOperationStrings: LocalizationDefinitions {
    val copyOperationTypeDescription = "Copying"
    val moveOperationTypeDescription = "Moving"
    val deleteOperationTypeDescription = "Deleting"
    val renameOperationTypeDescription = "Renaming"
    val addFolderOperationTypeDescription = "Adding folder"
    val gettingStorageInfo = "Getting storage information"
    val removeStorageOperationTypeDescription = "Removing storage"
    val addStorageOperationTypeDescription = "Adding storage"
    val syncingOperationTypeDescription = "Syncing"
    val transferProblemOperationTypeDescription = "File transfer check"
}
