/*
 * Shows the team list so a manager can tick employees and assign them all to the one work location
 * passed in the fragment arguments. onCreateView fills the location header, wires the search box
 * and save button, and starts a team fetch. teamDetailsFetchOnRefreshListener then reads team
 * members from the local database, drops the logged-in user, pre-ticks those already assigned and
 * installs the adapter. Searching narrows allEmployeeDetails, the list the adapter reads, while
 * overallData keeps the full set; both hold the same model objects, so ticks survive filtering.
 * Save joins the ticked ids and sends one request, and assignListener handles the reply.
 */
package com.galsavik.lbs.mhere.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.DatabaseController;
import com.galsavik.lbs.mhere.pojos.AssignedWorkLocation;
import com.galsavik.lbs.mhere.pojos.EmployeeModel;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.ui.CreateWorkLocationActivty;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.ImageUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;
import callbacks.TextCallback;

public class AssignEmployeeListFragment  extends Fragment {





    /**
     * List the adapter currently draws: the full team after the fetch, or the search matches after
     * filter; null until the fetch succeeds.
     */
    ArrayList<EmployeeModel> allEmployeeDetails;

    /**
     * Full team list used as the search source; empty until the fetch succeeds, so an early search
     * shows the no-data view.
     */
    ArrayList<EmployeeModel> overallData;

    WorkLocation managerCreatedWorkLocationModel;
    RecyclerView listofemployees;
    EmployeeAdapter employeeAdapter;

    TextView worklocationaddress;
    TextView worklocationName;
    TextView worklocationid;
    TextView nodatafound;
    Button savebutton;
    EditText searchtext;



    /**
     * Creates a fresh adapter over allEmployeeDetails; updateList needs this to have run first,
     * since it notifies employeeAdapter.
     */
    void applyAdapter(){


                listofemployees.setVisibility(View.VISIBLE);
                employeeAdapter = new EmployeeAdapter();
                listofemployees.setAdapter(employeeAdapter);

    }
    /**
     * Case-insensitive, trimmed substring match on id or name, so "ab" matches id "XAB12" and name
     * "Abel"; an empty query restores overallData, and no match swaps the list for the no-data
     * view.
     */
    void filter(String text) {
        ArrayList<EmployeeModel> temp = new ArrayList();

        for (EmployeeModel d : overallData) {
            if (d.perNrId.toUpperCase().trim().contains(text.toUpperCase().trim())|| d.employeeName.toUpperCase().trim().contains(text.toUpperCase().trim())) {
                temp.add(d);

            }

        }
        if(text.equals("")){
            temp=overallData;
        }
        if(temp.size()==0){
            nodatafound.setVisibility(View.VISIBLE);
            listofemployees.setVisibility(View.GONE);
        }else{
            nodatafound.setVisibility(View.GONE);
            listofemployees.setVisibility(View.VISIBLE);
            updateList(temp);
        }

    }





    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ma_employee_list, container, false);
        DebugLog.logVerbose(AssignEmployeeListFragment.class, "onCreate", true);

        listofemployees=v.findViewById(R.id.listofemployees);
        worklocationaddress=v.findViewById(R.id.worklocationaddress);
        worklocationName=v.findViewById(R.id.worklocationName);
        worklocationid=v.findViewById(R.id.worklocationid);
        nodatafound=v.findViewById(R.id.nodatafound);
        savebutton=v.findViewById(R.id.savebutton);




        // The caller must pass a WorkLocation under this key; its worklocationId and
        // assignedEmployee drive both the save and the pre-ticking.
        managerCreatedWorkLocationModel =  ((WorkLocation) getArguments().getParcelable("WorkocationDetails"));
        worklocationaddress.setText("Address : "+managerCreatedWorkLocationModel.address);
        worklocationName.setText("Name : "+managerCreatedWorkLocationModel.locationName);
        worklocationid.setText("ID : "+managerCreatedWorkLocationModel.worklocationId);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listofemployees.setLayoutManager(layoutManager);

        savebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Nothing to save before the team fetch has filled the list.
                if (allEmployeeDetails == null) return;
                List<String> items=new ArrayList<String>();
                String itemsIds="";
                // Reads allEmployeeDetails, which after a search holds only the matches, so only
                // ticked rows in the current view are sent.
                for (int i=0;i<allEmployeeDetails.size();i++){
                   if(allEmployeeDetails.get(i).isSelected==true){
                       items.add(allEmployeeDetails.get(i).perNrId);
                   }
                    // Recomputed on each pass; after the loop, ticked ids "101" and "205" give
                    // "101-205".
                    itemsIds = TextUtils.join("-", items);
                }

                // One assignment entry tagged manager_defined carries the location; the employee
                // ids travel separately as the joined string.
                ArrayList<AssignedWorkLocation> piplist=new ArrayList<>();
                AssignedWorkLocation assignedWorkLocation=new AssignedWorkLocation();
                assignedWorkLocation.workLocationId=managerCreatedWorkLocationModel.worklocationId;
                assignedWorkLocation.systemOrManager="manager_defined";
                piplist.add(assignedWorkLocation);



                // With nothing ticked no request is made and the screen stays open.
                if(items.size()==0){
                }else{
                    new AnnouncementFetcher(getActivity(),assignListener).assignWorkLocationToMultipleEmployee(false,piplist,itemsIds);
                }

            }
        });


        overallData = new ArrayList<>();


        searchtext=v.findViewById(R.id.searchtext);

        searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // Errors in filtering are printed rather than thrown, so typing never crashes the
                // screen.
                try {
                    filter(s.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // The callback ignores the result text and rebuilds the list from the database table.
        new AnnouncementFetcher(getActivity(),teamDetailsFetchOnRefreshListener).getTeamView(false);


        nodatafound.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((CreateWorkLocationActivty) getActivity()).setHeaderMessage("Manage Work Location");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CreateWorkLocationActivty) getActivity()).setHeaderMessage("Assign Work Location");

    }


    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        ImageView member_img;
        ImageView assignto;
        TextView employeename,employeeid,employeephonenumber;



        public EmployeeViewHolder(View view) {
            super(view);
            employeename = view.findViewById(R.id.employeename);
            employeeid = view.findViewById(R.id.employeeid);
            employeephonenumber = view.findViewById(R.id.employeephonenumber);
            assignto = view.findViewById(R.id.assignto);
            member_img = view.findViewById(R.id.member_img);
        }
    }

    public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeViewHolder> {

        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_employee_manager, parent, false);

            return new EmployeeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(EmployeeViewHolder holder, int position) {

            // Holds the model itself, so the click below changes the object shared with
            // overallData.
            EmployeeModel employeeDetailModel = allEmployeeDetails.get(position);


            if (employeeDetailModel.isSelected==true) {
                holder.assignto.setImageResource(R.drawable.ic_checkbox_select);

            } else {
                holder.assignto.setImageResource(R.drawable.ic_check_box_unselected);
            }
            holder.employeeid.setText("ID : " + employeeDetailModel.perNrId);
            holder.employeename.setText(employeeDetailModel.employeeName);
            holder.employeephonenumber.setText(" +91 " + employeeDetailModel.mobileNumber);
            // The phone text is filled but the view stays hidden.
            holder.employeephonenumber.setVisibility(View.GONE);

            holder.assignto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Flips the tick on the model and redraws every row so the checkbox icon
                    // follows isSelected.
                    if (employeeDetailModel.isSelected==true) {
                        employeeDetailModel.isSelected=false;

                    } else {
                        employeeDetailModel.isSelected=true;

                    }
                    employeeAdapter.notifyDataSetChanged();


                }
            });

            ImageUtils.loadImage(getActivity(), employeeDetailModel.imageUrl, holder.member_img);

        }

        @Override
        public int getItemCount() {
            return allEmployeeDetails.size();
        }


    }

    /**
     * Only swaps the reference; the lists are not copied.
     */
    public void updateList(ArrayList<EmployeeModel> newList){
        allEmployeeDetails=newList;
        employeeAdapter.notifyDataSetChanged();
    }



    TextCallback teamDetailsFetchOnRefreshListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {

            String employeeId = SharedPrefHelper.getString(R.string.sharepref_employeeid);

            allEmployeeDetails = new ArrayList<>();


            Cursor cursor = DatabaseController.controller.getTeamMemberListFromDb();
            // On an empty table isAfterLast is already true, so the loop adds nothing and the
            // no-data view appears.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                EmployeeModel absentListModel = new EmployeeModel();
                absentListModel.emailId = cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EMail));
                absentListModel.mobileNumber = cursor.getString(cursor.getColumnIndex(MHereConstants.TM_MobileNumber));
                absentListModel.perNrId = cursor.getString(cursor.getColumnIndex(MHereConstants.TM_Pernr));
                absentListModel.employeeName = cursor.getString(cursor.getColumnIndex(MHereConstants.TM_EName));
                absentListModel.imageUrl = cursor.getString(cursor.getColumnIndex(MHereConstants.TM_PictureURL));

                // Leave out the logged-in user's own entry
                if (!absentListModel.perNrId.equals(employeeId))
                allEmployeeDetails.add(absentListModel);
                cursor.moveToNext();
            }
            cursor.close();

            overallData = new ArrayList<>();

            for(int i=0;i<allEmployeeDetails.size();i++){

                String perNrIDOfPassed= allEmployeeDetails.get(i).perNrId;
                // Pre-ticks each member whose id the location's assignedEmployee already contains,
                // so saving keeps earlier assignments.
                if(managerCreatedWorkLocationModel.assignedEmployee.contains(perNrIDOfPassed)){
                    allEmployeeDetails.get(i).isSelected=true;
                }
            }
            // Both fields now point at one list, so an empty search restores exactly this data.
            overallData = allEmployeeDetails;

            if(overallData.size()==0){
                nodatafound.setVisibility(View.VISIBLE);
                listofemployees.setVisibility(View.GONE);
            }else{
                nodatafound.setVisibility(View.GONE);
                listofemployees.setVisibility(View.VISIBLE);
                applyAdapter();
            }


        }

        @Override
        public void onThreadFailure(String message) {

        }
    };

    TextCallback assignListener = new TextCallback() {
        @Override
        public void onThreadSuccess(String result) {
            // The reply may come after the fragment has left its activity; then nothing is shown.
            if (getActivity() == null) return;

            Toast.makeText(getActivity(), "Work location assigned successfully.", Toast.LENGTH_SHORT).show();
            // On success returns to the previous screen.
            getActivity().onBackPressed();
        }

        @Override
        public void onThreadFailure(String message) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        }
    };


}
