/*
 * The three possible outcomes of an operation: success, failure or cancellation.
 */
package com.evrinor.common.statemachine

enum class OperationStatus {
    SUCCESS,
    FAILURE,
    CANCELLED
}
