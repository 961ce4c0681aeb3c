/*
 * Exposes a coroutine scope that implementers provide for launching work.
 */
package com.evrinor.memento.common.util

import kotlinx.coroutines.CoroutineScope

interface HasCoroutineScope {
    val coroutineScope: CoroutineScope
}
