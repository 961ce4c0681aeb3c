/*
 * Declares an empty interface with no members; it does not extend UseCase.
 */
package com.evrinor.common.architecture

interface ClientUseCase {

}
