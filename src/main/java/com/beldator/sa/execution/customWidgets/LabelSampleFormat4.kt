/*
 * Builds one label preview by inflating its layout into this LinearLayout and filling it through
 * the LabelSampleCallBack setters. Each setter shows its view with the given value, or sets it to
 * GONE when the value is null or blank. The origin and destination setters both drive the shared
 * txtTo separator. Because the views are bound in init, which every constructor runs, the setters
 * can be called in any order after construction.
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

class LabelSampleFormat4 : LinearLayout, LabelSampleCallBack {

    /**
     * Keeps the last value passed to setDescription, including null or blank, and the description
     * text is taken from here.
     */
    private var description: String? = null
    private var id: String? = null
    /**
     * Bound in init. A setter that reached these before binding would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var ivLogo: ImageView
    private lateinit var ivLabel: ImageView
    private lateinit var lytCustomerSign: LinearLayout
    private lateinit var txtOrigin: TextView
    private lateinit var txtDest: TextView
    private lateinit var txtTransport: TextView
    private lateinit var txtService: TextView
    private lateinit var txtDesc: TextView
    private lateinit var txtLabelId: TextView
    private lateinit var txtBranch: TextView
    private lateinit var txtTo: TextView
    private lateinit var viewColorStrip: View

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, the layout's children are added to this view and inflate returns
        // this root. The lookups below therefore search those children.
        val view = inflater.inflate(R.layout.lyt_sample_label_format_4, this as ViewGroup, true)

        ivLogo = view.findViewById(R.id.ivLogo)
        ivLabel = view.findViewById(R.id.ivLabel)
        lytCustomerSign = view.findViewById(R.id.lytCustomerSignature)
        txtLabelId = view.findViewById(R.id.txtId)
        txtOrigin = view.findViewById(R.id.txtOrigin)
        txtTransport = view.findViewById(R.id.txtTransport)
        txtService = view.findViewById(R.id.txtServiceType)
        txtDesc = view.findViewById(R.id.txtDescription)
        txtBranch = view.findViewById(R.id.txtBranch)
        txtDest = view.findViewById(R.id.txtDestination)
        txtTo = view.findViewById(R.id.txtTo)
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
        // Trimming with it <= ' ' strips every character at or below the space code, control
        // characters included. So "  \t" counts as empty and hides the view, while a non-blank id
        // is shown untrimmed.
        if (id != null && id.trim { it <= ' ' }.isNotEmpty()) {
            txtLabelId.visibility = View.VISIBLE
            txtLabelId.text = id
        } else {
            txtLabelId.visibility = View.GONE
        }
    }

    override fun setDescription(desc: String?) {
        description = desc
        if (desc != null && desc.trim { it <= ' ' }.isNotEmpty()) {
            txtDesc.visibility = View.VISIBLE
            txtDesc.text = description
        } else {
            txtDesc.visibility = View.GONE
        }
    }

    override fun setOrigin(origin: String?) {
        if (origin != null && origin.trim { it <= ' ' }.isNotEmpty()) {
            txtOrigin.visibility = View.VISIBLE
            // The separator is turned on only once both ends are visible. If destination has not
            // been set yet, the separator is left as it is, and setDestination turns it on later.
            if (txtDest.visibility == View.VISIBLE) {
                txtTo.visibility = View.VISIBLE
            }
            txtOrigin.text = origin
        } else {
            // A blank origin hides the separator even when a destination is shown. For example,
            // origin "" with destination "B" leaves only "B".
            txtTo.visibility = View.GONE
            txtOrigin.visibility = View.GONE
        }
    }

    override fun setDestination(destination: String?) {
        if (destination != null && destination.trim { it <= ' ' }.isNotEmpty()) {
            txtDest.visibility = View.VISIBLE
            txtDest.text = destination
            // This mirrors setOrigin, so either call order gives the same result. For example,
            // setOrigin("A") followed by setDestination("B") turns the separator on here, and the
            // reverse order turns it on in setOrigin.
            if (txtOrigin.visibility == View.VISIBLE) {
                txtTo.visibility = View.VISIBLE
            }
        } else {
            // Hiding the destination always hides the separator too, whatever the origin shows.
            txtTo.visibility = View.GONE
            txtDest.visibility = View.GONE
        }
    }

    override fun setTransport(transport: String?) {
        if (transport != null && transport.trim { it <= ' ' }.isNotEmpty()) {
            txtTransport.visibility = View.VISIBLE
            txtTransport.text = transport
        } else {
            txtTransport.visibility = View.GONE
        }
    }

    override fun setServiceType(serviceType: String?) {
        if (serviceType != null && serviceType.trim { it <= ' ' }.isNotEmpty()) {
            txtService.visibility = View.VISIBLE
            txtService.text = serviceType
        } else {
            txtService.visibility = View.GONE
        }
    }

    override fun setBranch(branch: String?) {
        if (branch != null && branch.trim { it <= ' ' }.isNotEmpty()) {
            txtBranch.visibility = View.VISIBLE
            txtBranch.text = branch
        } else {
            txtBranch.visibility = View.GONE
        }
    }

    /**
     * 0 is also the ARGB value of fully transparent black, so a caller cannot make the strip
     * transparent this way. Any other int, such as 0xFFFF0000.toInt(), is applied as given.
     */
    override fun setColor(color: Int) {
        // An unset color falls back to white
        viewColorStrip.setBackgroundColor(if (color != 0) color else Color.WHITE)
    }

    override fun setCustomerSignature(isRequired: Boolean) {
    }

    override fun setGoodsType(goodsType: String?) {
    }
}
