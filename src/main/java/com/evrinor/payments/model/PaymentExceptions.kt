/*
 * Groups nested subscription exception classes under one sealed holder name.
 */
package com.evrinor.payments.model

sealed class PaymentExceptions {
    /**
     * Exposes the subscription the user already holds.
     */
    class UserAlreadySubscribed(val currentSubscription: EvriNorSubscription) : RuntimeException()
    class UserDoesntHaveSubscription : RuntimeException()
    class SubscriptionAlreadyRefunded
}
