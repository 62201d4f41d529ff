/*
 * A LinearLayout that inflates a fixed shipping-label layout into itself and fills its parts
 * through the LabelSampleCallBack setters. All three constructors call init, which inflates the
 * layout and binds the child views to the lateinit fields. Every setter reads those fields, so
 * init must run before any setter is called. Each text setter hides its view when the value is
 * null or blank and shows the value otherwise, and the image setters do the same for a null
 * bitmap. The id and description fields keep the last value passed in.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.customInterface.LabelSampleCallBack

internal class LabelSampleFormat2 : LinearLayout, LabelSampleCallBack {
    private lateinit var ivLogo: ImageView
    private lateinit var ivLabel: ImageView
    private lateinit var txtLabelId: TextView
    private lateinit var txtLabelDesc: TextView
    private lateinit var txtOrigin: TextView
    private lateinit var txtDest: TextView
    private lateinit var txtTransport: TextView
    private lateinit var txtService: TextView
    private lateinit var txtGoods: TextView
    private lateinit var lytCustomerSign: LinearLayout
    private lateinit var lytLabelDesc: LinearLayout
    private lateinit var txtBranch: TextView
    private lateinit var viewColorStrip: View

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    fun init(context: Context) {
        // With attachToRoot true, the inflated children are added to this LinearLayout and inflate
        // returns this layout itself, so the lookups below search its new children.
        val view: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.lyt_sample_label_format_2, this as ViewGroup, true)

        ivLogo = view.findViewById(R.id.ivLogo)
        ivLabel = view.findViewById(R.id.ivLabel)
        lytCustomerSign = view.findViewById(R.id.lytCustomerSignature)
        lytLabelDesc = view.findViewById(R.id.lytLabelDesc)
        txtLabelId = view.findViewById(R.id.txtLabelId)
        txtLabelDesc = view.findViewById(R.id.txtLabelDesc)
        txtOrigin = view.findViewById(R.id.txtOrigin)
        txtDest = view.findViewById(R.id.txtDestination)
        txtTransport = view.findViewById(R.id.txtTransport)
        txtService = view.findViewById(R.id.txtServiceType)
        txtGoods = view.findViewById(R.id.txtGoodsType)
        txtBranch = view.findViewById(R.id.txtBranch)
        viewColorStrip = view.findViewById(R.id.viewColorStrip)
    }

    /**
     * Holds the last value given to setId, including a null or blank one that hid the view.
     */
    internal var id: String? = null

    //region ###Public Methods
    override fun setLogo(logo: Bitmap?) {
        // Null sets GONE rather than INVISIBLE, so the logo gives up its space; the earlier bitmap
        // stays in the ImageView while it is hidden.
        if (logo != null) {
            ivLogo.visibility = VISIBLE
            ivLogo.setImageBitmap(logo)
        } else
            ivLogo.visibility = GONE
    }

    override fun setLabel(label: Bitmap?) {
        if (label != null) {
            ivLabel.visibility = VISIBLE
            ivLabel.setImageBitmap(label)
        } else
            ivLabel.visibility = GONE
    }

    override fun setId(id: String?) {
        this.id = id
        // trim { it <= ' ' } strips leading and trailing characters at or below space, control
        // characters included. For example, " \t" trims to empty and hides the view, while " A1 "
        // is shown untrimmed as " A1 ".
        if (id == null || id.trim { it <= ' ' }.isEmpty()) {
            txtLabelId.visibility = GONE
        } else {
            txtLabelId.visibility = VISIBLE
            txtLabelId.text = id
        }
    }

    /**
     * Hides the whole lytLabelDesc container rather than only the text view, so anything else in
     * that container disappears with it.
     */
    override fun setDescription(desc: String?) {
        this.description = desc
        if (desc == null || desc.trim { it <= ' ' }.isEmpty()) {
            lytLabelDesc.visibility = GONE
        } else {
            lytLabelDesc.visibility = VISIBLE
            txtLabelDesc.text = description
        }
    }

    /**
     * The last raw value passed to setDescription, whether or not it was shown.
     */
    internal var description: String? = null


    /**
     * Same rule as setId: null or blank hides the view, and any other value is shown untrimmed.
     */
    override fun setOrigin(origin: String?) {
        if (origin == null || origin.trim { it <= ' ' }.isEmpty())
            txtOrigin.visibility = GONE
        else {
            txtOrigin.visibility = VISIBLE
            txtOrigin.text = origin
        }
    }

    override fun setDestination(destination: String?) {
        if (destination == null || destination.trim { it <= ' ' }.isEmpty())
            txtDest.visibility = GONE
        else {
            txtDest.visibility = VISIBLE
            txtDest.text = destination
        }
    }

    override fun setTransport(transport: String?) {
        if (transport == null || transport.trim { it <= ' ' }.isEmpty())
            txtTransport.visibility = GONE
        else {
            txtTransport.visibility = VISIBLE
            txtTransport.text = transport
        }
    }

    override fun setServiceType(serviceType: String?) {
        if (serviceType == null || serviceType.trim { it <= ' ' }.isEmpty())
            txtService.visibility = GONE
        else {
            txtService.visibility = VISIBLE
            txtService.text = serviceType
        }
    }

    override fun setGoodsType(goodsType: String?) {
        if (goodsType == null || goodsType.trim { it <= ' ' }.isEmpty())
            txtGoods.visibility = GONE
        else {
            txtGoods.visibility = VISIBLE
            txtGoods.text = goodsType
        }
    }

    override fun setBranch(branch: String?) {
        if (branch == null || branch.trim { it <= ' ' }.isEmpty())
            txtBranch.visibility = GONE
        else {
            txtBranch.visibility = VISIBLE
            txtBranch.text = branch
        }
    }

    /**
     * Only toggles the visibility of the signature area; no content is set here.
     */
    override fun setCustomerSignature(isRequired: Boolean) {
        lytCustomerSign.visibility = if (isRequired) VISIBLE else GONE
    }

    override fun setColor(color: Int) {
        // No color given: fall back to a white strip
        viewColorStrip.setBackgroundColor(if (color == 0) Color.WHITE else color)
    }
    //endregion
}
