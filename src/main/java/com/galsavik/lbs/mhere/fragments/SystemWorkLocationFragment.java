/*
 * Lists the system work locations that are not yet assigned and lets the user tick them, search
 * them, or pass one back for opening. It depends on the AssignWorkLocationFragment held in
 * frame_container. At view creation it reads that fragment's location list, assigned ids, tag and
 * id, and row clicks and lookup results go back to it. Two lists are kept:
 * oVerallManagerCreatedWorkLocation is the unassigned master list, and
 * allManagerCreatedWorkLocation is what the adapter shows. The shown list is either the master
 * itself or a filtered list set through filter or updateList. A lookup by id through callApi can
 * replace the master list with the single location returned.
 */
package com.galsavik.lbs.mhere.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.util.ArrayList;
import callbacks.ListResultCallback;

public class SystemWorkLocationFragment extends Fragment {
    /**
     * Master list of unassigned locations. filter searches it, and the lookup callback may reset
     * it.
     */
    ArrayList<Object> oVerallManagerCreatedWorkLocation;
    /**
     * List the adapter reads by position; it can be the very same object as the master list.
     */
    ArrayList<Object> allManagerCreatedWorkLocation;
    RecyclerView workLocation;
    WorkLocationAdapter assignedWorkLocationAdapter;
    /**
     * Copied from the parent fragment at view creation.
     */
    String tag = "";
    String workLocationId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ma_work_location_fragment, container, false);
        DebugLog.v(SystemWorkLocationFragment.class, "onCreate", true);
        allManagerCreatedWorkLocation = new ArrayList<>();
        workLocation = v.findViewById(R.id.workLocation);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        workLocation.setLayoutManager(linearLayoutManager);
        // Precondition: the fragment shown in frame_container must be an
        // AssignWorkLocationFragment, since its fields are read straight away.
        AssignWorkLocationFragment assignWorkLocationFragment = (AssignWorkLocationFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        allManagerCreatedWorkLocation = assignWorkLocationFragment.sysTemWorkLocationList;
        tag = assignWorkLocationFragment.tag;
        workLocationId = assignWorkLocationFragment.workLocationId;

        // keep only the work locations that are not assigned yet
        oVerallManagerCreatedWorkLocation = new ArrayList<>();
        // Keeps a location only if its id is absent from the parent's assigned ids, and clears its
        // selection along the way. These are the same objects as in the parent's list, so the
        // parent sees the reset too. When the assigned-id list is null nothing is kept, and the
        // screen starts empty. Example: ids A, B and C with B assigned leave A and C.
        for (int i = 0; i < allManagerCreatedWorkLocation.size(); i++) {
            WorkLocation workLocation = ((WorkLocation) allManagerCreatedWorkLocation.get(i));
            ArrayList<String> workid = assignWorkLocationFragment.allAssignerdIds;
            if (workid != null) {
                if (!workid.contains(workLocation.worklocationId)) {
                    workLocation.isSelected = false;
                    oVerallManagerCreatedWorkLocation.add(workLocation);
                }
            }
        }
        // From here on, the adapter reads the unassigned list rather than the parent's full list.
        allManagerCreatedWorkLocation = oVerallManagerCreatedWorkLocation;

        applyAdapter();
        return v;
    }

    /**
     * Creates a new adapter on each call. It must run before updateList, which notifies this
     * adapter.
     */
    void applyAdapter() {
        workLocation.setVisibility(View.VISIBLE);
        assignedWorkLocationAdapter = new WorkLocationAdapter();
        workLocation.setAdapter(assignedWorkLocationAdapter);
    }


    @Override
    public void onDetach() {

        super.onDetach();
    }

    public class WorkLocationAdapter extends RecyclerView.Adapter<WorkLocationViewHolder> {

        @Override
        public WorkLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_assign_work_location_main, parent, false);
            return new WorkLocationViewHolder(v);
        }

        public void onBindViewHolder(final WorkLocationViewHolder holder, final int position) {

            // A missing or empty address is replaced with a placeholder inside the model itself,
            // so later binds, and any code sharing the object, see the placeholder text.
            final WorkLocation workLocation = (WorkLocation) allManagerCreatedWorkLocation.get(position);
            String workLocationName = workLocation.locationName;
            String workLocationAddress = workLocation.address;
            if (workLocationAddress == null || workLocationAddress.equals("")) {
                workLocation.address = "Address not found.";
            }
            String workLoCationId = workLocation.worklocationId;
            holder.worklocationid.setText("Id : " + workLoCationId);
            holder.worklocationName.setText("Name : " + workLocationName);
            holder.worklocationaddress.setText("Address : " + workLocation.address);

            // The checkbox image mirrors the model's isSelected flag, which is the only place the
            // selection is stored.
            if (workLocation.isSelected) {
                holder.selectbutton.setImageResource(R.drawable.ic_checkbox_select);
            } else {
                holder.selectbutton.setImageResource(R.drawable.ic_check_box_unselected);
            }

            holder.selectbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag for the position captured at bind time, then rebinds all rows
                    // so the icon refreshes.
                    WorkLocation workLocation = ((WorkLocation) allManagerCreatedWorkLocation.get(position));
                    if (workLocation.isSelected) {
                        workLocation.isSelected = false;
                    } else {
                        workLocation.isSelected = true;
                    }
                    assignedWorkLocationAdapter.notifyDataSetChanged();
                }
            });


            holder.wholepanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkLocation workLocation = ((WorkLocation) allManagerCreatedWorkLocation.get(position));
                    // Tags the location as system-defined before passing it to the parent's
                    // oPenWorkLocationFragment.
                    workLocation.sourcesystem = "system_defined";
                    AssignWorkLocationFragment assignWorkLocationFragment = (AssignWorkLocationFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_container);
                    assignWorkLocationFragment.oPenWorkLocationFragment(workLocation);

                }
            });

        }


        public int getItemCount() {
            return allManagerCreatedWorkLocation.size();
        }
    }

    /**
     * Swaps the displayed list by reference, not by copy, then refreshes; the adapter must already
     * exist.
     */
    public void updateList(ArrayList<Object> mylist) {
        allManagerCreatedWorkLocation = mylist;
        assignedWorkLocationAdapter.notifyDataSetChanged();
    }

    public class WorkLocationViewHolder extends RecyclerView.ViewHolder {
        TextView worklocationName, worklocationaddress, worklocationid;
        ImageView selectbutton;
        RelativeLayout wholepanel;

        public WorkLocationViewHolder(View v) {
            super(v);
            worklocationName = v.findViewById(R.id.worklocationName);
            worklocationaddress = v.findViewById(R.id.worklocationaddress);
            worklocationid = v.findViewById(R.id.worklocationid);
            selectbutton = v.findViewById(R.id.selectbutton);

            wholepanel = v.findViewById(R.id.wholepanel);
        }
    }


    /**
     * Receives the result of a lookup for a single location by id; failures are ignored.
     */
    ListResultCallback workLOcationDetails = new ListResultCallback() {
        Context mcontext;

        public void getContext(Context context) {
            mcontext = context;
        }

        @Override
        public void onThreadFailure(String result) {
        }

        @Override
        public void onThreadSuccess(String result, ArrayList<Object> resultList) {

            // An empty result changes nothing.
            if (resultList.size() != 0) {

                // Only the first returned location is used. It counts as present if its id matches
                // any entry of the master list.
                WorkLocation workLocation = ((WorkLocation) resultList.get(0));
                boolean isExist = false;
                for (int i = 0; i < oVerallManagerCreatedWorkLocation.size(); i++) {
                    WorkLocation workLocations = ((WorkLocation) oVerallManagerCreatedWorkLocation.get(i));
                    if (workLocations.worklocationId.equals(workLocation.worklocationId))
                        isExist = true;
                }

                // A new location replaces the whole master list, becoming its only entry, and is
                // shared back to the parent as its system list. The parent's search box is then
                // cleared. This is skipped once the fragment is detached, because getActivity then
                // returns null.
                if (!isExist && getActivity() != null) {
                    AssignWorkLocationFragment assignWorkLocationFragment = (AssignWorkLocationFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_container);
                    oVerallManagerCreatedWorkLocation.clear();
                    oVerallManagerCreatedWorkLocation.add(0, resultList.get(0));
                    allManagerCreatedWorkLocation = oVerallManagerCreatedWorkLocation;
                    assignWorkLocationFragment.sysTemWorkLocationList = oVerallManagerCreatedWorkLocation;
                    assignWorkLocationFragment.searchtext.setText("");
                }

                // Refreshes in both cases, provided the adapter has been created.
                if (assignedWorkLocationAdapter != null) assignedWorkLocationAdapter.notifyDataSetChanged();

            }
        }
    };

    void callApi(Context context, String workLocationId) {

        // An empty id skips the lookup; results arrive later through workLOcationDetails.
        if (!workLocationId.equals("")) callWorkLOcationDetails(context, workLocationId);
    }

    void callWorkLOcationDetails(Context context, String requested_work_location_id) {
        AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(context, workLOcationDetails);
        announcementFetcher.getWorkLocationDetailsByID(requested_work_location_id, false);
    }


    /**
     * Matches a trimmed, case-insensitive substring against the id or the name, always searching
     * the master list, so successive searches do not narrow each other. Example: " lab " becomes
     * LAB and matches a name such as Main Lab. An empty text passes the master list object itself
     * to updateList.
     */
    void filter(String text) {
        ArrayList<Object> temp = new ArrayList();
        if (!text.equals("")) {
            for (Object o : oVerallManagerCreatedWorkLocation) {
                WorkLocation workLocation = (WorkLocation) o;
                //if the existing elements contain the search input
                if (workLocation.worklocationId.toUpperCase().trim().contains(text.toUpperCase().trim()) || workLocation.locationName.toUpperCase().trim().contains(text.toUpperCase().trim())) {
                    //adding the element to filtered list
                    temp.add(o);
                }
            }
        }

        //showing the full list for an empty search, else the filtered list
        if (text.equals(""))
            updateList(oVerallManagerCreatedWorkLocation);
        else
            updateList(temp);
    }
}
