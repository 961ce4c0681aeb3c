package com.evrinor.common.statemachine

/**
 * Sealed class for Operations related actions
 */
sealed class OperationAction: Action()
