/*
 * Sort orders for file listings, each mapped by description() to its localized label among the
 * file browser screen strings.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.localization.MementoStrings

enum class SortBy {
    BY_NAME,
    BY_MODIFICATION_DATE,
    SIZE
    ;

    fun description(): String {
        // The exhaustive when needs a branch for each new constant.
        return when(this) {
            BY_NAME -> MementoStrings.mementoFileBrowserScreenStrings.name
            BY_MODIFICATION_DATE -> MementoStrings.mementoFileBrowserScreenStrings.lastTouched
            SIZE -> MementoStrings.mementoFileBrowserScreenStrings.size
        }
    }
}
