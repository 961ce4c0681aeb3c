/*
 * en_US implementation of MementoUserSubMachineStrings, inheriting every default text unchanged.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
public object MementoUserSubMachineStringEnUs : MementoUserSubMachineStrings()
