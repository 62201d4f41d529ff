/*
 * With no SerializedName annotations, Gson uses the field names ID, Key and Value as the JSON
 * keys.
 */
package com.beldator.sa.execution.ws.json.model

class PacketType {
    private var ID:Int? = null
    var Key:Int? = null
    var Value:String?= null

    override fun toString(): String{
        return "PackingType{" + "ID=" + ID + ", Key="+ Key + ", Value='" + Value + '\'' +"}"
    }
}
