/*
 * Orders pairs by the name of the second element's file item; the first element plays no part in
 * the order.
 */
package com.evrinor.memento.client.common.statemachine.storage

class PrintTreeComparator<T>() : Comparator<Pair<T, PresentableFileItemNode>> {
    override fun compare(a: Pair<T, PresentableFileItemNode>, b: Pair<T, PresentableFileItemNode>): Int = compareValues(a.second.mementoFileItem.name, b.second.mementoFileItem.name)
}
