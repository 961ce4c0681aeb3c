package com.evrinor.memento.client.common.statemachine.memento_user

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers MementoUserSubMachine as a singleton, so every injection point shares one instance and
 * its state; all six constructor arguments resolve by type from this container.
 */
fun DI.MainBuilder.mementoUserSubmachineDI() {
    bind {
        singleton {
            MementoUserSubMachine(
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance()
            )
        }
    }
}
