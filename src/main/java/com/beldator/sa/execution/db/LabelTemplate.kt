/*
 * The settings of a label template, held as plain mutable fields with no logic of their own. id
 * starts at -1 and every numeric field starts at 0 until a caller sets it.
 */
package com.beldator.sa.execution.db

/**
 * A label template. isCustSignRequired is stored as 1 for checked and 0 otherwise.
 */
class LabelTemplate {
    var id: Long = -1
    var startId: Int = 0
    var labelDescription: String? = null
    var branch: String? = null
    var labelCount: Int = 0
    var trnsType: String? = null
    var goodsType: String? = null
    var serviceType: String? = null
    var originCity: String? = null
    var destCity: String? = null
    var numPerPage: Int = 0
    var pageSize: Int = 0
    var labelType: Int = 0
    var format: Int = 0
    var isCustSignRequired: Int = 0
    var color: Int = 0
}
