/*
 * Provides the drop-down rows for a user autocomplete field, showing the name, mobile and company
 * of each FirebaseUser. getView inflates a row once and caches its three TextViews in a holder
 * stored in the view tag, so recycled rows skip the lookups.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.FirebaseUser

class FirebaseUsersAutocompleteAdapter(
    context: Context,
    firebaseUsers: ArrayList<FirebaseUser>
) :
    ArrayAdapter<FirebaseUser>(context, R.layout.list_firebase_users, firebaseUsers) {
    /**
     * The same list instance handed to ArrayAdapter. getCount and getView read it directly, so the
     * row count follows this list's size.
     */
    private val firebaseUsers: ArrayList<FirebaseUser>

    override fun getCount(): Int {
        return firebaseUsers.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val holder: ViewHolder
        // A new row is inflated and its three TextViews are looked up once; a recycled row gets
        // them back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_firebase_users, parent, false)
            holder = ViewHolder()
            holder.textViewName = convertView.findViewById<TextView>(R.id.textViewName)
            holder.textViewMobile = convertView.findViewById<TextView>(R.id.textViewMobile)
            holder.textViewCompany = convertView.findViewById<TextView>(R.id.textViewCompany)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val firebaseUser: FirebaseUser = firebaseUsers[position]
        holder.textViewName!!.text = firebaseUser.name
        holder.textViewMobile!!.text = firebaseUser.mobile
        holder.textViewCompany!!.text = firebaseUser.company
        return convertView
    }

    private inner class ViewHolder {
        internal var textViewName: TextView? = null
        internal var textViewMobile: TextView? = null
        internal var textViewCompany: TextView? = null
    }

    init {
        this.firebaseUsers = firebaseUsers
    }
}
