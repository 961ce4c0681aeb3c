/*
 * Declares ErrorUi, an empty class with no members or behaviour.
 */
package com.evrinor.common.client.compose.overlay.notifications

class ErrorUi
