/*
 * Holds the English labels for the search screen: its filter controls, a year range and the names
 * of file categories.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoSearchStrings: LocalizationDefinitions {
    val title = "Search"
    val filters = "Filters"
    val drives = "Drives"
    val fileCategory = "Category"
    val resetFilters = "reset filters"
    val yearsTo = "Year to (YYYY)"
    val yearsFrom = "Year from (YYYY)"
    /**
     * These are the category names, one for each file type from Audio to Other.
     */
    val audio = "Audio"
    val video = "Video"
    val image = "Image"
    val document = "Document"
    val spreadsheet = "Spreadsheet"
    val pdf = "PDF"
    val other = "Other"
}
