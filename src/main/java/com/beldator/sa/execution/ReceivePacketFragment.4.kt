package com.beldator.sa.execution

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.Packet
import java.text.SimpleDateFormat
import java.util.Locale

class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {
    private var summaryType =""

    private var menuSelectAll: MenuItem? = null
    private var menuFilter: MenuItem? = null

    private var receivedDate: String? = null

    private var isApply = false

    private var expiryDate: DateButton? = null
    private var expireFrom: DateButton? = null
    private var expireTo: DateButton? = null
    private var expOutdateFrom: DateButton? = null
    private var expOutdateTo: DateButton? = null
    private var receivedFrom: DateButton? = null
    private var receivedTo: DateButton? = null
    private var edtPacketBatchNo: EditText? = null


    // Keeps only the packets matching every non-blank filter field; blank fields are ignored.
    private fun filter(list: ArrayList<Packet>): ArrayList<Packet> {
        val packetList = arrayListOf<Packet>()

        // All filter views must be bound before this runs, or the !! reads throw.
        val batch= edtPacketBatchNo!!.text.toString()
        val expFrom=expireFrom!!.text.toString()
        val expTo=expireTo!!.text.toString()
        val expOutFrom=expOutdateFrom!!.text.toString()
        val expOutTo=expOutdateTo!!.text.toString()
        val rcvFrom=receivedFrom!!.text.toString()
        val rcvTo=receivedTo!!.text.toString()


        if(isApply)
        {
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            list.forEach { item->
                if(!(batch.isNotBlank() && !(!item.batchNo.isNullOrEmpty() && item.batchNo.equals(batch,true))))
                    // Date bounds are inclusive. Both the stored and the entered dates must use
                    // the dd/MM/yyyy pattern, and parse throws ParseException if the text does not
                    // start with a date in that form.
                    if(!(expFrom.isNotBlank() && !(!item.expiryDate.isNullOrEmpty() && (dateFormat.parse(item.expiryDate!!)) >=(dateFormat.parse( expFrom) ))))
                        if(!(expTo.isNotBlank() && !(!item.expiryDate.isNullOrEmpty() && (dateFormat.parse(item.expiryDate!!))  <=(dateFormat.parse( expTo) ))))
                            if(!(expOutFrom.isNotBlank() && !(!item.expectedOutDate.isNullOrEmpty() && (dateFormat.parse(item.expectedOutDate!!)) >=(dateFormat.parse( expOutFrom) ))))
                                if(!(expOutTo.isNotBlank() && !(!item.expectedOutDate.isNullOrEmpty() && (dateFormat.parse(item.expectedOutDate!!)) <=(dateFormat.parse( expOutTo) ))))
                                    if(!(rcvFrom.isNotBlank() && !(!item.receivedDate.isNullOrEmpty() && (dateFormat.parse(item.receivedDate!!)) >=(dateFormat.parse( rcvFrom) ))))
                                        if(!(rcvTo.isNotBlank() && !(!item.receivedDate.isNullOrEmpty() && (dateFormat.parse(item.receivedDate!!))  <=(dateFormat.parse( rcvTo) ))))
                                        {
                                            packetList.add(item)
                                        }
                }
        }else{
            // When the filter is not applied, every packet is copied through unchanged.
            packetList.addAll(list)
        }


        return packetList
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.create_packet_menu, menu)
        menuSelectAll = menu.findItem(R.id.menuSelectAll)
        menuFilter = menu.findItem(R.id.menuFilter)

        // The filter action is shown only for the picklist summary.
        menuFilter!!.isVisible = summaryType=="picklist_summary"
        // Select-all is hidden while there are no items.
        menuSelectAll!!.isVisible = adapter.itemCount > 0

    }

}
