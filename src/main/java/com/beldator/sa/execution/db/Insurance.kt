/*
 * Holds one insurance row: survey and job links, transport type, declared amount, percent and
 * currency.
 */
package com.beldator.sa.execution.db

class Insurance(var surveyId: Long = 0,
               var transportType: Int = 0,
               var declared: Double = 0.0,
               var percent: Double = 0.0,
               var jobId: Long? = null,
               var currency: String = ""
) {
}
