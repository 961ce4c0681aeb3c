/*
 * Declares a singleton object that has no members.
 */
package com.evrinor.common.client.compose.util

object ComposeDevUtil {

}
