/*
 * Serves as a suspending (ULong) -> Unit function value whose body does no work.
 */
package com.evrinor.memento.common.components

internal class LocalStorageControllerRecursiveMoveAction(): suspend (ULong) -> Unit {
    // Ignores the reported value.
    override suspend fun invoke(progress: ULong) {
    }
}
