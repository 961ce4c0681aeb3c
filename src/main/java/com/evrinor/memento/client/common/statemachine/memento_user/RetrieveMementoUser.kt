/*
 * Declares another data-free singleton MementoUserAction, so every reference is the same object.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

object RetrieveMementoUser : MementoUserAction()
