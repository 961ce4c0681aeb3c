/*
 * Exposes a coroutines Mutex that implementers provide for mutual exclusion.
 */
package com.evrinor.memento.common.util

import kotlinx.coroutines.sync.Mutex

interface HasThreadSynchronization {
    val mutex: Mutex
}
