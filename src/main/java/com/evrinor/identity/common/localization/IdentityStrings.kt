package com.evrinor.identity.common.localization

import com.evrinor.common.localization.initializeLocalization
import com.evrinor.utils.locale.Locale

/**
 * Defaults to en_US when no locale is given.
 */
fun initializeIdentityStrings(locale: Locale = Locale("en_US")) {
    initializeLocalization(IdentityLocalizedStringProvider, locale)
}
