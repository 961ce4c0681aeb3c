/*
 * Names the steps of a transfer; folder creation is the only one declared.
 */
package com.evrinor.memento.common.model.files

/**
 * Adding constants breaks exhaustive when expressions over this enum.
 */
enum class TransferStep {
    CREATING_FOLDERS,
}
