/*
 * Declares a package-level scope name string and a mutable boolean switch defaulting to true.
 */
@file:JvmName("StateMachineKt")

package com.evrinor.common.statemachine

public val STATE_MACHINE_SCOPE: String = "StateMachineScope"

public var logDiffSwitch: Boolean = true
