/*
 * Shows goods receive and return records in a sectioned RecyclerView, with one header row holding
 * the title and one row per record. Each row shows the record's warehouse name, storage type,
 * volume, area and a date. The constructor's type decides which date is shown and which summary
 * type is passed on. Row clicks and long clicks read and change the list activity's isDelete flag
 * and deleteIdSet, so selection state lives in the activity and the adapter only mirrors it
 * through row colours.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.AddGoodRecRetBottomTabActivity
import com.beldator.sa.execution.GoodReceiveReturnListActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

import java.util.Locale

/**
 * type picks the date field shown in each row and the summary type sent to JobSummaryActivity;
 * mListValues is indexed directly by position.
 */
class GoodReceiveReturnAdapter(
    private val ctx: Context,
    private val mListValues: ArrayList<GoodsReceiveReturn>,
    private val title: String,
    private val mActivty: GoodReceiveReturnListActivity,
    private val type: Int
) :
    StatelessSection(R.layout.lyt_list_header, R.layout.goodreceive_return_list_layout) {
    /**
     * The cast requires the application object to be a SurveyApp; any other application class
     * throws here at construction.
     */
    private var surveyApp: SurveyApp = ctx.applicationContext as SurveyApp
    /**
     * Resolved from the theme's baseColor attribute with white as the fallback, and used as the
     * background of unselected rows.
     */
    private val color = MaterialColors.getColor(ctx, R.attr.baseColor, Color.WHITE)
    override fun getContentItemsTotal(): Int {
        return mListValues.size // number of items of this section
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as HeaderViewHolder
        headerHolder.txtHeader.text = title
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(holder_: RecyclerView.ViewHolder, position: Int) {
        val holder = holder_ as ViewHolder
        val grr = mListValues[position]
        // The background is set on every bind, so a recycled view does not keep the colour of a
        // record it showed before.
        holder.itemView.setBackgroundColor(if (mActivty.deleteIdSet.contains(grr.id)) Color.parseColor("#87bef3") else color)
        val grrWhName = surveyApp.mMasterWarehouseDataSource.getWarehouseName(grr.warehouseId)
        // A missing warehouse name is written as empty text rather than skipped, so a recycled
        // view never shows a stale name.
        if (grrWhName != null) {
            holder.txtWarehouseName.text = grrWhName
        } else {
            holder.txtWarehouseName.text = ""
        }
        holder.txtStorageType.text =
            Utils.getStorageOpearationTypeTostr(ctx, grr.storageOpearationType)
        // Only a positive volume is shown; for example 12.5 with its unit becomes "12.50 "
        // followed by the unit text. Locale.ENGLISH keeps the decimal point as a dot on every
        // device locale.
        holder.txtVolumeAreaStorage.text =
            if (grr.recVolume > 0) String.format(
                Locale.ENGLISH,
                "%3.2f %s",
                mListValues[position].recVolume,
                Utils.getStorageUnitStr(ctx, grr.recVolumeUnit)
            ) else ""
        val pcktMap =
            surveyApp.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(grr.id)
        surveyApp.mPacketDataSource.getTotalNetWeight(pcktMap.toHashSet())


        // This field shows the received area with the same format and the same rule that zero or
        // less gives a blank.
        holder.txtwt.text =
            if (grr.receivedArea > 0) String.format(
                Locale.ENGLISH,
                "%3.2f %s",
                mListValues[position].receivedArea,
                Utils.getStorageUnitStr(ctx, grr.recvAreaUnit)
            ) else ""
        // Types 1 and 3 show the in date and types 2 and 4 the out date; any other type leaves the
        // text unchanged.
        when (type) {
            1 -> holder.txtReceiveReturnDate.text = grr.inDate
            2 -> holder.txtReceiveReturnDate.text = grr.outDate
            3 -> holder.txtReceiveReturnDate.text = grr.inDate
            4 -> holder.txtReceiveReturnDate.text = grr.outDate
        }
        // position is captured when the row is bound, so the click handler reads the record at
        // that index.
        holder.itemView.setOnClickListener { view: View ->
            if (!mActivty.isDelete) {
                val bundle = Bundle()
                bundle.putLong("jobId", mListValues[position].jobId)
                bundle.putLong("updateID", mListValues[position].id)
                // The return flag comes from the record's own type, not the adapter's: 1 or 3
                // means receive, any other value means return.
                if (mListValues[position].type == 1 || mListValues[position].type == 3) {
                    bundle.putBoolean("goodsReturn", false)
                } else {
                    bundle.putBoolean("goodsReturn", true)
                }
                bundle.putString("summary_type", Utils.getStorageSummeryTypeToStr(type))
                // A record with a non-empty signature path or a non-zero isSigned opens the
                // read-only summary; otherwise the edit screen opens with the bundle.
                if (!mListValues[position].customerSignAbsPath.isNullOrEmpty() || !mListValues[position].supervisorSignAbsPath.isNullOrEmpty() || mListValues[position].isSigned != 0) {
                    val intent = Intent(mActivty, JobSummaryActivity::class.java)
                    intent.putExtra("id", mListValues[position].jobId)
                    intent.putExtra("goodsId", mListValues[position].id)
                    intent.putExtra("storageOpearationType", mListValues[position].storageOpearationType)
                    intent.putExtra(
                        "summary_type", Utils.getStorageSummeryTypeToStr(
                            type
                        )
                    )
                    mActivty.startActivity(intent)
                } else {
                    val addRecRetIntent = Intent(ctx, AddGoodRecRetBottomTabActivity::class.java)
                    addRecRetIntent.putExtras(bundle)
                    ctx.startActivity(addRecRetIntent)
                }
            } else {
                // In selection mode a click toggles the record's id, and removing the last
                // selected id leaves selection mode.
                if (mActivty.deleteIdSet.contains(mListValues[position].id)) {
                    mActivty.deleteIdSet.remove(mListValues[position].id)
                    holder.itemView.setBackgroundColor(color)
                    if(mActivty.deleteIdSet.size == 0){
                        mActivty.isDelete = false
                    }
                } else {
                    mActivty.deleteIdSet.add(mListValues[position].id)
                    holder.itemView.setBackgroundColor(Color.parseColor("#87bef3"))
                }
            }
        }
        // Returning true consumes the long press, so the click listener does not also run. add
        // returns false for an id that is already selected, and then the colour is not set again.
        holder.itemView.setOnLongClickListener { view: View? ->
            mActivty.isDelete = true
            val isIdExist: Boolean = mActivty.deleteIdSet.add(mListValues[position].id)
            if (isIdExist) {
                holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
            }
            true
        }
        // The summary button shows a check mark for signed records and the summary icon for all
        // others.
        if (!mListValues[position].customerSignAbsPath.isNullOrBlank() || !mListValues[position].supervisorSignAbsPath.isNullOrBlank() || mListValues[position].isSigned == 1) {
            holder.btnSummary.setImageResource(R.drawable.ic_check_circle_black_24dp)
        } else {
            holder.btnSummary.setImageResource(R.drawable.ic_summary_black_24dp)
        }
        // Unlike a row click, this button opens the summary even while selection mode is on.
        holder.btnSummary.setOnClickListener { view: View? ->
            val intent = Intent(mActivty, JobSummaryActivity::class.java)
            intent.putExtra("id", mListValues[position].jobId)
            intent.putExtra("goodsId", mListValues[position].id)
            intent.putExtra("storageOpearationType", mListValues[position].storageOpearationType)
            intent.putExtra(
                "summary_type", Utils.getStorageSummeryTypeToStr(
                    type
                )
            )
            mActivty.startActivity(intent)
        }
    }

    /**
     * txtVolumeAreaStorage is looked up by the txtVolumeStorage id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtWarehouseName: TextView = itemView.findViewById(R.id.txtWarehouseName)
        var txtReceiveReturnDate: TextView = itemView.findViewById(R.id.txtReceiveReturnDate)
        var txtStorageType: TextView = itemView.findViewById(R.id.txtStorageType)
        var txtVolumeAreaStorage: TextView = itemView.findViewById(R.id.txtVolumeStorage)
        var txtwt: TextView = itemView.findViewById(R.id.txtwt)
        var btnSummary: ImageButton = itemView.findViewById(R.id.btnSummary)
    }

    /**
     * Holds the single title text of the section header.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtHeader: TextView = itemView.findViewById(R.id.txtListHeader)
    }
}
