package com.beldator.sa.execution.db

class InsuranceForm {
    var id = -1L
    var packetId = -1L
    var importPacketID = -1L
    var jobId = -1L
    var surveyId= -1L
    var isIns:Int ? = 0
    var description: String? = null
    var itemType:Int=0
    var insPercent:Float?=null
    var insDeclared:Float?=null
    var insAmount:Float?=null
    var items:String?=null
    var isKen:Int?=null
    // pet details
    var petBreed:String ? =null
    var petA:Float ? =null
    var petB:Float ? =null
    var petC:Float ? =null
    var petD:Float ? =null
    /* data section*/

    var length: Float? = null
    var breadth: Float? = null
    var height: Float? = null
    var lbhUnit: Int = 0
    var abcdUnit: Int = 0
    var netVol: Float? = null
    var netVolUnit: Int = 0
    var wt: Float? = null
    var wtUnit: Int = 0
    var getQty: Int? = null
    var vehicleMake:String?=null
    var vehicleModel:String?=null
    var density: Float? = null
    var value: Float? = null
    var room: String? = null
    //data section complete
    var name: String? = null
    var type: String? = null
    val displayName: String?
        get() = if (itemType == 5 || itemType ==4) {
            type
        } else name.toString()


    // getting index of packet number
    val index: Int
        get() {
            // Takes the text after the last underscore, so "packet_12" gives 12. A suffix that is
            // not a number gives 0.
            if (displayName != null && displayName!!.contains("_", ignoreCase = true)) {
                val rawIndex = displayName!!.substring(displayName!!.lastIndexOf("_") + 1).trim()
                return rawIndex.toIntOrNull() ?: 0
            }
            // if packet name is not in packet _#. but it is still a number
            if (displayName != null) {
                try {
                    // A plain number such as "7" gives 7. Other text falls through to 0.
                    return Integer.parseInt(displayName!!)
                } catch (nfe: NumberFormatException) {
                }
            }

            // assume it is 0
            // in case if you name packet as fountain pen, moz pen etc.
            return 0
        }
}
