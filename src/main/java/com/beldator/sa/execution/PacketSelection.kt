/*
 * Lets the user tick packets of one job and returns the choice to the caller as Intent extras.
 * onCreate reads the select type and the multi-address id, and onResume loads the packets once.
 * load builds the preselection from the incoming extras and hands both to the adapter. The adapter
 * keeps the live selection: an id set for SELECT_ONLY_PACKETS, or an id-to-label map for other
 * types. The done menu item reads that selection back from the adapter into the result.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.db.Packet

/**
 * Activity to selection packet from specific job(GET_JOB_ID)
 * add selectType(extra PACKET_SELECT_TYPE)
 * return packet id with label
 *
 */
class PacketSelection : AppCompatActivity() {

    private lateinit var recylerView: RecyclerView
    private var adapter:Adapter?=null
    private var isLoaded = false
    /**
     * Stays -1 when the extra is absent. The adapter enables rows whose packet carries this same
     * multi-address id.
     */
    private var multiAddressId:Long=-1
    private var packetSelectType = SELECT_FOR_MULTI_ADDRESS

    companion object{
        const val GET_JOB_ID = "job_id" // long
        const val SELECTED_PACKET_IDS = "packet_ids" // long[]
        const val SELECTED_PACKET_LABELS = "packet_labels" // String[]
        const val GET_SELECTED_PACKETS = 3 
        /**
         * With SELECT_ONLY_PACKETS the screen keeps and returns only ids. Every other type value
         * keeps ids with labels and applies the multi-address enable rule.
         */
        const val SELECT_ONLY_PACKETS = 4 
        const val SELECT_FOR_MULTI_ADDRESS = 5 
        const val PACKET_SELECT_TYPE = "packet_select_type" // int
        const val MULTI_ADDRESS_ID = "multi_address_id" // long
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.packet_list_bottomsheet)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.title=getString(R.string.select_packets)
        multiAddressId=intent.getLongExtra(MULTI_ADDRESS_ID,-1)
        packetSelectType=intent.getIntExtra(PACKET_SELECT_TYPE,SELECT_FOR_MULTI_ADDRESS)
        recylerView=findViewById(R.id.packetList)
        recylerView.layoutManager=LinearLayoutManager(this)
        recylerView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            R.id.selectAll->{
                adapter?.selectAll()
                // selectAll only changes the adapter's collections, so every row must rebind to
                // show its new check and enabled state.
                adapter?.notifyDataSetChanged()
            }
            R.id.done->{
                val intent=Intent()
                if(packetSelectType== SELECT_ONLY_PACKETS){

                    // When the packet list was empty no adapter exists, so this extra is put as
                    // null.
                    intent.putExtra(SELECTED_PACKET_IDS,adapter?.attachedSet?.toLongArray())
                }else {

                    // Keys and values come from the same unmodified HashMap, so index i of the id
                    // array pairs with index i of the label array. The order follows the map's
                    // hash order, not the list order.
                    intent.putExtra(SELECTED_PACKET_IDS,adapter?.attachedLists?.keys?.toLongArray())
                    intent.putExtra(SELECTED_PACKET_LABELS,adapter?.attachedLists?.values?.toTypedArray())
                }
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
        // Home and done have already finished the activity. The call still runs so the superclass
        // can handle any other item.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The flag stops later resumes from reloading, which would replace the adapter and drop
        // the user's current ticks.
        if (!isLoaded){
            isLoaded=true
            load()
        }
    }

    private fun load(){
        val packets:List<Packet>?
        if (packetSelectType == SELECT_FOR_MULTI_ADDRESS) {
            packets = (application as SurveyApp)
                .mPacketDataSource.getAvailablePackets(
                intent.getLongExtra(GET_JOB_ID, 0),
                null
            )
        }else{
            packets = (application as SurveyApp)
                .mPacketDataSource.getPacketForLabelGenerate(
                false,
                intent.getLongExtra(GET_JOB_ID, -1),
                intent.getIntExtra(
                    "packet_type",
                    9
                ),
                null
            )
        }

        var attachedLists:HashMap<Long,String>?=null
        var attachedSet:HashSet<Long>?=null
        if (packetSelectType== SELECT_ONLY_PACKETS){

            // An absent or empty array leaves attachedSet null, and the adapter then starts from
            // an empty set.
            val selectedIds = intent.getLongArrayExtra(SELECTED_PACKET_IDS) ?: LongArray(0)
            if (selectedIds.isNotEmpty()) {
                attachedSet = hashSetOf()
                selectedIds.forEach { id ->
                    attachedSet.add(id)
                }
            }
        }else{
            val selectedIds = intent.getLongArrayExtra(SELECTED_PACKET_IDS) ?: LongArray(0)
            val selectedLabels = intent.getStringArrayExtra(SELECTED_PACKET_LABELS) ?: arrayOf()
            // Preselection is used only when ids and labels have equal, non-zero length. For
            // example, 3 ids with 2 labels drops all of them, not just the unmatched one.
            if (selectedIds.size == selectedLabels.size && selectedIds.isNotEmpty()) {
                attachedLists = hashMapOf()
                var i = 0
                for (id in selectedIds) {
                    attachedLists[id] = selectedLabels[i]
                    i++
                }
            }
        }

        // An empty or null list only shows a dialog and sets no adapter. Select all then does
        // nothing, done returns null extras, and closing the dialog keeps this screen open.
        if (packets.isNullOrEmpty()){
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.info)
                .setMessage(R.string.packet_list_is_empty)
                .setPositiveButton(R.string.close) { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                }.show()
        }else{
            adapter=Adapter(packetSelectType,packets,attachedLists,attachedSet,multiAddressId)
            recylerView.adapter=adapter
        }

    }

    private class Adapter(
        private val packetSelectType: Int,
        private val packets: List<Packet>,
        attachedLists:HashMap<Long,String>?,
        attachedSet:HashSet<Long>?,
        private val multiAddressId:Long,
    ):RecyclerView.Adapter<Adapter.ViewHolder>(){

        var attachedLists :HashMap<Long,String>
        var attachedSet :HashSet<Long>
        private var isAllSelect = false
        private var isUpdate = false

        init {
            // isUpdate is true only when labelled packets were preselected. Such packets stay
            // enabled even when their multiAddressId differs from this screen's, so the user can
            // untick them.
            isUpdate = (attachedLists?.size?:0)>0
            this.attachedLists =attachedLists ?: hashMapOf()
            this.attachedSet =attachedSet ?: hashSetOf()
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.packet_list_bottomsheet_item,parent,false)
            )
        }

        fun selectAll(){
            // This is a toggle. The second call clears both selections. The first call adds every
            // enabled packet to the selection, including rows that were never bound.
            if (isAllSelect){
                isAllSelect = false
                attachedLists.clear()
                attachedLists.size
                attachedSet.clear()

                attachedLists =hashMapOf()
                attachedSet =hashSetOf()
            }else {

                isAllSelect = true
                packets.forEach { packet ->
                    val enabled = packetSelectType== SELECT_ONLY_PACKETS ||
                            packet.multiAddressId<=0 ||
                            (attachedLists.containsKey(packet.id) && isUpdate) ||
                            packet.multiAddressId==multiAddressId
                    if (enabled) {
                        if (packetSelectType== SELECT_ONLY_PACKETS)
                            attachedSet.add(packet.id)
                        else
                            attachedLists[packet.id] = packet.label ?:""
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            attachedSet.size
            holder.checkedTextView.text=packets[position].label
            // Rows are recycled, so the check state is rewritten from the selection on every bind.
            holder.checkedTextView.isChecked = if (packetSelectType== SELECT_ONLY_PACKETS)
                attachedSet.contains(packets[position].id)
            else
                attachedLists.containsKey(packets[position].id)
            holder.checkedTextView.isEnabled =if (packetSelectType== SELECT_ONLY_PACKETS)
                true else
            packets[position].multiAddressId<=0 ||
                    (
                            attachedLists.containsKey(packets[position].id)
                                    && isUpdate

                    )|| packets[position].multiAddressId==multiAddressId


            // This listener replaces the one from the row's previous bind. Setting isChecked above
            // still fires the old listener, and the isPressed guard stops that programmatic change
            // from altering the selection.
            holder.checkedTextView.setOnCheckedChangeListener { compoundButton, b ->
                if (!compoundButton.isPressed) return@setOnCheckedChangeListener
                val id=packets[position].id
                // The selection is toggled by whether the id is already present, not by the new
                // checked value b.
                if (packetSelectType== SELECT_ONLY_PACKETS){
                    if (attachedSet.contains(id))
                        attachedSet.remove(id)
                    else
                        attachedSet.add(packets[position].id)
                }else{
                    if (attachedLists.containsKey(id)) {
                        attachedLists.remove(id)
                    }else{
                        attachedLists[id] = packets[position].label ?:""
                    }
                }
            }

        }

        override fun getItemCount(): Int {
            return packets.size
        }

        class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
            val checkedTextView = itemView.findViewById<CheckBox>(R.id.chkItemDialog)
        }
    }
}
