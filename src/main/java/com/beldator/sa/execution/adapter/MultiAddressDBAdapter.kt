/*
 * Lists MultiAddress entries in a RecyclerView and deletes them, either with their packets or
 * after unlinking those packets. A click passes the address to MultiAddressActivity.onClickItem
 * unless selection mode is on, in which case it toggles the id in deleteIdSet; a long click turns
 * selection mode on. delete(deletePacket) works on the selected ids, or on every listed address
 * when none is selected. It skips addresses with a delivery note and, when packets are to be
 * deleted, those whose packets cannot be removed. deletePacket clears each packet's goods mapping,
 * referenced packet, insurance and damage reports.
 */
package com.beldator.sa.execution.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.MultiAddressActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.MultiAddress

class MultiAddressDBAdapter(private val mContext: Context, private var mList: ArrayList<MultiAddress>, private  val jobId:Long) : RecyclerView.Adapter<MultiAddressDBAdapter.ViewHolder>() {
    /**
     * The context is cast to Activity here and to MultiAddressActivity on click, so the adapter
     * has to be created from that activity.
     */
    private val surveyApp = (mContext as Activity).application as SurveyApp
    /**
     * Public so the host can read the selection; delete() leaves its ids in place.
     */
    val deleteIdSet=HashSet<Long>()
    /**
     * Turned on by the first long click and turned off only by delete().
     */
    private var isDeleteSelected=false
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val txtIndex: TextView = v.findViewById(R.id.index)
        val txtName: TextView = v.findViewById(R.id.name)
        val txtEmail: TextView = v.findViewById(R.id.email)
        val txtAddress: TextView = v.findViewById(R.id.edtAddress)
        val layout: ConstraintLayout = v.findViewById(R.id.lytRootview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.multi_address_list, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address=mList[position]
        // Shown index is one-based: position 0 displays 1.
        holder.txtIndex.text=(position+1).toString()
        holder.txtName.text=address.name ?: ""
        holder.txtEmail.text=address.email ?: ""
        holder.txtAddress.text=address.address ?: ""
        // Selection is shown through the view's selected state and reapplied on every bind because
        // holders are recycled.
        holder.layout.isSelected=deleteIdSet.contains(mList[position].id)
        /**
         * Single click
         */
        holder.layout.setOnClickListener {
            if(isDeleteSelected){
                if(deleteIdSet.contains(mList[position].id)){
                    deleteIdSet.remove(mList[position].id)
                    holder.layout.isSelected=false
                }else{
                    deleteIdSet.add(mList[position].id)
                    holder.layout.isSelected=true
                }
            }else{
                (mContext as MultiAddressActivity).onClickItem(address)
            }
        }
        /**
         * Long click
         */
        holder.layout.setOnLongClickListener {
            // Once selection mode is on, a long click is consumed and changes nothing.
            if(isDeleteSelected){
                return@setOnLongClickListener true
            }
            if(deleteIdSet.contains(mList[position].id)){
                deleteIdSet.remove(mList[position].id)
                holder.layout.isSelected=false
            }else{
                deleteIdSet.add(mList[position].id)
                holder.layout.isSelected=true
            }
            holder.layout.isSelected = true
            isDeleteSelected=true
            return@setOnLongClickListener true
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }
    /**
     * Returns true only when every address it processed was deleted. Example: ids {1,2,3}
     * selected, address 2 has deliveryNoteId 7, deletePacket false: packets of 1 and 3 are
     * unlinked, addresses 1 and 3 deleted, 2 kept, result false.
     */
    fun delete(deletePacket:Boolean):Boolean{
        var canBeDeleted=true
        if(deleteIdSet.isNotEmpty()){
            for (id in deleteIdSet){
                // The id list is rebuilt for each id; an id not found in mList skips the
                // delivery-note check and is still deleted.
                val listInt=mList.map { it.id }
                val index=listInt.indexOf(id)
                if(index in mList.indices){
                    if(mList[index].deliveryNoteId>0L){    // can't delete addresses having references to delivery.
                        canBeDeleted=false
                        continue
                    }
                }
                if(deletePacket){
                    // An address keeps a packet that can't be deleted, so the address stays too.
                    if(!deletePacket(id)){
                        canBeDeleted=false
                        continue
                    }
                }else{
                    // Without packet deletion, the packets stay and only lose their link to this
                    // address before it is deleted.
                    surveyApp.mPacketDataSource.unlinkMultiAddressId(id)
                }
                surveyApp.mmultiAddressDataSource.delete(false, id)
            }
        }else{
            // With nothing selected, the whole list goes through the same rules as the selected
            // branch.
            val listInt=mList.map { it.id }
            for (id in listInt){
                val idsInList=mList.map { it.id }
                val index=idsInList.indexOf(id)
                if(index in mList.indices){
                    if(mList[index].deliveryNoteId>0L){    // can't delete addresses having references to delivery.
                        canBeDeleted=false
                        continue
                    }
                }
                if(deletePacket){
                    // An address keeps a packet that can't be deleted, so the address stays too.
                    if(!deletePacket(id)){
                        canBeDeleted=false
                        continue
                    }
                }else{
                    surveyApp.mPacketDataSource.unlinkMultiAddressId(id)
                }
                surveyApp.mmultiAddressDataSource.delete(false, id)
            }
        }
        isDeleteSelected=false
        return canBeDeleted
    }

    /**
     * Returns false if any packet was kept for being received, returned or loaded; a packet with
     * child ids is left in place without changing the result.
     */
    private fun deletePacket(id:Long):Boolean{
        var allDeleted=true
        val packetList=surveyApp.mPacketDataSource.getPacketByMultiAddressId(id)
        packetList?.let { it ->
            for(p in it) {
                if (p.childPktIds != null) {
                    if (!p.childPktIds!!.trim().equals("", ignoreCase = true)) {
                        // The dialog does not block: the loop goes on and the method returns
                        // before the user answers, and only Yes deletes the references listed in
                        // childPktIds.
                        val alertDialog: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(mContext)

                        alertDialog.setTitle(mContext.getString(R.string.delete))
                        alertDialog.setMessage(mContext.getString(R.string.confirm_delete_items_are_associated_with_other))
                                .setCancelable(false)
                                .setPositiveButton(mContext.getString(R.string.yes)) { dialog, which ->
                                    surveyApp.mPacketDataSource.deleteMultiRefItems(p.childPktIds!!)
                                    dialog.dismiss()
                                }.setNegativeButton(mContext.getString(R.string.no)) { dialog, id ->
                                    dialog.cancel()
                                }

                        alertDialog.show()
                        continue
                    }
                }
                // Packets that were received, returned or loaded are kept, with one toast per
                // packet, and false is returned.
                if(p.isGoodReceived ==1||p.isGoodReturn==1||p.isLoad==1){
                    Toast.makeText(mContext, R.string.packets_caanot_dlt_error,Toast.LENGTH_SHORT).show()
                    allDeleted=false
                    continue
                }
                // Per packet, the goods receive/return mapping goes first; then, when refId is
                // non-zero, the referenced packet and its insurance; then the packet itself with
                // its insurance and damage reports. clearRefId runs with this packet's id in both
                // steps.
                surveyApp.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByPacket(p.id!!)
                if (p.refId != 0L) {
                    surveyApp.mPacketDataSource.deletePacket(p.refId)
                    surveyApp.mPacketDataSource.clearRefId(jobId, p.id!!)
                    surveyApp.mInsuranceFormDataSource.deleteInsuranceByPktId(p.refId)
                }
                surveyApp.mPacketDataSource.deletePacket(p.id!!)
                surveyApp.mPacketDataSource.clearRefId(jobId, p.id!!)
                surveyApp.mInsuranceFormDataSource.deleteInsuranceByPktId(p.id!!)
                surveyApp.mDamageReportDataSource.deleteDamageReportPacketWise(p.id!!)
            }
        }
        return allDeleted
    }
}
