/*
 * Tags the object with the de_DE locale; it overrides no member, so every message is the base
 * class text.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("de_DE")
object MementoActionProblemStringsDeDe : MementoActionProblemStrings()
