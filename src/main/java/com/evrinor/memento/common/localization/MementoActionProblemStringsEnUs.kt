/*
 * Tags the problem messages object with the en_US locale and inherits every base message
 * unchanged.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object MementoActionProblemStringsEnUs : MementoActionProblemStrings() {

}
