/*
 * Registers ShutdownNotifier as a singleton built by ShutdownNotifierCreator, using the builder's
 * own scope and context types for the low-level Singleton binding.
 */
package com.evrinor.common.client.components

import org.kodein.di.DI
import org.kodein.di.bindings.Singleton
import org.kodein.type.generic

@Suppress("UNCHECKED_CAST")
fun DI.MainBuilder.shutdownNotifier() {
    // Type token for the produced instance, which the Singleton below needs.
    val createdType = generic<ShutdownNotifier>()
    // Binds under the default tag with override unspecified, so duplicate binding follows the
    // container's override rules; true lets resolution run on another thread.
    Bind(null, null, Singleton(scope, contextType, explicitContext, createdType, null, true, ShutdownNotifierCreator))
}
