/*
 * Serializable subscription tiers; kotlinx encodes each constant by its name.
 */
package com.evrinor.memento.common.model

import kotlinx.serialization.Serializable

@Serializable
enum class SubscriptionType {
    FREE,
    PERSONAL,
    PROFESSIONAL
}
