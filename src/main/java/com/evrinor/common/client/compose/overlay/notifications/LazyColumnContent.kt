/*
 * Renders notifications into a lazy list: first one item per operation id in idsToShow, then one
 * per ad hoc id in adHocIdsToShow. Each item starts hidden, scales in and out through
 * AnimatedVisibility, and has its visibility flag driven by two launched effects keyed to its id.
 * The caller's id lists and shown-id sets are held by reference and passed into the hide effect,
 * so that state is shared with the caller. Ad hoc entries whose instant has already passed are
 * never drawn and are only added to shownAdHocIds.
 */
package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Implements (LazyListScope) -> Unit so an instance can be handed directly to a lazy column as its
 * content. Ids are stored as Int in the lists and sets but looked up as UInt in the maps.
 */
internal class LazyColumnContent(
    val idsToShow: MutableList<Int>,
    val adHocIdsToShow: MutableList<Int>,

    val allOperations: Map<UInt, Triple<OperationDescription, OperationStatus, String>>,
    val boxWithConstraintsScope: BoxWithConstraintsScope,
    val notificationStyles: NotificationStyles,
    val shownIds: MutableSet<Int>,
    val allAdHocNotifications: MutableMap<UInt, Pair<String, Instant>>,
    val shownAdHocIds: MutableSet<Int>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Item counts are read from the lists at the moment invoke runs. Key lookups are built
        // over the same list that each item reads by index.
        lazyListScope.items(
            count = idsToShow.size,
            key = NotificationIdLookup(idsToShow),
            itemContent = notificationItemContent(
                allOperations,
                idsToShow,
                boxWithConstraintsScope,
                notificationStyles,
                shownIds
            )
        )

        lazyListScope.items(
            count = adHocIdsToShow.size,
            key = NotificationIdLookup(adHocIdsToShow)
        ) { index ->
            val visible = remember { mutableStateOf(false) }
            // Every ad hoc id in the list must have an entry in allAdHocNotifications, otherwise
            // the !! throws during composition.
            val notificationData = allAdHocNotifications[adHocIdsToShow[index].toUInt()]!!
            val currentInstant = Clock.System.now()
            // The check is strict, so an entry whose instant equals now already counts as expired.
            // For example, an entry ten seconds ahead is shown, but any recomposition after those
            // ten seconds takes the else branch instead.
            if (notificationData.second > currentInstant) {
                AnimatedVisibility(
                    visible = visible.value,
                    enter = scaleIn(),
                    exit = scaleOut(),
                    content = adHocNotificationContent(
                        boxWithConstraintsScope,
                        notificationData,
                        notificationStyles
                    )
                )
                // Keyed by the id, so the effect starts when the item enters composition and
                // restarts only if a different id lands at this index.
                LaunchedEffect(
                    key1 = adHocIdsToShow[index],
                    block = remember(visible) {
                        // Remembering on the state object gives the same block for as long as the
                        // item keeps its visibility state.
                        ShowAfterDelayEffect(visible)
                    }
                )
                // This block is created anew on every recomposition without remember, but
                // LaunchedEffect only uses the block present when it launches or its key changes.
                LaunchedEffect(
                    key1 = adHocIdsToShow[index],
                    block = HideAfterDelayEffect(visible, shownAdHocIds, adHocIdsToShow, index)
                )
            } else {
                // Expired notifications are only marked as shown, never displayed
                shownAdHocIds.add(adHocIdsToShow[index])
            }

        }
    }
}

/**
 * One operation notification: shown shortly after it enters the list, hidden after a while, then
 * its id is marked as shown.
 */
private fun notificationItemContent(
    allOperations: Map<UInt, Triple<OperationDescription, OperationStatus, String>>,
    idsToShow: List<Int>,
    boxWithConstraintsScope: BoxWithConstraintsScope,
    notificationStyles: NotificationStyles,
    shownIds: MutableSet<Int>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val visible = remember { mutableStateOf(false) }
    // Every id in idsToShow comes from the completed operations merged into allOperations.
    val operation = allOperations[idsToShow[index].toUInt()]!!
    AnimatedVisibility(
        visible = visible.value,
        enter = scaleIn(),
        exit = scaleOut(),
        content = {
            with(NotificationVisibilityContent(boxWithConstraintsScope, operation, notificationStyles)) {
                // Called with the NotificationVisibilityContent instance from the with block as
                // its receiver.
                invoke()
            }
        }
    )
    LaunchedEffect(
        key1 = idsToShow[index],
        block = remember(visible) {
            ShowAfterDelayEffect(visible)
        }
    )
    LaunchedEffect(
        key1 = idsToShow[index],
        block = HideAfterDelayEffect(visible, shownIds, idsToShow, index)
    )
}

/**
 * Ad hoc messages always use the information style; their expiry instant is not shown.
 */
private fun adHocNotificationContent(
    boxWithConstraintsScope: BoxWithConstraintsScope,
    notificationData: Pair<String, Instant>,
    notificationStyles: NotificationStyles
): @Composable AnimatedVisibilityScope.() -> Unit = {
    boxWithConstraintsScope.smallOrLarge(
        small = {
            NotificationSmall(notificationData.first, notificationStyles.informationStyle)
        },
        large = {
            NotificationLarge(notificationData.first, notificationStyles.informationStyle)
        }
    )
}
