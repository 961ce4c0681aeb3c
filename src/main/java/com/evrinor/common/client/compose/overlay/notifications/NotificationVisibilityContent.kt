/*
 * Renders one operation as a notification, in a small or a large form. Both forms are passed to
 * smallOrLarge on the captured constraints scope. Each form gets the same text and the style that
 * matches the notification type of the operation's status.
 */
package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus

internal class NotificationVisibilityContent(
    private val boxWithConstraints: BoxWithConstraintsScope,
    private val operation: Triple<OperationDescription, OperationStatus, String>,
    private val notificationStyles: NotificationStyles
) {
    /**
     * This is an extension on AnimatedVisibilityScope so that it can be called inside
     * animated-visibility content. The receiver itself is never used.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        boxWithConstraints.smallOrLarge(
            small = {
                NotificationSmall(
                    "${operation.first.notificationContent()} ${operation.second.description()}. ${operation.third}",
                    notificationStyles.getStyleForType(operation.second.toNotificationType())
                )
            },
            large = {
                NotificationLarge(
                    "${operation.first.notificationContent()} ${operation.second.description()}. ${operation.third}",
                    notificationStyles.getStyleForType(operation.second.toNotificationType())
                )
            }
        )
    }
}
