/*
 * en_US implementation of MementoSettingsScreenStrings, using all inherited defaults unchanged.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
public object MementoStringsEnUs : MementoSettingsScreenStrings()
