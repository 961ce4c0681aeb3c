/*
 * Overrides three image descriptions for de_DE: the two cloud provider logos and the folder icon;
 * all other properties return the English defaults.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "de_DE")
object MementoDrawablesStringsDeDe : MementoDrawablesStrings() {
    override val gdriveLogo = "Google drive emblem"
    override val onedriveLogo = "One drive emblem"
    override val folderIcon = "Ein Symbol, das einen Ordner darstellt"
}
