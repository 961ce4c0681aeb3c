/*
 * Supplies en_US exception messages by inheriting the base wording unchanged.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object CommonExceptionsStringsEnUs : CommonExceptionsStrings() {
}
