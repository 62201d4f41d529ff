/*
 * Finishes a packet deletion on whatever thread runs it: it clears the pending selection,
 * dismisses the progress dialog and shows one message per raised flag. It then refreshes the list
 * and leaves delete mode. The flags are read only when run() executes, so whatever sets them must
 * finish first.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity

import com.beldator.sa.execution.R
import com.beldator.sa.execution.utils.Utils

import kotlin.jvm.internal.Ref

internal class PacketDeleteFinisher(private val fragment: PacketFragment, private val isSomePktAppAblable:Ref.BooleanRef, private val isSomePktUnderUse:Ref.BooleanRef) :Runnable {
    override fun run() {
        // Throws if deleteIdSet is null; the empty array also resets the id list.
        fragment.deleteIdSet!!.clear()
        fragment.idsForDel= arrayOfNulls(0)

        fragment.loadingProgress?.dismiss()
        fragment.loadingProgress = null

        // Both checks are independent, so a mixed selection can show two messages.
        if(isSomePktAppAblable.element) {
            Utils.showMsg(fragment.requireActivity() as Activity, R.string.packet_from_surver)
        }
        if (isSomePktUnderUse.element) {
            Utils.showMsg(fragment.requireActivity() as Activity,R.string.packets_caanot_dlt_error)
        }
        fragment.refreshList()
        fragment.refreshAdapter()
        fragment.isDelete = false
        fragment.mSurveyActivity!!.setIsInsurance()
    }
}
