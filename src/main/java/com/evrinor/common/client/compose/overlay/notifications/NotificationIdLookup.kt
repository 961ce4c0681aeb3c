/*
 * Returns the id stored at a position in idsToShow; an out-of-range position throws.
 */
package com.evrinor.common.client.compose.overlay.notifications

internal class NotificationIdLookup(private val idsToShow: List<Int>) : (Int) -> Int {
    override fun invoke(index: Int) = idsToShow[index]
}
