package com.evrinor.memento.client.common.statemachine.storage

//Callback for the resulting file item of a copy, does nothing
internal suspend fun resultingFileItem(value: ULong) {
}
