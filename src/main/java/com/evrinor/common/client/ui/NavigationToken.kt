/*
 * Empty marker interface whose implementations identify a screen, as RemoveFromStack's payload.
 */
package com.evrinor.common.client.ui

interface NavigationToken {
}
