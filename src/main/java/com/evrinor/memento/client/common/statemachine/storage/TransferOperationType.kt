/*
 * Names the two ways a transfer can run: copy or move.
 */
package com.evrinor.memento.client.common.statemachine.storage

enum class TransferOperationType {
    COPY,
    MOVE
}
