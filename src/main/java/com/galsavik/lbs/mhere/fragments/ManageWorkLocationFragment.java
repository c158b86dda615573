/*
 * Lists the manager's work locations in a searchable RecyclerView and lets the manager add, edit
 * or delete a location, or assign employees to it. onCreateView builds the view and starts an
 * AnnouncementFetcher request. Its result arrives in threadStatusListener, which stores the list
 * in both overallData and allAssignedLocation, attaches a new adapter and reapplies the current
 * search text. filter narrows overallData and passes the result to updateList. The adapter's
 * counts, binding and click handlers all read allAssignedLocation, so that field alone decides
 * what the rows show. Deleting goes through a confirmation dialog, then a delete request, then a
 * fresh fetch.
 */
package com.galsavik.lbs.mhere.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.pojos.WorkLocation;
import com.galsavik.lbs.mhere.ui.CreateWorkLocationActivty;
import com.galsavik.lbs.mhere.utils.DebugLog;

import java.util.ArrayList;
import callbacks.TextCallback;
import callbacks.ListResultCallback;

public class ManageWorkLocationFragment extends Fragment {

    ImageView addworklocation;
    EditText searchtext;
    /**
     * allAssignedLocation is the possibly filtered list the adapter shows; overallData is the full
     * fetched list that filter searches. Right after a fetch, both fields refer to the same
     * ArrayList object.
     */
    ArrayList<Object> allAssignedLocation,overallData;
    RecyclerView listofworklocation;
    WorkLocationAdapter workLocationAdapter;
    /**
     * -1 means no confirmed delete is pending. The dialog's OK button sets it just before the
     * delete request, so the success callback knows which row to drop.
     */
    int deletePosition=-1;

    /**
     * On failure the resultKey text is shown as the toast message and the current rows are redrawn
     * unchanged.
     */
    ListResultCallback threadStatusListener =new ListResultCallback() {
        @Override
        public void onThreadFailure(String resultKey) {
            Toast.makeText(getActivity(),resultKey,Toast.LENGTH_SHORT).show();
            if(workLocationAdapter!=null)
            workLocationAdapter.notifyDataSetChanged();
        }
        @Override
        public void onThreadSuccess(String resultKey, ArrayList<Object> listdata) {
            allAssignedLocation=listdata;
            // Both fields share the fetched list. Reapplying the search box text afterwards means
            // a refresh after a delete keeps the user's current filter.
            overallData=allAssignedLocation;
            applyAdapter();
            filter(searchtext.getText().toString());
            Log.e("Size of date","data"+listdata.size());
        }

    };
    /**
     * Handles the result of deleteManagerCreatedWorkLocation started from the confirmation dialog.
     */
    TextCallback deleteThreadStatusListener=new TextCallback() {
        @Override
        public void onThreadFailure(String resultKey) {
            Toast.makeText(getActivity(),resultKey,Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onThreadSuccess(String resultKey) {
            Toast.makeText(getActivity(),"Work Location Deleted Successfully",Toast.LENGTH_SHORT).show();
           if(deletePosition!=-1) {
           // The row is removed at once for quick feedback. The fetch below then replaces both
           // lists through threadStatusListener.
           allAssignedLocation.remove(deletePosition);
           workLocationAdapter.notifyDataSetChanged();
           }
           AnnouncementFetcher fetcher=new AnnouncementFetcher(getActivity(), threadStatusListener);
           fetcher.getManagerCreatedWorkLocation(false);

        }
    };

    /**
     * A new adapter is built on every call. It holds no data of its own, so it reads whatever
     * allAssignedLocation refers to at bind time.
     */
    void applyAdapter(){
        listofworklocation.setVisibility(View.VISIBLE);
        workLocationAdapter =new WorkLocationAdapter();
        listofworklocation.setAdapter(workLocationAdapter);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.ma_assign_work_location_list_employee,container,false);
        DebugLog.logVerbose(ManageWorkLocationFragment.class, "onCreate", true);
        // Starts empty so the adapter attached below reports zero items until the fetch returns.
        allAssignedLocation=new ArrayList<>();
        listofworklocation=view.findViewById(R.id.listofworklocation);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        listofworklocation.setLayoutManager(linearLayoutManager);
        applyAdapter();
        addworklocation=view.findViewById(R.id.addworklocation);
        addworklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens CreateWorkLocationFragment in create mode (isEdit false) in place of this
                // screen. Because the transaction is added to the back stack, Back returns here.
                Fragment createWorkLocationFragment=new CreateWorkLocationFragment();
                FragmentManager fragmentManager=getFragmentManager();
                Bundle bundle=new Bundle();
                bundle.putBoolean("isEdit",false);
                createWorkLocationFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.frame_container,createWorkLocationFragment).addToBackStack("123344").commit();
            }
        });
        searchtext=view.findViewById(R.id.searchtext);

        searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Any exception thrown while filtering is printed rather than allowed to crash the
                // text watcher.
                try{
                    filter(editable.toString());
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });


        // Empty until the fetch succeeds, so typing before then just shows an empty list.
        overallData=new ArrayList<>();
        AnnouncementFetcher fetcher=new AnnouncementFetcher(getActivity(),threadStatusListener);
        fetcher.getManagerCreatedWorkLocation(false);
        return view;
    }

    /**
     * Keeps a location when its id or name contains the text, comparing both sides uppercased and
     * trimmed. For example, " ab " with ids "AB12" and "XY9" and names "Main" and "Lab" becomes
     * "AB": "AB12" matches by id and "Lab" matches by name. Empty text passes overallData itself
     * instead of the built copy.
     */
    void filter(String txt){

     ArrayList<Object>filterList=new ArrayList<>();
        for(Object o:overallData){
            WorkLocation workLocation=(WorkLocation)o;
            if(workLocation.worklocationId.toUpperCase().trim().contains(txt.toUpperCase().trim())||
                    workLocation.locationName.toUpperCase().trim().contains(txt.toUpperCase().trim())){
                filterList.add(o);
            }
        }

        updateList(txt.equals("")?overallData:filterList);

    }
    @Override
    public void onResume() {
        // The host activity must be a CreateWorkLocationActivty, otherwise this cast throws
        // ClassCastException.
        super.onResume();
        ((CreateWorkLocationActivty)getActivity()).setHeaderMessage("Manage Work Location");
    }

    public class WorkLocationViewHolder extends RecyclerView.ViewHolder{

        TextView worklocationName,worklocationaddress,worklocationid;
        ImageView deletebutton,assignlocation,editbutton;
        public WorkLocationViewHolder(View itemView) {
            super(itemView);

            worklocationName=itemView.findViewById(R.id.worklocationName);
            worklocationaddress=itemView.findViewById(R.id.worklocationaddress);
            worklocationid=itemView.findViewById(R.id.worklocationid);
            deletebutton=itemView.findViewById(R.id.deletebutton);
            assignlocation=itemView.findViewById(R.id.assignlocation);
            editbutton=itemView.findViewById(R.id.editbutton);
        }
    }

    public class WorkLocationAdapter extends RecyclerView.Adapter<WorkLocationViewHolder>{
        @Override
        public WorkLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context=parent.getContext();
            LayoutInflater inflater=LayoutInflater.from(context);
            View view=inflater.inflate(R.layout.cell_assign_work_location_employee_part,parent,false);
            WorkLocationViewHolder workLocationViewHolder=new WorkLocationViewHolder(view);
            return workLocationViewHolder;
        }

        @Override
        public void onBindViewHolder(WorkLocationViewHolder holder, final int position) {
            // Each row's text and icon come from the entry at this position in
            // allAssignedLocation.
            final WorkLocation location=(WorkLocation)allAssignedLocation.get(position);
            holder.worklocationid.setText("Id : "+location.worklocationId);
            holder.worklocationaddress.setText("Address : "+location.address);
            holder.worklocationName.setText("Name : "+location.locationName);
            // A location with assignedCount zero gets the not-assigned icon; any other count gets
            // the assign-employee icon.
            if(location.assignedCount==0)
                holder.assignlocation.setImageResource(R.drawable.ic_not_assigned_work_location);
            else
                holder.assignlocation.setImageResource(R.drawable.ic_assign_employee);//for assign employee

            holder.assignlocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the clicked WorkLocation as a Parcelable under the key
                    // "WorkocationDetails" to AssignEmployeeListFragment. The entry is read at
                    // click time using the bound position.
                    Fragment assignEmployee=new AssignEmployeeListFragment();
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("WorkocationDetails", (WorkLocation) allAssignedLocation.get(position));
                    assignEmployee.setArguments(bundle);
                    getFragmentManager().beginTransaction().setCustomAnimations(0,R.anim.abc_fade_out).replace(R.id.frame_container,assignEmployee).addToBackStack("12345").commit();
                }
            });

            holder.deletebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the dialog both the location id, which the delete request needs, and
                    // the row position, which the success callback uses to remove the row.
                    showConfirmationDaiogueDailogue(((WorkLocation) allAssignedLocation.get(position)).worklocationId,position);
                }
            });
            holder.editbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses the same "WorkocationDetails" key as the assign screen, plus isEdit
                    // true, so CreateWorkLocationFragment opens in edit mode rather than create
                    // mode.
                    Fragment  createWorkLocationFragment=new CreateWorkLocationFragment();
                    FragmentManager fragmentManager=getFragmentManager();
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("WorkocationDetails", (WorkLocation) allAssignedLocation.get(position));
                    bundle.putBoolean("isEdit",true);
                    createWorkLocationFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().setCustomAnimations(0,R.anim.abc_fade_out).replace(R.id.frame_container,createWorkLocationFragment).addToBackStack("1234").commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return allAssignedLocation.size()
            ;
        }
    }

    /**
     * Shows a title-less dialog with a transparent background. OK starts the delete request;
     * Cancel only closes the dialog.
     */
    void showConfirmationDaiogueDailogue(final String workLocationid, final int position) {
        // custom dialog
        final Dialog customConfirmDialog = new Dialog(getActivity());
        customConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customConfirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customConfirmDialog.setContentView(R.layout.custom_new_ui_dialog);
        TextView headermessage = customConfirmDialog.findViewById(R.id.headermessage);
        TextView button1 =customConfirmDialog.findViewById(R.id.button1);
        TextView button2 = customConfirmDialog.findViewById(R.id.button2);
        headermessage.setText("Are you sure delete work location?");
        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.VISIBLE);
        button1.setText(getResources().getString(R.string.ok));
        button2.setText(getResources().getString(R.string.cancel));


        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the request starts so that deleteThreadStatusListener can find the
                // row once the server answers.
                deletePosition=position;
                customConfirmDialog.dismiss();
                AnnouncementFetcher announcementFetcher=new AnnouncementFetcher(getActivity(),deleteThreadStatusListener);
                announcementFetcher.deleteManagerCreatedWorkLocation(false,workLocationid);
            }
        });
        //cancel Button
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customConfirmDialog.dismiss();
            }
        });
        // Back presses and outside taps do not close the dialog, so only the two buttons can
        // dismiss it.
        customConfirmDialog.setCancelable(false);
        // Skips showing the dialog while the activity is finishing.
        if (!getActivity().isFinishing()&&!customConfirmDialog.isShowing())
        customConfirmDialog.show();
    }
    /**
     * Swaps the list the adapter reads and triggers a full redraw; the adapter itself is not
     * replaced.
     */
    public void updateList(ArrayList<Object> mArrayList) {
        this.allAssignedLocation = mArrayList;
        workLocationAdapter.notifyDataSetChanged();

    }



}
