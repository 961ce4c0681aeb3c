/*
 * Holds the German labels, registered for de_DE by the annotation. Only five labels are
 * overridden, so exchangingInformation, gettingAllDevices and modifyingDevice still show the
 * English base text.
 */
package com.evrinor.identity.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("de_DE")
object IdentitySubMachineStringsDeDe: IdentitySubMachineStrings() {
    override val operationsLabel: String = "Identität"

    override val addingDevice: String = "Neues Gerät hinzufügen"
    override val requestingCode: String = "Registrierungscode anfordern"
    override val claimingCode: String = "Registrierung mit Code abschließen"
    override val removingDevice: String = "Gerät entfernen"

}
