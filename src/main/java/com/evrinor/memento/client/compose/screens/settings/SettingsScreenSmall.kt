package com.evrinor.memento.client.compose.screens.settings

import com.evrinor.utils.logging.LoggerFactory

object SettingsScreenSmall {
    /**
     * The !! throws if the class has no simple name.
     */
    val logger = LoggerFactory.createLogger(SettingsScreenSmall::class.simpleName!!)
}
