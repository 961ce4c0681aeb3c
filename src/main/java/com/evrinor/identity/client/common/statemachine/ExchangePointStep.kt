/*
 * Serializable enum of exchange point steps, declared from EMPTY through
 * ONBOARDING_PACKAGE_PROVIDED.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
enum class ExchangePointStep {
    EMPTY,
    POINT_CREATED_AND_ADDER_CREDENTIALS_PROVIDED,
    NEW_DEVICE_CREDENTIALS_PROVIDED,
    ONBOARDING_PACKAGE_PROVIDED,

}
