/*
 * Default title, body and yes/no button labels for the crash report dialog, all open for override.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoCrashDialogStrings() : LocalizationDefinitions {
    open val title: String = "Memento encountered a problem"
    open val text: String = "Sorry about that, would you like to send us a report so we can try and fix the problem?"
    open val positive: String = "Yes"
    open val negative: String = "No"
}
