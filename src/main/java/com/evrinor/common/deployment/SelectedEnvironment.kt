/*
 * Reads the deployment environment from DeploymentSettings on every access, never caching it.
 */
package com.evrinor.common.deployment

val selectedEnvironment: DeploymentEnvironment
    get() = DeploymentSettings.environment
