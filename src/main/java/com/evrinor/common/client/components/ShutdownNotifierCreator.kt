/*
 * Returns a new ShutdownNotifierImpl on each call and does not use the DirectDI argument.
 */
package com.evrinor.common.client.components

import org.kodein.di.DirectDI

object ShutdownNotifierCreator : (DirectDI) -> ShutdownNotifier {
    override fun invoke(bindSingleton: DirectDI): ShutdownNotifier {
        return ShutdownNotifierImpl()
    }
}
