package com.evrinor.common.statemachine

/**
 * Enum of how many times action should be processed by the UI.
 * Processing can be either exactly once, at least once or no requirement at all.
 */
enum class ActionProcessingRequirements {
    /**
     * Only AT_LEAST_ONCE makes processingCompleted throw when never processed.
     */
    AT_LEAST_ONCE,
    EXACTLY_ONCE,
    NO_REQUIREMENTS
}
