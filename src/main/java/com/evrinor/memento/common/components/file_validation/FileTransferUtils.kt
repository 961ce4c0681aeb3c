package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

/**
 *  Checks if any of the source elements will remain in source location
 *  ie. source element list contains target itself
 */
fun checkIfAnySourceElementStaysInPlace(sourceSet: Set<MementoFileItem>, target: MementoFolder): Boolean {
    // True if an item is the target itself or already sits directly in it.
    for (item in sourceSet) {
        if (item == target) {
            return true
        }
        if (item.parent == target) {
            return true
        }
    }
    return false
}

/**
 * True if any source folder is the target or one of its ancestors.
 */
fun checkIfTargetIsDescendantOfSource(sourceSet: Set<MementoFileItem>, target: MementoFolder): Boolean {
    for (item in sourceSet.filterIsInstance<MementoFolder>()) {
        var temp: MementoFolder = target
        // Stops at the root without comparing it, so a root source folder is never matched.
        while (temp.parent != null) {
            if (temp == item) {
                return true
            }
            temp = temp.parent!!
        }
    }
    return false
}
