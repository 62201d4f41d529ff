/*
 * Holds one job type row: its id, numeric key and value.
 */
package com.beldator.sa.execution.db

class JobType(var id: Int, var key: Int, var value: String?)
