/*
 * en_US implementation of MementoUserStorageSubMachineStrings, adding no overrides to the
 * inherited texts.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
public object RemoteStorageSubMachineStringsEnUs : MementoUserStorageSubMachineStrings()
