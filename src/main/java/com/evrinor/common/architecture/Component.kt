package com.evrinor.common.architecture

/**
 * Interface representing any component that is part of the architecture
 */
interface Component {

}
