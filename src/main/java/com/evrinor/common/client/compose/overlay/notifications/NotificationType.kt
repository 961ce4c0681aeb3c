/*
 * Names the three notification kinds; NotificationStyles maps each one to its style.
 */
package com.evrinor.common.client.compose.overlay.notifications

enum class NotificationType {
    ERROR, INFORMATION, SUCCESS
}
