/*
 * Lists office points of interest as selectable rows and turns a tap into the office chosen for
 * the dashboard. Each row shows a Poi's name and address, and its background follows that Poi's
 * boolean position flag, which this adapter uses as the selection mark. A tap sets the flag on the
 * tapped item only, copies that item into DashboardActivity.officePOI, tells the parent listener,
 * and redraws every row. checkForChildOffice fetches child offices for a given id, shows the
 * shared progress dialog during the request, and tags each returned child with its parent id.
 */
package com.galsavik.lbs.mhere.childoffices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.OnChildClickListener
import apimodel.ChildOfficesResponse
import apimodel.Poi
import com.galsavik.lbs.mhere.R
import com.galsavik.lbs.mhere.customViews.ProgressDialogHelper
import com.galsavik.lbs.mhere.ui.DashboardActivity
import com.galsavik.lbs.mhere.utils.AppUtils
import com.meldalia.lbs.mhereplus.networking.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * poiList is not copied, so the selection flags written on tap change the caller's Poi objects
 * too.
 */
class ChildOfficeAdapter(
    val context: Context,
    val poiList: List<Poi>,
    private val updateParentListener: OnChildClickListener

) : RecyclerView.Adapter<ChildOfficeAdapter.ChildOfficeViewHolder>() {

    class ChildOfficeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOfficeName: TextView = view.findViewById(R.id.tvOfficeName)
        val tvOfficeAddress: TextView = view.findViewById(R.id.tvOfficeAddress)
        val poi_list_item: RelativeLayout = view.findViewById(R.id.poi_list_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildOfficeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_child_offices_second, parent, false)
        return ChildOfficeViewHolder(view)
    }

    /**
     * The background only shows the stored flag: for example, flags false, true, false give
     * curved_poi_bg to row 1 and curved_poi_bg_2 to rows 0 and 2.
     */
    override fun onBindViewHolder(holder: ChildOfficeViewHolder, position: Int) {

        holder.tvOfficeName.text = poiList[position].name

        holder.tvOfficeAddress.text = poiList[position].fullAddress

        if (poiList[position].position)
            holder.poi_list_item.setBackgroundResource(R.drawable.curved_poi_bg)
        else
            holder.poi_list_item.setBackgroundResource(R.drawable.curved_poi_bg_2)

        // The lambda captures the position this row was bound with. The flags must be updated
        // before notifyDataSetChanged so the rebind paints the new selection, and convertPOI runs
        // before the listener call so DashboardActivity.officePOI is already set when the parent
        // reacts.
        holder.poi_list_item.setOnClickListener {
            updateSelectedPosition(position)
            convertPOI(position)
            updateParentListener.isChildClicked(true)
            notifyDataSetChanged()

        }


    }


    /**
     * The progress dialog is opened before the request and closed on each of the three outcomes:
     * failure, an empty result, or a list of children. An empty result also shows the no_child
     * toast and hides ivArrow.
     */
    private fun checkForChildOffice(
        poiId: String,
        ivArrow: ImageView,
        rcFirst: RecyclerView
    ) {
        ProgressDialogHelper.showProgressDialog(context)
        ApiClient.getInstance(context).getChildOffices(poiId).enqueue(
            object : Callback<ChildOfficesResponse> {
                override fun onFailure(call: Call<ChildOfficesResponse>, t: Throwable) {
                    AppUtils.AppLog("child office$t")
                    ProgressDialogHelper.closeDialog()
                }

                override fun onResponse(
                    call: Call<ChildOfficesResponse>, response: Response<ChildOfficesResponse>
                ) {
                    AppUtils.AppLog("child office" + response.body().toString())
                    // When body, poiDetails or poi is null, the safe-call chain gives null and
                    // isNullOrEmpty returns true, so a missing body is treated like an empty list.
                    if (response.body()?.poiDetails?.poi.isNullOrEmpty()) {
                        AppUtils.showToastMSG(
                            context, context.resources.getString(
                                R.string.no_child
                            )
                        )
                        ivArrow.visibility = View.GONE
                        ProgressDialogHelper.closeDialog()
                    } else {

                        // In this branch body and poi were both checked non-null by the condition
                        // above, so the !! operators cannot fail here.
                        val list = response.body()!!.poiDetails?.poi
                        // Every child is stamped with the id it was fetched under. convertPOI
                        // later copies that id into parentPOI.
                        for (i in list?.indices!!) {
                            list[i].parentPoiID = poiId
                        }
                        setSecondChildList(list, rcFirst)
                        ProgressDialogHelper.closeDialog()
                    }
                }
            }
        )
    }

    /**
     * Copies the fields of the API Poi at this index into a new pojos Poi, moving parentPoiID into
     * parentPOI, and replaces DashboardActivity.officePOI with it on each tap.
     */
    private fun convertPOI(position: Int) {
        var poi = com.galsavik.lbs.mhere.pojos.Poi()
        poi.poiId = poiList[position].poiId
        poi.category = poiList[position].category
        poi.city = poiList[position].city
        poi.country = poiList[position].country
        poi.lat = poiList[position].lat
        poi.fullAddress = poiList[position].fullAddress
        poi.subCategory = poiList[position].subCategory
        poi.lon = poiList[position].lon
        poi.radius = poiList[position].radius
        poi.state = poiList[position].state
        poi.parentPOI = poiList[position].parentPoiID
        poi.name = poiList[position].name
        DashboardActivity.officePOI = poi
    }

    /**
     * Leaves exactly one flag true when position is in range: with 3 items and position 1 the
     * flags become false, true, false. With an out-of-range position every flag becomes false.
     */
    private fun updateSelectedPosition(position: Int) {
        for (index in poiList.indices) {
            poiList[index].position = index == position
        }
    }

    override fun getItemCount(): Int {
        return poiList.size
    }

    private fun setSecondChildList(list: List<Poi>, view: RecyclerView) {

    }
}
