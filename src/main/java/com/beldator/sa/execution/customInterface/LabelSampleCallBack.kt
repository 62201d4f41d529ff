/*
 * Receives each field of a label sample through a separate setter: text and bitmaps may be null,
 * color is an int, signature requirement a flag.
 */
package com.beldator.sa.execution.customInterface

import android.graphics.Bitmap

interface LabelSampleCallBack {
    fun setColor(color: Int)
    fun setId(id: String?)
    fun setOrigin(origin: String?)
    fun setDestination(destination: String?)
    fun setGoodsType(goodsType: String?)
    fun setTransport(transport: String?)
    fun setDescription(desc: String?)
    fun setServiceType(serviceType: String?)
    fun setCustomerSignature(isRequired: Boolean)
    fun setLabel(label: Bitmap?)
    fun setBranch(branch: String?)
    fun setLogo(logo: Bitmap?)

}
