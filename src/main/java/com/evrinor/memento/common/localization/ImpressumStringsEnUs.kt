/*
 * Tags the legal notice texts object with the en_US locale; its empty body keeps both base texts.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object ImpressumStringsEnUs : ImpressumStrings() {

}
