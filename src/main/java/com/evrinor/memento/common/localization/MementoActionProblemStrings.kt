/*
 * Default messages for problems found before items are transferred into a folder, such as name
 * clashes, clashes that differ only in capitalisation, forbidden names or endings, empty files and
 * too little space. Fixed messages are properties. Messages that carry data are functions that
 * build the text from their arguments. Every member is open, so a locale object can replace any
 * single message and inherit the rest.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoActionProblemStrings() : LocalizationDefinitions {

    open val twoFilesWithSameName: String = "Two files with same name cannot be copied to the same folder"
    open val twoFoldersWithSameName: String = "Two folders with same name cannot be copied to the same folder"
    open val fileAndFolderWithSameName: String = "File and a folder with a same name cannot be copied to the same folder"
    open val multipleItemsWithSameName: String = "There are multiple files and/or folders with the same name in target folder"
    open val sourceItemsWithSameName: String = "In the files you are trying to transfer there are multiple files and/or folders with the same name."
    open val sameNameDifferentCapitalisation: String = "In the files you are trying to transfer there are multiple files and/or folders with the same name and different capitalisation."
    open val emptyFileUnallowed: String = "There are empty files in the files you are trying to transfer. This provider doesn't allow that"
    open val fileWithSameNameExists: String = "There is already a file with the same name."
    open val folderWithSameNameExists: String = "There is already a folder with the same name."
    open val itemWithSameNameExists: String = "There is already an item with the same name."
    open val itemWithSameNameDifferentCapitalisationExists: String = "There is already an item with the same name but different capitalisation."
    /**
     * Each list in these three functions is inserted through its toString form, with brackets and
     * comma separators. For example, listOf("<", ">") gives "[<, >] are forbidden as ending
     * characters." and an empty list gives "[] are forbidden as ending characters.".
     */
    open fun nameHasForbiddenEndingCharacters(forbiddenCharacters: List<String>): String =
        "$forbiddenCharacters are forbidden as ending characters."
    open fun nameHasForbiddenCharacters(forbiddenCharacters: List<String>): String =
        "$forbiddenCharacters are forbidden in the file name."
    open fun nameIsForbidden(reservedFileNames: List<String>): String =
        "$reservedFileNames are not allowed as file names."
    // Sizes are given in bytes and shown in kilobytes
    open fun notEnoughSpace(
        requiredSpace: ULong,
        freeSpace: ULong
    ): String =
        "Insufficient storage space: ${requiredSpace / 1024u} KB needed, ${freeSpace / 1024u} KB is free."
    /**
     * Shares its name with the two-argument function above, and Kotlin picks between them by the
     * call form. This fixed text is the variant without sizes. In the function, unsigned division
     * truncates: 1536 bytes show as 1 KB, and anything below 1024 bytes shows as 0 KB.
     */
    open val notEnoughSpace: String = "Not enough space free space in target storage."

}
