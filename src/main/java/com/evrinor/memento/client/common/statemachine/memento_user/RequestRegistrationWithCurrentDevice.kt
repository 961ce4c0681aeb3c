/*
 * Declares a data-free singleton MementoUserAction, so every use shares one instance.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

object RequestRegistrationWithCurrentDevice : MementoUserAction()
