/*
 * Declares an empty interface; ClientUseCase and ServerUseCase do not extend it.
 */
package com.evrinor.common.architecture

interface UseCase {

}
