/*
 * No-op report-sent callback, for callers that need no completion notice.
 */
package com.evrinor.common.client.reporting

internal object EmptyReportSentCallback: Function0<Unit> {
    override fun invoke() {

    }
}
