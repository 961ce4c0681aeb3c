/*
 * Holds the labels, prompts and messages of the file browser screen, each an open property or
 * function with an English default. Locale objects override single members, and anything they do
 * not override falls back to this text. Most members are constants, a few are getters that reuse
 * another label, and the functions build sentences around values the caller passes in, which lets
 * a locale move those values within its sentence.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoFileBrowserScreenStrings : LocalizationDefinitions {

    open val name: String = "Name"
    open val lastTouched: String = "Last touched"
    open val size: String = "Size"
    open val removeStorage: String = "Remove"
    open val account: String = "Account"
    open val addDriveAccount: String = "Add drive account"
    open val multiSelect: String = "Select multiple"
    open val selected: String = "Selected"
    open val move: String = "Move"
    open val copy: String = "Copy"
    open val rename: String = "Rename"
    open val replace: String = "Replace"
    open val applyToAll: String = "Apply to all"
    open val download: String = "Download"
    open val delete: String = "Delete"
    open val moveToTrash: String = "Move to trash"
    open val permanentlyDelete: String = "Delete permanently"
    open val moveToTrashOrDelete: String = "Are you sure you want to move to trash or delete permanently?"
    open val moveToTrashQuestion: String = "Are you sure you want to move to trash?"
    open val create: String = "Create"
    open val cancel: String = "Cancel"
    /**
     * These getters read cancel, rename and replace on every access, so a locale that overrides
     * only the base label changes the button text too, unless it also overrides the button
     * property itself.
     */
    open val cancelTransfer: String get() = cancel
    open val renameButton: String get() = rename
    open val replaceButton: String get() = replace
    open val settings: String = "Account settings"
    open val navigation: String = "Navigation"
    open val addNewSpace: String = "Add a new space"
    open val chooseDrive: String = "Choose drive"
    open val sortBy: String = "Sort By"
    open val experienceFullSolution: String = "to experience the full  mement\u014d solution"
    open val newFolder: String = "New Folder"
    open val syncDevice: String = "Sync another device"
    open val bottomDrawerOptions: String = "What would you like to do?"
    open val folder: String = "folder"
    open val folderName: String = "Folder name"
    open val file: String = "file"
    open val to: String = "to"
    open val actions: String = "Actions"
    open val actionProblems: String = "Action problems"
    open val sourceProblems: String = "Source problems"
    open val destinationProblems: String = "Destination problems"
    open val seemsToBeAProblem: String = "There seems to be a problem."
    open val tryAgain: String = "Try again"
    open val areYouSure: String = "Are you sure?"
    open val multipleFilesSameName: String = "It seems you already have a file with this name at the target location. What would you like to do?"
    open val localStorage: String = "Local storage"
    open val showHidden: String = "Show hidden"
    open val hideHidden: String = "Hide hidden"
    open val refresh: String = "Refresh"
    open val openFileError: String = "Could not open file!"
    open val openFileLocalOnly: String = "Opening files is only supported on local storage at this moment"
    open val namingProblem: String = "Naming problem"

    /**
     * Counts arrive as already formatted strings, so the caller decides the number format;
     * dragItemInfo("3") returns "Selected 3 items", with no singular form for a count of one.
     */
    open fun dragItemInfo(sourceSize: String) : String {
        return "Selected $sourceSize items"
    }
    open fun movingItemsInfo(sourceSize: String) : String {
        return "Moving $sourceSize items"
    }
    open fun selectedItems(number: String) : String {
        return "$number items"
    }

    open fun moveExplanation(source: String, destination: String) : String {
        return "Do you want to move $source to $destination?"
    }
    /**
     * Unlike its neighbours this takes a UInt, so the count can't be negative and is printed in
     * its default form: 4u and "Docs" give "Do you want to move 4 items to Docs?".
     */
    open fun moveSeveralItemsExplanation(numberOfFiles: UInt, destination: String): String {
        return "Do you want to move $numberOfFiles items to $destination?"
    }

    /**
     * The provider name follows the verb, so "Dropbox" yields "Add Dropbox"; a locale whose word
     * order differs overrides the whole function.
     */
    open fun addDriveButton(providerName: String): String {
        return "Add $providerName"
    }

}
