package com.evrinor.common

/**
 * Callers of onFailure can match exhaustively on these subtypes.
 */
sealed class TokenReceiverServerErrors : Exception()

/**
 * No local port could be bound for the redirect receiver.
 */
class CouldntBindPort : TokenReceiverServerErrors()

/**
 * The redirect lacked the code or carried another state than the one expected.
 */
class InvalidResponseFromOAuthServer : TokenReceiverServerErrors()
