/*
 * Names the available retry strategies: simple, backoff and exponential backoff.
 */
package com.evrinor.common.util

enum class RetryStrategy {
    SIMPLE,
    BACKOFF,
    EXPONENTIAL_BACKOFF,
}
