/*
 * Shows the manager-created work locations that are not yet assigned, each row with a checkbox,
 * taking its data from the AssignWorkLocationFragment in frame_container. onCreateView copies that
 * fragment's location list, tag and workLocationId. It keeps only locations whose ids are absent
 * from the fragment's allAssignerdIds and clears their selection. Tapping a checkbox toggles
 * isSelected on the WorkLocation object. Tapping a row marks it "manager_defined" and hands it to
 * that fragment's oPenWorkLocationFragment. filter and updateList swap the list the adapter reads.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.util.ArrayList;
import callbacks.TextCallback;
import callbacks.ListResultCallback;

public class SelectWorkLocationFragment extends Fragment {
    RecyclerView workLocation;
    SelectableWorkLocationAdapter assignedWorkLocationAdapter;
    /**
     * allManagerCreatedWorkLocation is what the adapter shows. oVerallManagerCreatedWorkLocation
     * is the full unassigned set that filter searches. After onCreateView, both refer to the same
     * list.
     */
    ArrayList<Object> allManagerCreatedWorkLocation,oVerallManagerCreatedWorkLocation;
    String tag="";
    String workLocationId="";
    /**
     * On success the fetched list replaces the shown list and a new adapter is attached. On
     * failure a fixed check-in failure message is shown rather than resultKey.
     */
    ListResultCallback threadStatusListener =new ListResultCallback() {
        @Override
        public void onThreadFailure(String resultKey) {
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.checkin_fail_msg),Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onThreadSuccess(String resultKey, ArrayList<Object> listdata) {
            allManagerCreatedWorkLocation=listdata;
            applyAdapter();
        }

    };

    TextCallback assignedWorlocationListener=new TextCallback() {
        @Override
        public void onThreadFailure(String resultKey) {

        }

        @Override
        public void onThreadSuccess(String resultKey) {
        }
    };
    public class SelectableWorkLocationViewHolder extends RecyclerView.ViewHolder{

        TextView worklocationName,worklocationaddress,worklocationid;
        ImageView selectbutton;
        RelativeLayout wholepanel;
        public SelectableWorkLocationViewHolder(View itemView) {
            super(itemView);
            worklocationName=itemView.findViewById(R.id.worklocationName);
            worklocationaddress=itemView.findViewById(R.id.worklocationaddress);
            worklocationid=itemView.findViewById(R.id.worklocationid);
            selectbutton=itemView.findViewById(R.id.selectbutton);
            wholepanel=itemView.findViewById(R.id.wholepanel);
        }
    }
    /**
     * A new adapter is built on every call; it reads allManagerCreatedWorkLocation at bind time
     * rather than holding its own copy.
     */
    void applyAdapter(){
        workLocation.setVisibility(View.VISIBLE);
        assignedWorkLocationAdapter=new SelectableWorkLocationAdapter();
        workLocation.setAdapter(assignedWorkLocationAdapter);

    }
    /**
     * Empty text skips the loop and shows the whole unassigned set. Otherwise the match is an
     * uppercased, trimmed substring test on id or name, so "w1" matches id "W12".
     */
    void filter(String txt){

        ArrayList<Object>filterList=new ArrayList<>();
        if(!txt.equals(""))
            for(Object o:oVerallManagerCreatedWorkLocation){
                WorkLocation workLocation=(WorkLocation)o;
                if(workLocation.worklocationId.toUpperCase().trim().contains(txt.toUpperCase().trim())||
                        workLocation.locationName.toUpperCase().trim().contains(txt.toUpperCase().trim())){
                    filterList.add(o);
                }
            }

        updateList(txt.equals("")?oVerallManagerCreatedWorkLocation:filterList);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ma_work_location_fragment, container, false);
        DebugLog.logVerbose(SelectWorkLocationFragment.class, "onCreate", true);
        allManagerCreatedWorkLocation=new ArrayList<>();
        // Must be non-null before the loop below adds the unassigned locations to it.
        oVerallManagerCreatedWorkLocation=new ArrayList<>();

        workLocation=view.findViewById(R.id.workLocation);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        workLocation.setLayoutManager(linearLayoutManager);
        // Whatever fragment sits in frame_container must be an AssignWorkLocationFragment. Any
        // other type throws ClassCastException here, and an empty container makes the next line
        // throw NullPointerException.
        AssignWorkLocationFragment b=(AssignWorkLocationFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        allManagerCreatedWorkLocation=b.allManagerCreatedWorkLocation;
        tag=b.tag;
        workLocationId=b.workLocationId;
        for(int i=0;i<allManagerCreatedWorkLocation.size();i++){

            WorkLocation workLocation=(WorkLocation) allManagerCreatedWorkLocation.get(i);
            // If the host has no allAssignerdIds list, no location is added and the list stays
            // empty.
            if(b.allAssignerdIds!=null){
                if (!b.allAssignerdIds.contains(workLocation.worklocationId)) {
                    // These are the same objects held in the host's list, so clearing isSelected
                    // here removes any earlier checkmarks each time this view is created.
                    workLocation.isSelected=false;
                    oVerallManagerCreatedWorkLocation.add(workLocation);
            }
            }
        }
       // From here on, the adapter shows only the unassigned locations.
       allManagerCreatedWorkLocation=oVerallManagerCreatedWorkLocation;

        applyAdapter();



        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public class SelectableWorkLocationAdapter extends RecyclerView.Adapter<SelectableWorkLocationViewHolder>{
        @Override
        public SelectableWorkLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context=parent.getContext();
            LayoutInflater inflater=LayoutInflater.from(context);
            View view=inflater.inflate(R.layout.cell_assign_work_location_main,parent,false);
            SelectableWorkLocationViewHolder selectableWorkLocationViewHolder=new SelectableWorkLocationViewHolder(view);
            return selectableWorkLocationViewHolder;
        }

        @Override
        public void onBindViewHolder(SelectableWorkLocationViewHolder holder, final int position) {
            final WorkLocation location=(WorkLocation)allManagerCreatedWorkLocation.get(position);
            holder.worklocationid.setText("Id : "+location.worklocationId);
            holder.worklocationaddress.setText("Address : "+location.address);
            holder.worklocationName.setText("Name  : "+location.locationName);

            // The checkbox image reflects isSelected on the location object itself, so redrawing
            // after a toggle is enough to update it.
            if(location.isSelected)
                holder.selectbutton.setImageResource(R.drawable.ic_checkbox_select);
            else
                holder.selectbutton.setImageResource(R.drawable.ic_check_box_unselected);
            holder.selectbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the shared WorkLocation object, so the change is also
                    // visible through the host's list. notifyDataSetChanged then redraws every
                    // row's icon.
                    WorkLocation location=(WorkLocation)allManagerCreatedWorkLocation.get(position);
                   if(location.isSelected)
                       location.isSelected=false;
                    else
                       location.isSelected=true;
                    assignedWorkLocationAdapter.notifyDataSetChanged();

                }
            });
            holder.wholepanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        WorkLocation location=(WorkLocation) allManagerCreatedWorkLocation.get(position);
                        // The location is marked "manager_defined" before it is handed to the
                        // host. Any exception, such as a different fragment sitting in
                        // frame_container, is printed rather than thrown.
                        location.sourcesystem="manager_defined";
                        AssignWorkLocationFragment fragment=(AssignWorkLocationFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_container);
                        fragment.oPenWorkLocationFragment(location);
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return allManagerCreatedWorkLocation.size()
                    ;
        }



    }
    /**
     * Swaps the list the current adapter reads and redraws all rows without building a new
     * adapter.
     */
    public void updateList(ArrayList<Object> mArrayList) {
        this.allManagerCreatedWorkLocation = mArrayList;
        assignedWorkLocationAdapter.notifyDataSetChanged();




    }

    void getSysmTemDefinedLocation(){
    }


}
