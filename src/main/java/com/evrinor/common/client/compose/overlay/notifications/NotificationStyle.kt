/*
 * Holds the icon and the text, background and icon colors used to draw one notification.
 */
package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.ui.graphics.Color
import com.evrinor.common.ui.EvriNorDrawable

data class NotificationStyle(
    val icon: EvriNorDrawable,
    val textColor : Color,
    val backgroundColor: Color,
    val iconColor : Color,

)
