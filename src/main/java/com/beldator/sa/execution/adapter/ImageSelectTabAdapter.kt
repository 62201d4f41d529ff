/*
 * Supplies the tabs of a photo-selection pager, where summaryType and isDocExpence together decide
 * the tab count, the titles and which fragment each tab shows. The three summary types and the
 * doc-expense case each give a single tab; otherwise there are two tabs, packing and document.
 * Only two fragment instances are ever returned for known tabs, and getItem overwrites their
 * arguments with a "type" code on each call. Both fields are read by getCount and getPageTitle, so
 * they should be set before the pager uses this adapter.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.beldator.sa.execution.R
import com.beldator.sa.execution.fragments.survey.ArticleImageSelectFragment

class ImageSelectTabAdapter(private val context: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * The same instance serves packing, checklist/damage and handyman tabs; only the "type"
     * argument tells them apart.
     */
    var packetImageFragment : ArticleImageSelectFragment = ArticleImageSelectFragment()
    var documentImageFragment :ArticleImageSelectFragment = ArticleImageSelectFragment()
    var summaryType: String? = null
    var isDocExpence:Boolean? = false


    override fun getPageTitle(position: Int): CharSequence? {
        //Generating title based on summary type and item position
        when (summaryType) {
            "Damage_Report_Summary" -> {
                return context.getString(R.string.damage_report)
            }
            "Pre_Packing_Checklist" -> {
                return context.getString(R.string.pre_packing_checklist)
            }
            "Handyman_Services_Summary" -> {
                return context.getString(R.string.items)
            }
        }
        // For other summary types, the title comes from a string array indexed by tab position.
        // Doc-expense uses a separate array.
        return if(isDocExpence==true) context.resources.getStringArray(R.array.doc_album_tabs)[position]
        else context.resources.getStringArray(R.array.album_tabs)[position]
    }

    override fun getItem(position: Int): Fragment {

        val bundle = Bundle()
        // Type codes: 4 for checklist or damage, 5 for handyman, 1 for packing, 2 for document.
        if (summaryType == "Pre_Packing_Checklist" || summaryType == "Damage_Report_Summary") {
            bundle.putInt("type", 4)
            packetImageFragment.arguments = bundle
            return packetImageFragment
        } else if (summaryType == "Handyman_Services_Summary") {
            bundle.putInt("type", 5)
            packetImageFragment.arguments = bundle
            return packetImageFragment
        } else {
            // Only an explicit false takes the two-tab branch; true or null lead to the
            // document-only branch.
            if (isDocExpence == false) {
                when (position) {
                    0 -> {
                        //Packing Articles
                        bundle.putInt("type", 1)
                        packetImageFragment.arguments = bundle
                        return packetImageFragment
                    }
                    1 -> {
                        //Document Articles
                        bundle.putInt("type", 2)
                        documentImageFragment.arguments = bundle
                        return documentImageFragment
                    }

                    else -> return Fragment()
                }
            } else {
                when (position) {
                    0 -> {
                        //Document Articles
                        bundle.putInt("type", 2)
                        documentImageFragment.arguments = bundle
                        return documentImageFragment
                    }
                    else -> return Fragment()
                }
            }
        }
    }


    override fun getCount(): Int {
        // Example: summaryType null and isDocExpence false gives 2 tabs; summaryType
        // "Handyman_Services_Summary" gives 1.
        return if (summaryType == "Pre_Packing_Checklist" || summaryType == "Damage_Report_Summary" || summaryType == "Handyman_Services_Summary" || isDocExpence ==true) 1 else 2
    }
}
