package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Builds the lazy list of notifications as a LazyListScope lambda, so it can be passed directly
 * where list content is expected.
 */
private class LazyColumnContent(
    val idsToShow: MutableList<Int>,
    val adHocIdsToShow: MutableList<Int>,

    val allOperations: Map<UInt, Triple<OperationDescription, OperationStatus, String>>,
    val boxWithConstraintsScope: BoxWithConstraintsScope,
    val dirty: Int,
    val notificationStyles: NotificationStyles,
    val shownIds: MutableSet<Int>,
    val allAdHocNotifications: MutableMap<UInt, Pair<String, Instant>>,
    val shownAdHocIds: MutableSet<Int>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Operation notifications come first in the list, followed by ad-hoc ones.
        lazyListScope.items(
            count = idsToShow.size,
            key = idsToShowKey(idsToShow),
            itemContent = notificationItemContent(
                allOperations,
                idsToShow,
                boxWithConstraintsScope,
                dirty,
                notificationStyles,
                shownIds
            )
        )

        lazyListScope.items(
            count = adHocIdsToShow.size,
            key = idsToShowKey(adHocIdsToShow)
        ) { index ->
            val visible = remember { mutableStateOf(false) }
            // The !! assumes every id in adHocIdsToShow has an entry in allAdHocNotifications; a
            // missing one throws during composition.
            val notificationData = allAdHocNotifications[adHocIdsToShow[index].toUInt()]!!
            val currentInstant = Clock.System.now()
            // The second element is the expiry instant; a notification is composed only while it
            // lies in the future, checked on each recomposition.
            if (notificationData.second > currentInstant) {
                AnimatedVisibility(
                    visible = visible.value,
                    enter = scaleIn(),
                    exit = scaleOut(),
                    content = adHocNotificationContent(
                        boxWithConstraintsScope,
                        dirty,
                        notificationData,
                        notificationStyles
                    )
                )
                // Both effects are keyed on the notification id, so they restart only when the id
                // at this position changes, not on every recomposition.
                LaunchedEffect(
                    key1 = adHocIdsToShow[index],
                    block = remember(visible) {
                        notificationVisibilityEffect(visible)
                    }
                )
                LaunchedEffect(
                    key1 = adHocIdsToShow[index],
                    block = {
                        launch {
                            adHocNotificationEffect(visible, shownAdHocIds, adHocIdsToShow, index)
                        }
                    }
                )
            } else {
                // Expired notifications are only marked as shown, never displayed
                shownAdHocIds.add(adHocIdsToShow[index])
            }

        }
    }
}
