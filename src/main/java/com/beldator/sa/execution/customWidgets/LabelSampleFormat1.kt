/*
 * Shows a sample label by inflating a fixed layout into this LinearLayout and filling it through
 * the LabelSampleCallBack setters. Each setter shows its view with the given value, or sets it to
 * GONE when the value is null or blank, so the layout closes up around missing fields. Origin and
 * destination are kept in fields and feed one shared city text through setCities, so they can be
 * set in either order. Each constructor calls init, so the views are bound before any setter runs.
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

class LabelSampleFormat1 : LinearLayout, LabelSampleCallBack {

    private lateinit var ivLogo: ImageView
    private lateinit var ivLabel: ImageView
    private lateinit var txtCustomerSign: TextView
    private lateinit var txtLabelId: TextView
    private lateinit var txtGoodsType: TextView
    private lateinit var txtTransport: TextView
    private lateinit var txtService: TextView
    private lateinit var txtDesc: TextView
    private lateinit var txtBranch: TextView
    private lateinit var txtCity: TextView
    private lateinit var viewColorStrip: View

    /**
     * The last origin and destination values are kept so that either setter can rebuild the
     * combined city text together with the other value already set.
     */
    private var originCity: String? = null
    private var destCity: String? = null
    private var id: String? = null
    private var description: String? = null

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

    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot set to true, the inflated children are added to this layout and the
        // returned view is this layout, so the lookups below search its children.
        val view = inflater.inflate(R.layout.lyt_sample_label_format_1, this as ViewGroup, true)

        ivLogo = view.findViewById(R.id.ivLogo)
        ivLabel = view.findViewById(R.id.ivLabel)
        txtCustomerSign = view.findViewById(R.id.txtCustomerSignature)
        txtLabelId = view.findViewById(R.id.txtId)
        txtGoodsType = view.findViewById(R.id.txtGoodsType)
        txtTransport = view.findViewById(R.id.txtTransport)
        txtService = view.findViewById(R.id.txtServiceType)
        txtDesc = view.findViewById(R.id.txtDescription)
        txtBranch = view.findViewById(R.id.txtBranch)
        txtCity = view.findViewById(R.id.txtCity)
        viewColorStrip = view.findViewById(R.id.viewColorStrip)
    }

    override fun setLogo(logo: Bitmap?) {
        if (logo != null) {
            ivLogo.visibility = View.VISIBLE
            ivLogo.setImageBitmap(logo)
        } else {
            ivLogo.visibility = View.GONE
        }
    }

    override fun setLabel(label: Bitmap?) {
        if (label != null) {
            ivLabel.visibility = View.VISIBLE
            ivLabel.setImageBitmap(label)
        } else {
            ivLabel.visibility = View.GONE
        }
    }

    override fun setId(id: String?) {
        // The trim predicate strips every character up to and including the space character, so an
        // id of three spaces counts as empty and hides the view.
        if (id != null && id.trim { it <= ' ' }.isNotEmpty()) {
            txtLabelId.visibility = View.VISIBLE
            txtLabelId.text = id
        } else {
            txtLabelId.visibility = View.GONE
        }
    }

    override fun setDescription(desc: String?) {
        // The raw value is stored even when it is blank, although the view then stays hidden.
        description = desc
        if (desc != null && desc.trim { it <= ' ' }.isNotEmpty()) {
            txtDesc.visibility = View.VISIBLE
            txtDesc.text = description
        } else {
            txtDesc.visibility = View.GONE
        }
    }

    override fun setOrigin(origin: String?) {
        originCity = origin
        setCities()
    }

    override fun setDestination(destination: String?) {
        destCity = destination
        setCities()
    }

    override fun setTransport(transport: String?) {
        // isNullOrBlank uses Kotlin's whitespace test, not the space-code trim that setId and
        // setDescription use.
        if (!transport.isNullOrBlank()) {
            txtTransport.visibility = View.VISIBLE
            txtTransport.text = transport
        } else {
            txtTransport.visibility = View.GONE
        }
    }

    override fun setServiceType(serviceType: String?) {
        if (!serviceType.isNullOrBlank()) {
            txtService.visibility = View.VISIBLE
            txtService.text = serviceType
        } else {
            txtService.visibility = View.GONE
        }
    }

    override fun setGoodsType(goodsType: String?) {
        if (!goodsType.isNullOrBlank()) {
            txtGoodsType.visibility = View.VISIBLE
            txtGoodsType.text = goodsType
        } else {
            txtGoodsType.visibility = View.GONE
        }
    }

    override fun setBranch(branch: String?) {
        if (!branch.isNullOrBlank()) {
            txtBranch.visibility = View.VISIBLE
            txtBranch.text = branch
        } else {
            txtBranch.visibility = View.GONE
        }
    }

    override fun setCustomerSignature(isRequired: Boolean) {
        // This only toggles a fixed text from the layout and writes no text of its own.
        txtCustomerSign.visibility = if (isRequired) View.VISIBLE else View.GONE
    }

    override fun setColor(color: Int) {
        // A color of 0 (fully transparent) becomes white, while any other ARGB value, such as
        // 0xFF2196F3, is used unchanged.
        viewColorStrip.setBackgroundColor(if (color != 0) color else Color.WHITE)
    }

    /**
     * Example: origin "A" and destination "B" give "A-B". Origin "A" with a blank destination
     * gives "A". If both are null or blank, the view is hidden.
     */
    private fun setCities() {
        // The view is made visible first, and only the final branch hides it again.
        txtCity.visibility = View.VISIBLE
        if (!originCity.isNullOrBlank() && !destCity.isNullOrBlank()) {
            txtCity.text = "$originCity-$destCity"
        } else if (!originCity.isNullOrBlank()) {
            txtCity.text = originCity
        } else if (!destCity.isNullOrBlank()) {
            txtCity.text = destCity
        } else {
            txtCity.visibility = View.GONE
        }
    }
}
