/*
 * Central catalog of drawable resources, each pairing a path under drawable/ with a lambda for its
 * string from EvriNorStrings, so the lookup waits until the lambda runs.
 */
package com.evrinor.common.client.ui

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.ui.EvriNorDrawable

object EvriNorDrawables {
    val operationsIcon = EvriNorDrawable("drawable/ic_running.xml") { EvriNorStrings.evriNorDrawablesStrings.operationsIcon }
    val successIcon = EvriNorDrawable("drawable/ic_success.xml") { EvriNorStrings.evriNorDrawablesStrings.success }
    val errorIcon = EvriNorDrawable("drawable/ic_error.xml") { EvriNorStrings.evriNorDrawablesStrings.failure }
    val informationIcon = EvriNorDrawable("drawable/ic_information.xml") { EvriNorStrings.evriNorDrawablesStrings.information }
    val exitIcon = EvriNorDrawable("drawable/ic_exit.xml") { EvriNorStrings.evriNorDrawablesStrings.exit }
    /**
     * Unlike the icons above, these two yield an empty string rather than a localized one.
     */
    val lockIcon = EvriNorDrawable("drawable/ic_userpassword.xml") { "" }
    val backgroundCloud = EvriNorDrawable("drawable/ic_cloudslice.xml") { "" }

    object Notification {
        /**
         * Yields null instead of any string.
         */
        val notificationStartPart = EvriNorDrawable("drawable/notification_start_part.xml") { null }
    }
}
