/*
 * Tags the user creation error texts object with the en_US locale and keeps all base messages.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object MementoCreateUserExceptionStringsEnUs : MementoCreateUserExceptionStrings()
