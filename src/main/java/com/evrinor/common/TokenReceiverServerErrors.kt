package com.evrinor.common

/**
 * Callers of onFailure can match exhaustively on these subtypes.
 */
sealed class TokenReceiverServerErrors : Exception()
