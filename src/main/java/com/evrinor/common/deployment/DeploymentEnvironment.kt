/*
 * Matched by name, ignoring case; PRODUCTION turns off HTTP logging and masks confidential values.
 */
package com.evrinor.common.deployment

/**
 * The environment the program runs against; chosen by the setting "evrinor.environment".
 */
enum class DeploymentEnvironment {
    TEST,
    DEV,
    STAGING,
    PRODUCTION
}
