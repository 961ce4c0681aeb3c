/*
 * Supplies en_US exception strings, inheriting every text from CommonExceptionStrings unchanged.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object CommonExceptionStringEnUs: CommonExceptionStrings() {
}
