/*
 * Shows a list of offices, each row with a name, an address and an arrow, and lets the user either
 * pick a row or expand it to load that office's child offices into a nested list. Picking a row
 * sets the `position` flags in the shared `poiList` so only that row is highlighted. It then tells
 * the parent listener and publishes a copy of the office in `DashboardActivity.officePOI`. The
 * arrow starts an asynchronous `getChildOffices` call whose callback fills the row's nested
 * `RecyclerView`. Picks made in a nested list clear every highlight here and are passed up to the
 * same listener.
 */
package com.galsavik.lbs.mhere.childoffices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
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
 * `poiList` is the caller's list and is edited in place: its `position` flags decide which row is
 * highlighted.
 */
class ChildOfficesAdapter(val context: Context, val poiList: List<Poi>, private val updateParentListener: OnChildClickListener) :
    RecyclerView.Adapter<ChildOfficesAdapter.ChildOfficeViewHolder>() {

    override fun onBindViewHolder(holder: ChildOfficeViewHolder, i: Int) {
        holder.tvOfficeName.text = poiList.get(i).name
        holder.tvOfficeAddress.text = poiList.get(i).fullAddress
        // A holder moved to another row starts collapsed with its arrow shown.
        if (holder.itemView.tag != i) {
            holder.itemView.tag = i
            holder.ivArrow.visibility = View.VISIBLE
            holder.ivArrow.rotation = 360F
            holder.rcSecond.visibility = View.GONE
        }
        // The arrow toggles the row: it hides a visible nested list, or else asks for children.
        // Rotation 360 means collapsed and 90 means expanded.
        holder.ivArrow.setOnClickListener {
            if (holder.rcSecond.visibility == View.VISIBLE) {
                holder.rcSecond.visibility = View.GONE
                holder.ivArrow.rotation = 360F
            } else {
                checkForChildOffice(poiList.get(i).poiId, holder.ivArrow, holder.rcSecond)
                // The rotation flips at once, before the request returns, so a collapsed arrow at
                // 360 turns to 90 while the data is still loading.
                if (holder.ivArrow.rotation == 90F) holder.ivArrow.rotation =
                    360F else holder.ivArrow.rotation = 90F
            }
        }
        // A true `position` marks the picked row, which gets the `curved_poi_bg` background; every
        // other row gets `curved_poi_bg_2`.
        if (poiList[i].position) {
            holder.poi_list_item.setBackgroundResource(R.drawable.curved_poi_bg)
        } else {
            holder.poi_list_item.setBackgroundResource(R.drawable.curved_poi_bg_2)
        }
        // The flags must be updated before `notifyDataSetChanged` redraws, so every row rebinds
        // with the new backgrounds.
        holder.poi_list_item.setOnClickListener(View.OnClickListener {
            holder.rcSecond.visibility = View.GONE
            holder.ivArrow.rotation = 360F
            updateSelectedPosition(i)
            updateParentListener.isChildClicked(true)
            convertPOI(i)
            notifyDataSetChanged()
        })
    }

    /**
     * Holds a progress dialog open until the callback closes it. A non-empty child list is shown
     * in `rcFirst`, while a null or empty result shows a toast and hides the arrow, so that row
     * cannot be expanded again.
     */
    private fun checkForChildOffice(poiId: String?, ivArrow: ImageView, rcFirst: RecyclerView) {
        ProgressDialogHelper.showProgressDialog(context)
        ApiClient.getInstance(context).getChildOffices(poiId)
            .enqueue(object : Callback<ChildOfficesResponse?> {
                override fun onResponse(
                    call: Call<ChildOfficesResponse?>,
                    response: Response<ChildOfficesResponse?>
                ) {
                    ProgressDialogHelper.closeDialog()
                    AppUtils.AppLog("child office" + response.body())
                    if (response.body() != null) {
                        if (response.body()!!.poiDetails != null) {
                            if (response.body()!!.poiDetails.poi != null) {
                                if (!response.body()!!.poiDetails.poi.isEmpty()) {
                                    // Each child takes `parentPoiID` from the first item of this
                                    // list; the list has at least one item, since a bound row
                                    // triggered the call.
                                    for (i in 0 until response.body()!!.poiDetails.poi.size) {
                                        response.body()!!.poiDetails.poi[i].parentPoiID =
                                            poiList[0].parentPoiID
                                    }
                                    setSecondChildList(response.body()!!.poiDetails.poi, rcFirst)
                                } else {
                                    AppUtils.showToastMSG(context, context.resources.getString(R.string.no_child))
                                    ivArrow.visibility = View.GONE
                                }
                                // Returning here skips the fallback below, which runs only when
                                // the body, `poiDetails` or `poi` is null.
                                return
                            }
                        }
                    }
                    AppUtils.showToastMSG(context, context.resources.getString(R.string.no_child))
                    ivArrow.visibility = View.GONE
                }

                // On failure the dialog is closed and the error is logged, but the arrow keeps its
                // rotation and the nested list stays hidden.
                override fun onFailure(call: Call<ChildOfficesResponse?>, t: Throwable) {
                    AppUtils.AppLog("child office$t")
                    ProgressDialogHelper.closeDialog()
                }
            })
    }

    /**
     * Copies the picked item into the `pojos.Poi` type, with `parentPoiID` stored as `parentPOI`,
     * and stores it in the static `DashboardActivity.officePOI` for code outside this adapter.
     */
    private fun convertPOI(i: Int) {
        val poi = com.galsavik.lbs.mhere.pojos.Poi()
        poi.poiId = poiList[i].poiId
        poi.category = poiList[i].category
        poi.city = poiList[i].city
        poi.country = poiList[i].country
        poi.lat = poiList[i].lat
        poi.fullAddress = poiList[i].fullAddress
        poi.subCategory = poiList[i].subCategory
        poi.lon = poiList[i].lon
        poi.radius = poiList[i].radius
        poi.state = poiList[i].state
        poi.parentPOI = poiList[i].parentPoiID
        poi.name = poiList[i].name
        DashboardActivity.officePOI = poi
    }

    /**
     * The nested adapter gets a listener that acts only on true. It clears every `position` flag
     * here, so no row at this level stays highlighted, then sets `IS_CHILD_OFFICE_SELECTED` and
     * passes the pick upward.
     */
    private fun setSecondChildList(
        poilist: List<Poi>,
        view: RecyclerView
    ) {
        view.visibility = View.VISIBLE
        val adapter = ChildOfficeAdapter(
            context,
            poilist,
            object : OnChildClickListener {
                override fun isChildClicked(isChildClicked: Boolean) {
                    if (isChildClicked) {
                        for (poi in poiList) poi.position = false
                        DashboardActivity.IS_CHILD_OFFICE_SELECTED = true
                        updateParentListener.isChildClicked(true)
                        notifyDataSetChanged()
                    }
                }
            }
        )
        view.layoutManager = LinearLayoutManager(context)
        view.adapter = adapter
    }

    /**
     * Leaves exactly one flag true. For example, `selectedPosition` 2 in four items gives false,
     * false, true, false, and an index outside the list leaves all four false.
     */
    private fun updateSelectedPosition(selectedPosition: Int) {
        for (i in poiList.indices) {
            poiList[i].position = i == selectedPosition
        }
    }

    override fun getItemCount(): Int {
        return poiList.size
    }

    /**
     * `attachToRoot` is false because `RecyclerView` attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ChildOfficeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_child_offices, parent, false)
        return ChildOfficeViewHolder(view)
    }

    /**
     * Looks up each child view once per holder, so binding does not have to search the layout
     * again.
     */
    class ChildOfficeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOfficeName: TextView = view.findViewById(R.id.tvOfficeName)
        val tvOfficeAddress: TextView = view.findViewById(R.id.tvOfficeAddress)
        val rcSecond: RecyclerView = view.findViewById(R.id.rcSecond)
        val ivArrow: ImageView = view.findViewById(R.id.ivArrow)
        val poi_list_item: RelativeLayout = view.findViewById(R.id.poi_list_item)
    }
}
