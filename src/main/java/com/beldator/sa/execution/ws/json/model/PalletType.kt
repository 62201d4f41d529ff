/*
 * Same shape as PacketType, and Gson maps its fields by their literal names.
 */
package com.beldator.sa.execution.ws.json.model

class PalletType {
    private var ID:Int? = null
    var Key:Int? = null
    var Value:String?= null

    override fun toString(): String{
        return "PackingType{" + "ID=" + ID + ", Key="+ Key + ", Value='" + Value + '\'' +"}"
    }
}
