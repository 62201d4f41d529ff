/*
 * Shows a label preview whose rows are shown or hidden by the LabelSampleCallBack setters. Each
 * setter fills one view and hides its row when the value is null or blank, so unused fields leave
 * no empty gap. init must run in every constructor before any setter, because it binds all the
 * lateinit view references; a setter called before that would throw. Id and description share one
 * text view, so their setters store the values in fields and rebuild that text together, whatever
 * order they arrive in.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.customInterface.LabelSampleCallBack

class LabelSampleFormat3 : LinearLayout, LabelSampleCallBack {
    /**
     * Kept so that setId and setDescription can each rebuild the combined text with the other's
     * latest value.
     */
    private var id: String? = null
    private var description: String? = null
    private lateinit var ivLogo: ImageView
    private lateinit var ivLabel: ImageView
    private lateinit var lytOrigin: LinearLayout
    private lateinit var lytDestination: LinearLayout
    private lateinit var lytTransport: LinearLayout
    private lateinit var lytService: LinearLayout
    private lateinit var lytGoods: LinearLayout
    private lateinit var lytBranch: LinearLayout
    private lateinit var lytCustomerSign: LinearLayout
    private lateinit var txtIdDesc: TextView
    private lateinit var txtOrigin: TextView
    private lateinit var txtDest: TextView
    private lateinit var txtTransport: TextView
    private lateinit var txtService: TextView
    private lateinit var txtGoods: TextView
    private lateinit var txtBranch: TextView
    private lateinit var viewColorStrip: View

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout
     * and the returned view is this layout itself, which is where the lookups below search.
     */
    private fun init(context: Context) {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.lyt_sample_label_format_3, this, true)
        ivLogo = view.findViewById(R.id.ivLogo)
        ivLabel = view.findViewById(R.id.ivLabel)
        lytOrigin = view.findViewById(R.id.lytOrigin)
        lytDestination = view.findViewById(R.id.lytDestination)
        lytTransport = view.findViewById(R.id.lytTransport)
        lytService = view.findViewById(R.id.lytServiceType)
        lytGoods = view.findViewById(R.id.lytGoodsType)
        lytBranch = view.findViewById(R.id.lytBranch)
        lytCustomerSign = view.findViewById(R.id.lytCustomerSignature)
        txtIdDesc = view.findViewById(R.id.txtIdDescription)
        txtOrigin = view.findViewById(R.id.txtOrigin)
        txtDest = view.findViewById(R.id.txtDestination)
        txtTransport = view.findViewById(R.id.txtTransport)
        txtService = view.findViewById(R.id.txtServiceType)
        txtGoods = view.findViewById(R.id.txtGoodsType)
        txtBranch = view.findViewById(R.id.txtBranch)
        viewColorStrip = view.findViewById(R.id.viewColorStrip)
    }

    /**
     * Chooses the text by which parts are non-blank after trimming characters up to and including
     * space, but shows the untrimmed values. For example, id "A1" with description "Box" gives
     * "A1:Box", id "A1" with description " " gives "A1", and both blank hides the view. Visibility
     * is set to VISIBLE first so that a view hidden earlier reappears once a value arrives.
     */
    private fun setIdDescText() {
        txtIdDesc.visibility = VISIBLE
        if (id?.trim { it <= ' ' }?.isNotEmpty() == true && description?.trim { it <= ' ' }?.isNotEmpty() == true) {
            txtIdDesc.text = "${id}:${description}"
        } else if (id?.trim { it <= ' ' }?.isNotEmpty() == true) {
            txtIdDesc.text = id
        } else if (description?.trim { it <= ' ' }?.isNotEmpty() == true) {
            txtIdDesc.text = description
        } else {
            txtIdDesc.visibility = GONE
        }
    }

    /**
     * A null bitmap only hides the view; any bitmap set earlier stays on the ImageView but is not
     * shown.
     */
    override fun setLogo(logo: Bitmap?) {
        if (logo != null) {
            ivLogo.visibility = VISIBLE
            ivLogo.setImageBitmap(logo)
        } else {
            ivLogo.visibility = GONE
        }
    }

    /**
     * Follows the same show-or-hide rule as setLogo, for the label image.
     */
    override fun setLabel(label: Bitmap?) {
        if (label != null) {
            ivLabel.visibility = VISIBLE
            ivLabel.setImageBitmap(label)
        } else {
            ivLabel.visibility = GONE
        }
    }

    override fun setId(id: String?) {
        this.id = id
        setIdDescText()
    }

    override fun setDescription(desc: String?) {
        this.description = desc
        setIdDescText()
    }

    /**
     * Like the other text setters, this hides the whole row, label and value, for null or blank
     * input; the text view keeps its old text while hidden.
     */
    override fun setOrigin(origin: String?) {
        if (origin?.trim { it <= ' ' }?.isNotEmpty() == true) {
            lytOrigin.visibility = VISIBLE
            txtOrigin.text = origin
        } else {
            lytOrigin.visibility = GONE
        }
    }

    override fun setDestination(destination: String?) {
        if (destination?.trim { it <= ' ' }?.isNotEmpty() == true) {
            lytDestination.visibility = VISIBLE
            txtDest.text = destination
        } else {
            lytDestination.visibility = GONE
        }
    }

    override fun setTransport(transport: String?) {
        if (transport?.trim { it <= ' ' }?.isNotEmpty() == true) {
            lytTransport.visibility = VISIBLE
            txtTransport.text = transport
        } else {
            lytTransport.visibility = GONE
        }
    }

    override fun setServiceType(serviceType: String?) {
        if (serviceType?.trim { it <= ' ' }?.isNotEmpty() == true) {
            lytService.visibility = VISIBLE
            txtService.text = serviceType
        } else {
            lytService.visibility = GONE
        }
    }

    override fun setGoodsType(goodsType: String?) {
        if (goodsType?.trim { it <= ' ' }?.isNotEmpty() == true) {
            lytGoods.visibility = VISIBLE
            txtGoods.text = goodsType
        } else {
            lytGoods.visibility = GONE
        }
    }

    override fun setBranch(branch: String?) {
        if (branch?.trim { it <= ' ' }?.isNotEmpty() == true) {
            lytBranch.visibility = VISIBLE
            txtBranch.text = branch
        } else {
            lytBranch.visibility = GONE
        }
    }

    /**
     * Only toggles the signature row, since there is no text to fill in.
     */
    override fun setCustomerSignature(isRequired: Boolean) {
        lytCustomerSign.visibility = if (isRequired) VISIBLE else GONE
    }

    override fun setColor(color: Int) {
        // An unset (zero) color falls back to white
        viewColorStrip.setBackgroundColor(if (color == Color.TRANSPARENT) Color.WHITE else color)
    }
}
