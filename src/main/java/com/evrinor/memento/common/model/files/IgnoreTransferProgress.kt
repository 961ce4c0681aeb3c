package com.evrinor.memento.common.model.files

// Progress callback that ignores every transfer update.
internal object IgnoreTransferProgress : (FileTransferStep, ULong) -> Unit{
    /**
     * Being an object, one shared instance serves every caller without allocation.
     */
    override fun invoke(step: FileTransferStep, transferred: ULong) {
        
    }
}
