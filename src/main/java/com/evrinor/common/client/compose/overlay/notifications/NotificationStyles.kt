/*
 * Maps each notification type to a style, with defaults built from shared color and drawable sets;
 * callers can override any of the three styles through the constructor and then look one up by
 * type.
 */
package com.evrinor.common.client.compose.overlay.notifications

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.ui.EvriNorDrawables

/**
 * Icon, text, icon and background colors for each notification type.
 */
data class NotificationStyles(
    val errorStyle : NotificationStyle = NotificationStyle(
        icon = EvriNorDrawables.errorIcon,
        textColor = EvriNorColors.Error700.composeColor(),
        backgroundColor = EvriNorColors.Error100.composeColor(),
        iconColor = EvriNorColors.Error500.composeColor()
    ),
    val informationStyle : NotificationStyle = NotificationStyle(
        icon = EvriNorDrawables.informationIcon,
        textColor = EvriNorColors.Primary900.composeColor(),
        backgroundColor = EvriNorColors.Primary100.composeColor(),
        iconColor = EvriNorColors.Primary700.composeColor()
    ),
    val successStyle : NotificationStyle = NotificationStyle(
        icon = EvriNorDrawables.successIcon,
        textColor = EvriNorColors.Success900.composeColor(),
        backgroundColor = EvriNorColors.Success100.composeColor(),
        iconColor = EvriNorColors.Success700.composeColor()
    )
) {

    /**
     * Returns the stored style, so a constructor override wins: SUCCESS with a custom successStyle
     * yields that custom style.
     */
    fun getStyleForType(notificationType: NotificationType) : NotificationStyle  {
        // Exhaustive over the enum with no else branch, so a new NotificationType value won't
        // compile until a branch is added.
        return when (notificationType) {
            NotificationType.ERROR -> { errorStyle }
            NotificationType.INFORMATION -> { informationStyle }
            NotificationType.SUCCESS -> { successStyle }
        }

    }

}
