/*
 * Holds a goods type's local key, remote key and name. equals and hashCode use only the name, so
 * instances with different keys but the same name are equal.
 */
package com.beldator.sa.execution.db

class GoodsType {

    val goodsTypeKey:Int
    val goodsTypeRemoteKey:Int
    var goodsType: String? = null

    constructor(goodsTypeKey: Int, goodsTypeRemoteKey: Int, goodsType: String?) {

        this.goodsTypeKey = goodsTypeKey
        this.goodsTypeRemoteKey = goodsTypeRemoteKey

        this.goodsType = goodsType

    }



    override fun toString(): String {
        // A null name gives the text "null".
        return goodsType.toString()
    }

    override fun equals(other: Any?): Boolean {

        if(this === other){
            return true
        }
        if(other !is GoodsType){
            return false
        }else{
            return other.goodsType == this.goodsType
        }
    }

    override fun hashCode(): Int {
        return goodsType?.hashCode() ?: 0
    }


}
