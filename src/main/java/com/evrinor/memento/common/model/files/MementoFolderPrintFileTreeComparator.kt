package com.evrinor.memento.common.model.files

import kotlin.comparisons.compareValues

// Orders (key, folder) pairs by the folder's name.
class MementoFolderPrintFileTreeComparator<T> : Comparator<Any?> {
    /**
     * Anything but a Pair whose second is a MementoFolder throws ClassCastException.
     */
    override fun compare(a: Any?, b: Any?): Int {

        return compareValues(
            ((a as Pair<*, *>).second as MementoFolder).name,
            ((b as Pair<*, *>).second as MementoFolder).name
        )
    }

}
