/*
 * Searches team members and shows the results from a Cursor in a list. performSearch checks the
 * trimmed query (more than two characters, plus AppUtils.isValidSearch), hides the keyboard and
 * requests a cursor. searchCursorListener binds that cursor to a new TeamMemberAdapter and closes
 * the one it replaces. The selected row is kept in the shared MHApplication.selectedItemPosition
 * and is toggled by taps and swipes. A local broadcast receiver, registered only between onResume
 * and onPause, clears the query on one action. On a refresh action it rebuilds the cursor from
 * MHApplication.searchList and rebinds it after several delays.
 */
package com.galsavik.lbs.mhere.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.adapters.TeamMemberAdapter;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SwipeDetector;
import callbacks.CursorCallback;

public class SearchFragment extends Fragment implements View.OnClickListener {
 boolean isRecentRefresh=false;
    /**
     * Cursor behind the current adapter. When it is replaced, the old one is closed once the new
     * adapter is set.
     */
    Cursor mCursor;
    TeamMemberAdapter adapter;
    RelativeLayout searchBtn;
    EditText searchView;
    ListView searchListView;
   /**
    * Last validation toast, cancelled at the start of the next search so messages do not queue up.
    */
   Toast toast;
    BroadcastReceiver broadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_layout, container, false);
        // Used to force the keyboard open while the search field has focus.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        DebugLog.logVerbose(SearchFragment.class, "onCreate", true);

        searchBtn = rootView.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);

        searchView = rootView.findViewById(R.id.search_textview);

        searchView.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchView.setText("");
        // The keyboard's search action takes the same path as the search button; other actions are
        // left to default handling.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        searchListView = rootView.findViewById(R.id.search_list_view);
        // Records swipe gestures on the list so the item click handler can tell a swipe from a
        // tap.
        final SwipeDetector swipeDetector = new SwipeDetector();
        searchListView.setOnTouchListener(swipeDetector);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A right-to-left swipe toggles selection of the row, a left-to-right swipe only
                // clears it when that row is selected, and a plain tap toggles it. For example,
                // with row 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
                if(swipeDetector.swipeDetected()){
                    if(swipeDetector.getAction() == SwipeDetector.SwipeAction.RL){

                        if(position == MHApplication.selectedItemPosition){
                            MHApplication.selectedItemPosition = -1;
                        }else{
                            MHApplication.selectedItemPosition = position;
                        }

                    }else{
                        if(swipeDetector.getAction() == SwipeDetector.SwipeAction.LR){
                            if(position == MHApplication.selectedItemPosition){
                                MHApplication.selectedItemPosition = -1;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    if(position == MHApplication.selectedItemPosition){
                        MHApplication.selectedItemPosition = -1;
                    }else{
                        MHApplication.selectedItemPosition = position;
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Incoming actions are matched against the same string resources used in the filter
        // registered in onResume.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(getActivity().getResources().getString(R.string.action_search_button_clicked))) {
                    if (searchView != null) {
                        searchView.setText("");
                    }
                } else if (intent.getAction().equals(getActivity().getResources().getString(R.string.action_refresh_ui))) {

                    // The previous cursor is captured so the first delayed rebind can close it
                    // once a new cursor has replaced it.
                    final Cursor previousCursor = mCursor;
                    try {
                        // The cursor is rebuilt only when searchList has entries. A conversion
                        // failure is swallowed and leaves mCursor unchanged.
                        if(MHApplication.searchList.size() > 0){
                            mCursor = AppUtils.convertTMArrayListToCursor(MHApplication.searchList);
                        }
                    } catch (Exception e) {
                    }

                    // Rebind the refreshed cursor at several delays after the refresh.
                    Handler h = new Handler();
                    // Runs at twice DB_FETCH_TIME. The rebind happens only when the cursor has at
                    // least one row (moveToFirst true), and only this run closes the previous
                    // cursor.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mCursor != null && mCursor.moveToFirst()) {
                                    adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
                                    searchListView.setAdapter(adapter);
                                    if (previousCursor != null && previousCursor != mCursor) {
                                        previousCursor.close();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, MHereConstants.DB_FETCH_TIME * 2);
                    // Rebinds the same cursor again at six times DB_FETCH_TIME without closing
                    // anything.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mCursor !=null && mCursor.moveToFirst()) {
                                    adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
                                    searchListView.setAdapter(adapter);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, MHereConstants.DB_FETCH_TIME * 6);
                    // Repeats the rebind at the same six-times delay.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mCursor !=null && mCursor.moveToFirst()) {
                                    adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
                                    searchListView.setAdapter(adapter);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, MHereConstants.DB_FETCH_TIME * 6);
                }

            }
        };

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here, and registering in onResume, limits the receiver to the resumed
        // state.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (broadcastReceiver != null) {
            // Both the clear-query action and the refresh action are delivered to the same
            // receiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getResources().getString(R.string.action_search_button_clicked));
            intentFilter.addAction(getResources().getString(R.string.action_refresh_ui));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button and the keyboard search action share performSearch.
            case R.id.search_btn:
                performSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // On leaving, the selection is restored to the team screen's saved position when that
        // screen is active, and otherwise cleared to -1.
        if(MHApplication.isInTeamFragment == true){
            MHApplication.selectedItemPosition =  MHApplication.selectedItemPositionInTeamFragment ;
        }else{
            MHApplication.selectedItemPosition = -1;
        }
    }

    public void performSearch() {
        // A new search always starts with no row selected.
        MHApplication.selectedItemPosition = -1;
        if(toast != null) {
            toast.cancel();
        }
        // The trimmed query must be longer than two characters. For example, "ab" shows the
        // three-character toast, while "abc" moves on to AppUtils.isValidSearch.
        if (searchView.getText().toString().trim().length() > 2) {
            if (AppUtils.isValidSearch(searchView.getText().toString().trim())) {
                // Keyboard hiding is wrapped because getCurrentFocus() can return null; the
                // resulting exception is swallowed and the search still runs.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(), searchCursorListener);
                // The trimmed query is sent, and the result arrives in searchCursorListener.
                announcementFetcher.getSearchView(false,searchView.getText().toString().trim());
            } else {
                toast = Toast.makeText(getActivity(), getResources().getString(R.string.invalid_search), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            toast = Toast.makeText(getActivity(), getResources().getString(R.string.three_char_search), Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    CursorCallback searchCursorListener = new CursorCallback() {

        @Override
        public void onThreadSuccess(Cursor strSucessMessage) {
            // A null cursor leaves the current results in place.
            if (strSucessMessage != null) {
                try {
                    Cursor oldCursor = mCursor;
                   mCursor = strSucessMessage;
                    adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
                    searchListView.setAdapter(adapter);
                    // The old cursor is closed only after the list is bound to the new one, and
                    // never when both are the same object.
                    if (oldCursor != null && oldCursor != mCursor) {
                        oldCursor.close();
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onThreadFailure(String strErrorMessage) {
            try {
                // Every failure shows the same no-results message and ignores strErrorMessage. An
                // exception, such as one from a detached fragment, is swallowed.
                Toast.makeText(getActivity(), (getActivity().getResources().getString(R.string.no_search_results)), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }

        }
    };
}
