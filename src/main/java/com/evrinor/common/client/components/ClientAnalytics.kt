/*
 * Declares how client code reports screen views and named events to analytics.
 */
package com.evrinor.common.client.components

interface ClientAnalytics {
    fun reportScreenView(screenName: String)
    fun reportEvent(eventName: String)
}
