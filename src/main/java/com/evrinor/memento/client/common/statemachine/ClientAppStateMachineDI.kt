/*
 * A Kodein builder extension whose body binds nothing. JvmName sets its Java facade class name.
 */
@file:JvmName("ClientAppStateMachineKt")

package com.evrinor.memento.client.common.statemachine

import org.kodein.di.DI

fun DI.MainBuilder.clientAppStateMachineDI() {
}
