/*
 * Process-wide holder for the current experimental flag set, which is replaced by reassigning
 * `state`.
 */
package com.evrinor.memento.client.common.experimental

object MementoExperimentalFeatures {
    var state: MementoExperimentalFeaturesState = MementoExperimentalFeaturesState()
}
