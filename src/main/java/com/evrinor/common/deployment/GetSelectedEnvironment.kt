/*
 * Exposes the active deployment environment through a plain function.
 */
package com.evrinor.common.deployment

fun getSelectedEnvironment(): DeploymentEnvironment = selectedEnvironment
