/*
 * Tags the crash dialog texts object with the en_US locale and keeps all base defaults.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object MementoCrashDialogStringsEnUs : MementoCrashDialogStrings()
