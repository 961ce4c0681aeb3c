/*
 * Gives de_DE its own size and last-touched labels, restates the name label, and reorders the
 * add-drive button; everything else stays English.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "de_DE")
object MementoFileBrowserScreenStringsDeDe: MementoFileBrowserScreenStrings() {
    override val name: String = "Name"
    override val lastTouched: String = "Letzt gafassen"
    override val size: String = "Größe"
    /**
     * Puts the provider name first, so "Dropbox" gives "Dropbox hinzufugen".
     */
    override fun addDriveButton(providerName: String): String {
        return "$providerName hinzufugen"
    }
}
