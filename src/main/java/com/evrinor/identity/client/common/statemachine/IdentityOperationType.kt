/*
 * Describes each identity-submachine operation through the shared OperationDescription contract,
 * supplying localized text, a common operations icon and whether the operation is shown to the
 * user. Each constant holds a lambda that reads its text from IdentityStrings on every call, so
 * labels follow the current localization rather than being fixed at enum creation.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.identity.common.localization.IdentityStrings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
enum class IdentityOperationType(val descriptionString : () -> String, val shouldShowToUser : Boolean = true) : OperationDescription  {
    /**
     * A false second argument hides the operation through showToUser; constants that omit it
     * default to true.
     */
    REQUESTING_CODE({ IdentityStrings.identitySubmachineStrings.requestingCode }, false),
    CLAIMING_CODE({ IdentityStrings.identitySubmachineStrings.claimingCode }),
    EXCHANGING_DEVICE_INFORMATION({ IdentityStrings.identitySubmachineStrings.exchangingInformation }, false),
    ADDING_DEVICE({ IdentityStrings.identitySubmachineStrings.addingDevice }),
    REMOVING_DEVICE({ IdentityStrings.identitySubmachineStrings.removingDevice }),
    GETTING_ALL_DEVICES({ IdentityStrings.identitySubmachineStrings.gettingAllDevices }, false),
    MODIFYING_DEVICE({ IdentityStrings.identitySubmachineStrings.modifyingDevice });

    /**
     * Initialized once per constant when the enum class loads, so this value stays fixed for the
     * process instead of marking each operation's start.
     */
    override val timeStarted: Instant = Clock.System.now()

    override fun underProgressContent(): String? = null
    override fun operationTypeDescription(): String {
        return IdentityStrings.identitySubmachineStrings.operationsLabel
    }
    override fun notificationContent(): String = descriptionString.invoke()
    override fun description(): String = descriptionString.invoke()
    override fun operationTypeIcon(): EvriNorDrawable = EvriNorDrawables.operationsIcon

    override fun showToUser(): Boolean {
        return shouldShowToUser
    }
}
