/*
 * Shows the work locations assigned to one employee in a list, with search, removal and on-demand
 * detail loading. On each resume, unless the host activity reports a back press, callApi fetches
 * the list. threadStatusListener stores the result as both the full set (overallData) and the
 * shown set (allAssignedLocation), rebuilds the id list and the adapter, and reapplies the search
 * text. filter narrows the shown set from the full set. Removal goes through a confirmation dialog
 * and removeThreadStatusListener, which drops the row and fetches the list again. Tapping an
 * unnamed system-defined row fetches its details, and workLOcationDetails writes them back into
 * the full set.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.ui.AssignWorkLocationActivty;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.util.ArrayList;
import callbacks.TextCallback;
import callbacks.ListResultCallback;

public class AssignedWorkLocationFragment extends Fragment
{
    /**
     * Rows the adapter binds: either overallData itself or a filtered list built from it by
     * filter.
     */
    ArrayList<Object> allAssignedLocation;
    /**
     * Full fetched set of WorkLocation objects; filter reads from it and the details response
     * writes into it.
     */
    ArrayList<Object> overallData;
    RecyclerView listofworklocation;
    AssignedWorkLocationAdapter assignedWorkLocationAdapter;
    ImageView assignworklocation;
    /**
     * Adapter position stored when Remove is confirmed, read by removeThreadStatusListener to drop
     * that row; -1 skips the removal.
     */
    int removeposition=-1;
    EditText searchtext;
    /**
     * Index into overallData of the row whose details were requested. The details response
     * overwrites that slot.
     */
    int positionDetailsCalled=-1;
    String employeeid,employeeName;
    /**
     * Ids of every location in the last successful fetch, passed to AssignWorkLocationActivty as
     * "assignedIds"; replaced by a new list on each success.
     */
    public ArrayList<String> assinedWorkLocationIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root=inflater.inflate(R.layout.ma_assigned_work_location_to_employee, container, false);
        DebugLog.logVerbose(AssignedWorkLocationFragment.class, "onCreate", true);

        // Empty lists exist before the first fetch, so the failure callback's size() check and
        // filter's loop do not hit null.
        allAssignedLocation=new ArrayList<>();
        overallData=new ArrayList<>();
        assinedWorkLocationIds =new ArrayList<>();
        listofworklocation=root.findViewById(R.id.listofworklocation);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        listofworklocation.setLayoutManager(layoutManager);

        assignworklocation=root.findViewById(R.id.assignworklocation) ;
        searchtext=root.findViewById(R.id.searchtext) ;

        // Opens the assign screen with comingFrom "assign". employeeName, employeeid and the ids
        // are read at click time, after the arguments below have been read.
        assignworklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), AssignWorkLocationActivty.class);
                intent.putExtra("employeeName",employeeName);
                intent.putExtra("comingFrom","assign");
                intent.putExtra("employeeid",employeeid);
                intent.putStringArrayListExtra("assignedIds", assinedWorkLocationIds);
                startActivity(intent);
            }
        });
        // The fragment must be created with arguments holding these keys, because getArguments()
        // returning null would throw here.
        employeeid=getArguments().getString("employeeid");
        employeeName=getArguments().getString("employeeName");
        // Every edit reruns filter. The exception is printed and swallowed, for example when text
        // changes before the first fetch, while assignedWorkLocationAdapter is still null and
        // updateList would throw.
        searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    filter(s.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be AssignWorkLocationActivty or this cast throws. When its isBackPressed
        // flag is set, no fetch is made and the current list stays.
        AssignWorkLocationActivty assignWorkLocationActivty=(AssignWorkLocationActivty)getActivity();
        if(!assignWorkLocationActivty.isBackPressed)
        {
            callApi();
        }
    }

    /**
     * Builds a dialog with no title and a transparent background. Remove records the row and calls
     * the remove API, and Cancel only closes the dialog. The dialog is not cancelable, so only
     * these buttons close it, and it is shown only while the activity is not finishing.
     */
    void showConfirmationDaiogueDailogue(final String workLocationId, final int position)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.custom_new_ui_dialog);
        TextView headermessage = dialog.findViewById(R.id.headermessage);
        TextView button1 = dialog.findViewById(R.id.button1);
        TextView button2 = dialog.findViewById(R.id.button2);
        headermessage.setText("Are you sure you want to remove work location for " + employeeName + "?");
        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.VISIBLE);
        button1.setText("Remove");
        button2.setText(getResources().getString(R.string.cancel));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // position indexes allAssignedLocation, which may be a filtered list, so the later
                // remove() acts on that list.
                removeposition=position;
                AnnouncementFetcher fetcher = new AnnouncementFetcher(getActivity(), removeThreadStatusListener);
                fetcher.removeWorkLocationAssignedToEmployee(false, workLocationId, employeeid);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        if (!getActivity().isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    void callApi()
    {
        // A new fetcher is made on each call, with threadStatusListener receiving the result. This
        // runs from onResume and after a successful removal.
        AnnouncementFetcher fetcher = new AnnouncementFetcher(getActivity(), threadStatusListener);
        fetcher.getWorkLocationAssignedToEmployee(false,employeeid);
    }

    void callWorkLOcationDetails(String workLocationId)
    {
        // The result goes to workLOcationDetails, which writes at positionDetailsCalled, so the
        // caller sets that index first.
        AnnouncementFetcher fetcher = new AnnouncementFetcher(getActivity(), workLOcationDetails);
        fetcher.getWorkLocationDetails(workLocationId, false);
    }

    void applyAdapter()
    {
        listofworklocation.setVisibility(View.VISIBLE);
        // A new adapter is made on every successful fetch. It reads allAssignedLocation at bind
        // time, so it shows whichever list updateList last assigned.
        assignedWorkLocationAdapter=new AssignedWorkLocationAdapter();
        listofworklocation.setAdapter(assignedWorkLocationAdapter);
    }

    /**
     * Binds rows from allAssignedLocation. Every element is cast to WorkLocation.
     */
    public class AssignedWorkLocationAdapter extends RecyclerView.Adapter<AssignedWorkLocationViewHolder>
    {
        @NonNull
        @Override
        public AssignedWorkLocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_assigned_work_location,parent,false);
            return new AssignedWorkLocationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AssignedWorkLocationViewHolder holder, final int position)
        {
            // locationName and sourcesystem must be non-null, because equals() is called on them.
            WorkLocation workLocation=(WorkLocation) allAssignedLocation.get(position);
            holder.worklocationaddress.setText("Address : "+workLocation.address);
            // An empty name shows "Name : Not Available", while "Depot" shows "Name  : Depot".
            if (workLocation.locationName.equals("")) {
                holder.worklocationName.setText("Name : Not Available");
            }
            else
            {
                holder.worklocationName.setText("Name  : " + workLocation.locationName);
            }
            holder.worklocationid.setText("Id : "+workLocation.worklocationId);
            // Only "system_defined" shows as System; any other value, including an empty one,
            // shows as Manager.
            if(workLocation.sourcesystem.equals("system_defined"))
            {
                holder.sourcesystem.setText("System");
            }
            else {
                holder.sourcesystem.setText("Manager");
            }
            // The row is looked up again at click time by the bound position. Only a
            // system-defined row with an empty name triggers a details fetch; other taps do
            // nothing.
            holder.layoutmain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkLocation workLocation=(WorkLocation)allAssignedLocation.get(position);

                    if(workLocation.sourcesystem.equals("system_defined"))
                    {
                        if(workLocation.locationName.equals(""))
                        {
                            // indexOf converts the shown position into an index in the full set.
                            // For example, if a search leaves overallData[3] as shown row 0,
                            // positionDetailsCalled becomes 3, and the response replaces that
                            // slot.
                            positionDetailsCalled=overallData.indexOf(workLocation);
                            callWorkLOcationDetails(workLocation.worklocationId);
                        }
                    }
                }
            });
            holder.removebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The work location id comes from the row at click time, and the bound position
                   // goes with it so the success callback can remove that row.
                   WorkLocation workLocation= (WorkLocation)allAssignedLocation.get(position);
                    showConfirmationDaiogueDailogue(workLocation.worklocationId,position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return allAssignedLocation.size();
        }
    }

    /**
     * Holds the cell's views, looked up once per inflated cell.
     */
    public class AssignedWorkLocationViewHolder extends RecyclerView.ViewHolder
    {
        TextView worklocationName,worklocationaddress,worklocationid,sourcesystem;
        ImageView removebutton;
        RelativeLayout layoutmain;
        public AssignedWorkLocationViewHolder(@NonNull View itemView) {
            super(itemView);
            worklocationName=itemView.findViewById(R.id.worklocationName);
            worklocationaddress=itemView.findViewById(R.id.worklocationaddress);
            worklocationid=itemView.findViewById(R.id.worklocationid);
            sourcesystem=itemView.findViewById(R.id.sourcesystem);
            removebutton=itemView.findViewById(R.id.removebutton);
            layoutmain=itemView.findViewById(R.id.layoutmain);
        }
    }

    /**
     * Case-insensitive, trimmed substring match on id or name. For example, "ab" keeps id "LAB1"
     * because "LAB1" contains "AB". The filtered list holds the same WorkLocation objects as
     * overallData.
     */
    void filter(String s) {
        ArrayList<Object> searched = new ArrayList<>();
        for (Object o : overallData) {
            WorkLocation workLocation = (WorkLocation) o;
            if (workLocation.worklocationId.toUpperCase().trim().contains(s.toUpperCase().trim()) || workLocation.locationName.toUpperCase().trim().contains(s.toUpperCase().trim()))
            {
                searched.add(o);
            }
        }
        // Empty text shows overallData itself, not a copy, so the two fields then share one list.
        if (s.equals(""))
        {
            updateList(overallData);
        } else {
            updateList(searched);
        }
    }

    public void updateList(ArrayList<Object> list)
    {
        // Swaps the list reference and redraws. The adapter must already exist, or this throws.
        allAssignedLocation = list;
        assignedWorkLocationAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the assigned-location list from callApi.
     */
    ListResultCallback threadStatusListener = new ListResultCallback() {

        @Override
        public void onThreadSuccess(String strSucessMessage, ArrayList<Object> listContent) {
            // Both fields now hold the same list object. Unless the search text reapplied below is
            // non-empty, a later remove() on allAssignedLocation therefore also shrinks overallData.
            allAssignedLocation = listContent;
            overallData = listContent;
            // Rebuilt from scratch so that ids of removed locations drop out.
            assinedWorkLocationIds =new ArrayList<>();
            for(int i=0;i<allAssignedLocation.size();i++)
            {
                WorkLocation workLocation=(WorkLocation)allAssignedLocation.get(i);
                assinedWorkLocationIds.add(workLocation.worklocationId);
            }
            // Must run before filter, because filter ends in updateList, which calls
            // notifyDataSetChanged on the adapter made here.
            applyAdapter();
            // Reapplies the current search text to the new data.
            filter(searchtext.getText().toString());
        }

        @Override
        public void onThreadFailure(String strErrorMessage) {
            // On failure a toast appears, the existing rows are redrawn, and the ids are cleared
            // only when no rows are shown.
            Toast.makeText(getActivity(), strErrorMessage, Toast.LENGTH_SHORT).show();

            if(assignedWorkLocationAdapter!=null)
            {
                assignedWorkLocationAdapter.notifyDataSetChanged();
            }
            if(allAssignedLocation.size()==0)
            {
                assinedWorkLocationIds =new ArrayList<>();
            }
        }
    };

    TextCallback removeThreadStatusListener = new TextCallback() {

        @Override
        public void onThreadSuccess(String strSucessMessage ) {

            try {
                // The row leaves the shown list at once. Through the shared list described above,
                // it may also leave overallData.
                if(removeposition!=-1)
                {
                    allAssignedLocation.remove(removeposition);
                    assignedWorkLocationAdapter.notifyDataSetChanged();
                }
                Toast.makeText(getActivity(), "Work Location removed successfully", Toast.LENGTH_SHORT).show();
                // The refetch then replaces both lists and the id list with the server's state.
                callApi();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onThreadFailure(String strErrorMessage) {
            try {
                // A failed removal only shows the message; the list is unchanged.
                Toast.makeText(getActivity(), strErrorMessage, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    ListResultCallback workLOcationDetails = new ListResultCallback() {
        @Override
        public void onThreadFailure(String strErrorMessage)
        {
            Toast.makeText(getActivity(), strErrorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onThreadSuccess(String strSuccessMessage, ArrayList<Object> list)
        {
            // An empty response is ignored. Otherwise only its first element is used.
            if(list.size()!=0)
            {
                overallData.set(positionDetailsCalled,list.get(0));
                // The current search text is reapplied to the updated full set.
                filter(searchtext.getText().toString());
                // filter has already redrawn through updateList; this extra redraw is skipped when
                // no adapter exists.
                if(assignedWorkLocationAdapter!=null)
                {
                    assignedWorkLocationAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
