package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.UseCaseUnionException

//Failure handler that ignores the exception
internal class NoOpUseCaseFailureBlock {
    /**
     * Accepts any union exception and does nothing.
     */
    suspend operator fun invoke(exception: UseCaseUnionException){}

}
