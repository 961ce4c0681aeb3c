/*
 * Describes the memento-user operations the state machine can run, giving each one a localized
 * description, icon, label and visibility for code that shows OperationDescription entries. The
 * text is held as lambdas, so it is read from the string tables only when requested.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.identity.common.localization.IdentityStrings
import com.evrinor.memento.common.localization.MementoStrings

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
enum class MementoUserOperationType(
    val descriptionString: () -> String,
    val show: Boolean
) : OperationDescription {
    /**
     * All three constants pass false for show, so showToUser hides every one of them.
     */
    REQUESTING_USER_SYNC(
        {
            MementoStrings.mementoUserSubMachineStrings.requestingSync
        },
        false
    ),
    UPDATING_USER_SYNC(
        {
            MementoStrings.mementoUserSubMachineStrings.updatingSync
        },
        false
    ),
    REQUESTING_USER_CREATION(
        {
            MementoStrings.mementoUserSubMachineStrings.creatingUser
        },
        false
    )
    ;

    /**
     * Evaluated once per constant when the enum is initialized, so every use of a constant reports
     * the same instant.
     */
    override val timeStarted: Instant = Clock.System.now()

    override fun description(): String {
        return descriptionString()
    }

    /**
     * No in-progress detail text is offered.
     */
    override fun underProgressContent(): String? {
        return null
    }

    override fun notificationContent(): String {
        return descriptionString()
    }

    override fun operationTypeDescription(): String {
        return IdentityStrings.identitySubmachineStrings.operationsLabel
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return EvriNorDrawables.operationsIcon
    }

    override fun showToUser(): Boolean {
        return show
    }
}
