/*
 * Runs a suspending block to completion by blocking the calling thread.
 */
package com.evrinor.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun runTest(block: suspend CoroutineScope.() -> Unit) {
    runBlocking {
        this.block()
    }
}
