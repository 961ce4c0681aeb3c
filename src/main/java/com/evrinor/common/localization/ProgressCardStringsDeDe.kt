/*
 * de_DE implementation that overrides nothing, so it returns the English defaults.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "de_DE")
object ProgressCardStringsDeDe : ProgressCardStrings(){

}
