/*
 * Click handler with the list handler's signature that ignores every event; being private, only
 * code in this file can use it.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import com.evrinor.common.client.compose.util.EventPosition
import com.evrinor.common.client.compose.util.InteractionModifiers

private object FileItemListNoOpClickHandler : (EventPosition, InteractionModifiers) -> Unit {
    override fun invoke(
        navigatedFileLocationEventPosition: EventPosition,
        navigatedFileLocationInteractionModifiers: InteractionModifiers
    ) {
        //NoOp
    }

}
