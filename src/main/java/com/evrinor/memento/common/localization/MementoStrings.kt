package com.evrinor.memento.common.localization

import com.evrinor.common.localization.initializeLocalization
import com.evrinor.utils.locale.Locale

/**
 * Defaults to en_US, the locale the bundled string objects are annotated with.
 */
public fun initializeMementoStrings(locale: Locale = Locale("en_US")) {
    initializeLocalization(localizedStringProvider = MementoLocalizedStringProvider, locale)
}
