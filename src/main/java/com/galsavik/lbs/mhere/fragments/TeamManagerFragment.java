/*
 * Drives a team screen that lists team members from the local database, filtered as All, Checked
 * In, Checked Out, Pending or On Leave, with a per-filter count badge and pull-to-refresh.
 * initialize wires the views and listeners, then starts a network fetch through
 * AnnouncementFetcher. The fetch's callback re-queries the database for the current filter and,
 * after a delay posted on a Handler, binds the resulting Cursor to a new TeamMemberAdapter. Every
 * path shares the fields mCursor, currentFilterStatus and isOnPTR, and each delayed runnable reads
 * them when it runs, not when it was posted. A local broadcast receiver, registered only between
 * onResume and onPause, ends a timed-out refresh or rebinds the list after a UI-refresh action.
 */
package com.galsavik.lbs.mhere.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.adapters.TeamMemberAdapter;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.database.DatabaseController;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;
import com.galsavik.lbs.mhere.utils.SwipeDetector;

import java.text.SimpleDateFormat;
import java.util.Date;
import callbacks.TextCallback;

/*
 * create TeamManagerFragment for set UI and functionaltiy of the team manager
* */
public class TeamManagerFragment  extends Fragment {

	/**
	 * Pull-to-refresh wrapper. Its spinner is stopped by both outcomes of
	 * teamDetailsFetchOnRefreshListener and by the refresh-timeout broadcast.
	 */
	private SwipeRefreshLayout swipeContainer;

	/**
	 * Rebuilt on every successful query. The list item click handler calls notifyDataSetChanged on
	 * whichever instance is current.
	 */
	TeamMemberAdapter adapter;
	/**
	 * Latest query result, shared by all listeners. A later query replaces it before an earlier
	 * delayed runnable runs, so that runnable binds the newer cursor.
	 */
	Cursor mCursor;
	ListView teamList;
	TextView messageTxt, timeMsg;
	/**
	 * Stored in onAttach. The start listener uses it to load the filter panel's slide animation.
	 */
	Context context;
	/**
	 * Created in initialize, registered in onResume and unregistered in onPause. It therefore only
	 * gets broadcasts while the fragment is resumed.
	 */
	BroadcastReceiver broadcastReceiver;

	RelativeLayout filterPanel;
	RelativeLayout filterAll, filterCheckedIn, filterCheckedOut, filterPending, filterOnleave;
	ImageView filterAllImg, filterCheckedInImg, filterCheckedOutImg, filterPendingImg, filterOnleaveImg;
	TextView filterAllCountTxt, filterCheckedInCountTxt, filterCheckedOutCountTxt,
			filterPendingCountTxt, filterOnleaveCountTxt;
	TextView filterAllLabel, filterCheckedInLabel, filterCheckedOutLabel, filterPendingLabel, filterOnleaveLabel;
	RelativeLayout filterAllCount, filterCheckedInCount, filterCheckedOutCount, filterPendingCount, filterOnleaveCount;

	/**
	 * True from the start of a pull-to-refresh until its callback or timeout clears it. While
	 * true, filter clicks are ignored and a second onRefresh starts no fetch.
	 */
	boolean isOnPTR = false;
	/**
	 * Holds the MHereConstants value of the selected filter. The switches below read it with
	 * literal cases 0 to 4, so those literals must equal the constants. It starts at 0, matching
	 * the All filter that initialize selects.
	 */
	int currentFilterStatus = 0;
	/**
	 * Throttle flag for the refresh-UI broadcast. It is set when a rebind runs and cleared five
	 * seconds later, so only the first broadcast in that window rebinds the list.
	 */
	boolean isRecentRefresh = false;


	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		 // Kept as a field so the delayed animation code has a context even after getActivity
		 // changes.
		 this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ma_managerdock, container, false);
		DebugLog.logVerbose(TeamManagerFragment.class, "onCreate", true);
		// Static flag, set here and in onResume and cleared in onPause and onDestroy, so it is
		// true only while this screen is shown.
		MHApplication.isInTeamFragment = true;
		initialize(rootView);
		return rootView;
	}
	//method to initialize listener
	View.OnClickListener filterAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A filter switch during pull-to-refresh would race the refresh callback for mCursor
			// and currentFilterStatus, so the click is dropped.
			if (isOnPTR) return;
			// Every filter is disabled until the fetch callback below re-enables them. This
			// stops a second filter from starting while this one's result is pending.
			filterClickable(false);
			//open filter alll
			filterStateSet(MHereConstants.MODE_SUB, MHereConstants.ALL);
			currentFilterStatus = MHereConstants.ALL;
			// Clears any row selection, since row positions refer to the previous filter's list.
			MHApplication.selectedItemPosition = -1;
			// The list is rebuilt only in onThreadSuccess. On failure, only the filters are made
			// clickable again, and the old list stays on screen.
			AppUtils.fetchTeamDetailsAfterTimeCheck(getActivity(), new TextCallback() {
				@Override
				public void onThreadSuccess(String response) {
					// The All query runs immediately, but binding waits DB_FETCH_TIME on a
					// Handler. The runnable reads mCursor at that later time.
					mCursor = DatabaseController.controller.getTeamMemberListFromDb();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							filterClickable(true);
							// moveToFirst returns false on an empty cursor, so both null and zero
							// rows fall through to the "no reportees" message with a count of "0".
							if (mCursor != null) {
								if(mCursor.moveToFirst()) {
									adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
									// The badge caps at "99+" through getCountText. filterStateSet
									// hid every badge before the fetch, so only this filter's
									// badge reappears.
									filterAllCountTxt.setText(getCountText(mCursor));
									filterAllCount.setVisibility(View.VISIBLE);
									teamList.setAdapter(adapter);
									teamList.setVisibility(View.VISIBLE);
									messageTxt.setVisibility(View.GONE);
								}
								else
									setNoSubordinate(MHereConstants.ALL);
							} else
								setNoSubordinate(MHereConstants.ALL);
						}
					}, MHereConstants.DB_FETCH_TIME);
				}

				// The filters were disabled in onClick, so this re-enables them or they would stay
				// dead after a failed fetch.
				@Override
				public void onThreadFailure(String message) {
					// refresh failed in fetching from server
					filterClickable(true);
				}
			}, true);
		}
	};

	//method to initialize listener for filter list
	View.OnClickListener filterCheckedInClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same flow as the All listener but for checked-in members. currentFilterStatus is set
			// before the fetch, so a refresh landing meanwhile already queries this filter.
			if (isOnPTR) return;
			filterClickable(false);
			//open marked in filter
			currentFilterStatus = MHereConstants.CHECKEDIN;
			filterStateSet(MHereConstants.MODE_SUB, MHereConstants.CHECKEDIN);
			MHApplication.selectedItemPosition = -1;
			AppUtils.fetchTeamDetailsAfterTimeCheck(getActivity(), new TextCallback() {
				@Override
				public void onThreadSuccess(String response) {
					// Checked-in query. An empty result shows the no-marked-in message through
					// setNoSubordinate.
					mCursor = DatabaseController.controller.getCheckedInTeamMemberListFromDb();
					new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
							filterClickable(true);
							if (mCursor != null) {
								if(mCursor.moveToFirst()) {
									adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
									filterCheckedInCountTxt.setText(getCountText(mCursor));
									filterCheckedInCount.setVisibility(View.VISIBLE);
									teamList.setAdapter(adapter);
									teamList.setVisibility(View.VISIBLE);
									messageTxt.setVisibility(View.GONE);
								}
								else
									setNoSubordinate(MHereConstants.CHECKEDIN);
							} else
								setNoSubordinate(MHereConstants.CHECKEDIN);
						}
					}, MHereConstants.DB_FETCH_TIME);
				}

				@Override
				public void onThreadFailure(String message) {
					// refresh failed in fetching from server
					filterClickable(true);
				}
			}, true);
		}
	};

	//method to initialize listener for marked out
	View.OnClickListener filterCheckedOutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Checked-out variant of the same click flow: ignore during refresh, disable filters,
            // highlight, clear selection, fetch, then bind after a delay.
            if (isOnPTR) return;
            filterClickable(false);
            //open marked out Filter
            currentFilterStatus = MHereConstants.CHECKEDOUT;
            filterStateSet(MHereConstants.MODE_SUB, MHereConstants.CHECKEDOUT);
            MHApplication.selectedItemPosition = -1;
            AppUtils.fetchTeamDetailsAfterTimeCheck(getActivity(), new TextCallback() {
                @Override
                public void onThreadSuccess(String response) {
                    // Checked-out query, bound DB_FETCH_TIME later. Null or empty shows the
                    // no-marked-out message with a "0" badge.
                    mCursor = DatabaseController.controller.getCheckedOutTeamMemberListFromDb();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterClickable(true);
                            if (mCursor != null) {
                                if(mCursor.moveToFirst()) {
                                    adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
                                    filterCheckedOutCountTxt.setText(getCountText(mCursor));
                                    filterCheckedOutCount.setVisibility(View.VISIBLE);
                                    teamList.setAdapter(adapter);
                                    teamList.setVisibility(View.VISIBLE);
                                    messageTxt.setVisibility(View.GONE);
                                }
                                else
                                    setNoSubordinate(MHereConstants.CHECKEDOUT);
                            } else
                                setNoSubordinate(MHereConstants.CHECKEDOUT);
                        }
                    }, MHereConstants.DB_FETCH_TIME);
                }

                @Override
                public void onThreadFailure(String message) {
                    // refresh failed in fetching from server
                    filterClickable(true);
                }
            }, true);
		}
	};

	//method to initialize listener for pending list
	View.OnClickListener filterPendingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Pending variant of the same click flow.
            if (isOnPTR) return;
            filterClickable(false);
            //open pending filter
            currentFilterStatus = MHereConstants.PENDING;
            filterStateSet(MHereConstants.MODE_SUB, MHereConstants.PENDING);
            MHApplication.selectedItemPosition = -1;
            AppUtils.fetchTeamDetailsAfterTimeCheck(getActivity(), new TextCallback() {
                @Override
                public void onThreadSuccess(String response) {
                    // Pending query. Null or empty leads to setNoSubordinate(PENDING).
                    mCursor = DatabaseController.controller.getPendingTeamMemberListFromDb();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterClickable(true);
                            if (mCursor != null) {
                                if(mCursor.moveToFirst()){
                                    adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
                                    filterPendingCountTxt.setText(getCountText(mCursor));
                                    filterPendingCount.setVisibility(View.VISIBLE);
                                    teamList.setAdapter(adapter);
                                    teamList.setVisibility(View.VISIBLE);
                                    messageTxt.setVisibility(View.GONE);
                                }
                                else
                                    setNoSubordinate(MHereConstants.PENDING);
                            } else
                                setNoSubordinate(MHereConstants.PENDING);
                        }
                    }, MHereConstants.DB_FETCH_TIME);
                }

                @Override
                public void onThreadFailure(String message) {
                    // refresh failed in fetching from server
                    filterClickable(true);
                }
            }, true);
		}
	};
	//method to initialize listener for on leave
	View.OnClickListener filterOnLeaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // On-leave variant of the same click flow.
            if (isOnPTR) return;
            filterClickable(false);
            //open on leave filter
            currentFilterStatus = MHereConstants.ONLEAVE;
            filterStateSet(MHereConstants.MODE_SUB, MHereConstants.ONLEAVE);
            MHApplication.selectedItemPosition = -1;
            AppUtils.fetchTeamDetailsAfterTimeCheck(getActivity(), new TextCallback() {
				@Override
				public void onThreadSuccess(String response) {
					// On-leave query. The label set in initialize reads from label_leave_travel,
					// but the data comes from this on-leave query.
					mCursor = DatabaseController.controller.getOnLeaveTeamMemberListFromDb();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							filterClickable(true);
							if (mCursor != null) {
								if(mCursor.moveToFirst()) {
									adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
									filterOnleaveCountTxt.setText(getCountText(mCursor));
									filterOnleaveCount.setVisibility(View.VISIBLE);
									teamList.setAdapter(adapter);
									teamList.setVisibility(View.VISIBLE);
									messageTxt.setVisibility(View.GONE);
								}
								else
									setNoSubordinate(MHereConstants.ONLEAVE);
							} else
								setNoSubordinate(MHereConstants.ONLEAVE);
						}
					}, MHereConstants.DB_FETCH_TIME);
				}
				@Override
				public void onThreadFailure(String message) {
					// refresh failed in fetching from server
					filterClickable(true);
				}
			}, true);
		}
	};

	//method to enable and disable filter
	public void filterClickable(boolean clickable) {
		// All five filter tiles are toggled together. No single filter stays clickable while the
		// others are locked.
		filterAll.setClickable(clickable);
		filterCheckedIn.setClickable(clickable);
		filterCheckedOut.setClickable(clickable);
		filterPending.setClickable(clickable);
		filterOnleave.setClickable(clickable);
	}

	//method to set no subordinates 
	public void setNoSubordinate(int filterFor) {
		try {
			// An adapter over the null or empty cursor still replaces the previous list's adapter,
			// so stale rows from another filter are not kept behind the hidden list.
			adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
			teamList.setAdapter(adapter);
			teamList.setVisibility(View.GONE);
			messageTxt.setVisibility(View.VISIBLE);
			// Only the five filter constants are handled. Any other value hides the list and shows
			// the message view, but leaves its text and every badge unchanged. Any exception here,
			// such as from getResources when the fragment is detached, is swallowed and the rest
			// of the update is skipped.
			if (filterFor == MHereConstants.ALL) {
				messageTxt.setText(getResources().getString(R.string.no_reportees));
				filterAllCountTxt.setText("0");
				filterAllCount.setVisibility(View.VISIBLE);
			} else if (filterFor == MHereConstants.CHECKEDIN) {
				messageTxt.setText(getResources().getString(R.string.no_markedin));
				filterCheckedInCountTxt.setText("0");
				filterCheckedInCount.setVisibility(View.VISIBLE);
			} else if (filterFor == MHereConstants.CHECKEDOUT) {
				messageTxt.setText(getResources().getString(R.string.no_markedout));
				filterCheckedOutCountTxt.setText("0");
				filterCheckedOutCount.setVisibility(View.VISIBLE);
			} else if (filterFor == MHereConstants.PENDING) {
                messageTxt.setText(getResources().getString(R.string.no_pending));
                filterPendingCountTxt.setText("0");
                filterPendingCount.setVisibility(View.VISIBLE);
            } else if (filterFor == MHereConstants.ONLEAVE) {
				messageTxt.setText(getResources().getString(R.string.no_onleave));
				filterOnleaveCountTxt.setText("0");
				filterOnleaveCount.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/* ==================================================================
	 * UI changing methods
	 * ================================================================== */
	//method for initialize the fragement info and flow
	public void initialize(View rootView) {
		//filter initialize
		filterPanel = rootView.findViewById(R.id.filter_panel);
		// The five filter tiles share one child layout, so each child view below is found by the
		// same id inside its own tile.
		filterAll = rootView.findViewById(R.id.filter_all);
		filterCheckedIn = rootView.findViewById(R.id.filter_markedin);
		filterCheckedOut = rootView.findViewById(R.id.filter_markedout);
		filterPending = rootView.findViewById(R.id.filter_pending);
		filterOnleave = rootView.findViewById(R.id.filter_onleave);

		// Icon, count text, label and count container are cached per tile. filterStateSet and the
		// listeners switch them without further lookups.
		filterAllImg = filterAll.findViewById(R.id.filter_img);
		filterCheckedInImg = filterCheckedIn.findViewById(R.id.filter_img);
		filterCheckedOutImg = filterCheckedOut.findViewById(R.id.filter_img);
        filterPendingImg = filterPending.findViewById(R.id.filter_img);
		filterOnleaveImg = filterOnleave.findViewById(R.id.filter_img);

		filterAllCountTxt = filterAll.findViewById(R.id.filter_count);
		filterCheckedInCountTxt = filterCheckedIn.findViewById(R.id.filter_count);
		filterCheckedOutCountTxt = filterCheckedOut.findViewById(R.id.filter_count);
        filterPendingCountTxt = filterPending.findViewById(R.id.filter_count);
		filterOnleaveCountTxt = filterOnleave.findViewById(R.id.filter_count);

		filterAllLabel = filterAll.findViewById(R.id.filter_label);
		filterCheckedInLabel = filterCheckedIn.findViewById(R.id.filter_label);
		filterCheckedOutLabel = filterCheckedOut.findViewById(R.id.filter_label);
        filterPendingLabel = filterPending.findViewById(R.id.filter_label);
		filterOnleaveLabel = filterOnleave.findViewById(R.id.filter_label);

		// Labels come from string resources rather than the layout, so all five tiles can reuse
		// one layout.
		filterAllLabel.setText(getResources().getString(R.string.label_all));
		filterCheckedInLabel.setText(getResources().getString(R.string.label_marked_in));
		filterCheckedOutLabel.setText(getResources().getString(R.string.label_marked_out));
        filterPendingLabel.setText(getResources().getString(R.string.label_pending));
		filterOnleaveLabel.setText(getResources().getString(R.string.label_leave_travel));

		filterAllCount = filterAll.findViewById(R.id.filter_count_layout);
		filterCheckedInCount = filterCheckedIn.findViewById(R.id.filter_count_layout);
		filterCheckedOutCount = filterCheckedOut.findViewById(R.id.filter_count_layout);
        filterPendingCount = filterPending.findViewById(R.id.filter_count_layout);
		filterOnleaveCount = filterOnleave.findViewById(R.id.filter_count_layout);

		// The All highlight is set before any data arrives, matching the initial
		// currentFilterStatus of 0. All count badges start hidden.
		filterStateSet(MHereConstants.MODE_SUB, MHereConstants.ALL);
		filterAll.setOnClickListener(filterAllClickListener);
		filterCheckedIn.setOnClickListener(filterCheckedInClickListener);
		filterCheckedOut.setOnClickListener(filterCheckedOutClickListener);
        filterPending.setOnClickListener(filterPendingClickListener);
		filterOnleave.setOnClickListener(filterOnLeaveClickListener);

		//Listview
		teamList = rootView.findViewById(R.id.manager_listview);
		timeMsg = rootView.findViewById(R.id.time_messageTxt);

		//display last update
		String timeText = "";
		// The stored fetch time is in epoch milliseconds. A value of 0 means no fetch has been
		// recorded, and then only the LAST_UPDATED prefix is shown.
		Long lastFetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0L);
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
		// For example, a stored time of 1,700,000,000,000 ms formats in the device's locale and
		// time zone as the weekday, day, month, year and 24-hour time.
		if(lastFetchTime != 0)
			timeText = sdf.format(new Date(lastFetchTime));
		timeMsg.setText(MHereConstants.LAST_UPDATED + timeText);

		// The detector is the list's touch listener, so by the time onItemClick fires it has
		// already recorded whether the touch was a swipe and in which direction.
		final SwipeDetector swipeDetector = new SwipeDetector();
		teamList.setOnTouchListener(swipeDetector);
		teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long id) {
				// All three branches change only MHApplication.selectedItemPosition and then
				// redraw, so the adapter presumably decides from that shared value how each row
				// looks.
				if(swipeDetector.swipeDetected()){
					// A swipe with action RL toggles the swiped row. For example, with row 3
					// selected, an RL swipe on row 3 clears it to -1, and one on row 5 selects 5.
					if(swipeDetector.getAction() == SwipeDetector.SwipeAction.RL){
						if(i == MHApplication.selectedItemPosition)
							MHApplication.selectedItemPosition = -1;
						else
							MHApplication.selectedItemPosition = i;
					}else if(swipeDetector.getAction() == SwipeDetector.SwipeAction.LR){
						// An LR swipe can only clear the selection, and only when made on the
						// selected row. On any other row it leaves the selection as it is.
						if(i == MHApplication.selectedItemPosition)
							MHApplication.selectedItemPosition = -1;
					}
					adapter.notifyDataSetChanged();
				}else{
					// A plain tap behaves like an RL swipe and toggles the tapped row.
					if(i == MHApplication.selectedItemPosition)
						MHApplication.selectedItemPosition = -1;
					else
						MHApplication.selectedItemPosition = i;
					adapter.notifyDataSetChanged();
				}
			}
		});

		messageTxt = rootView.findViewById(R.id.messageTxt);

		swipeContainer = rootView.findViewById(R.id.swipeContainer);
		// These four system colours cycle in the spinner while refreshing.
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		// To handle the PTR refresh. 
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Call your data reload here
				if (!isOnPTR) {
					// Set before the fetch starts, so a repeated pull or a filter click during the
					// fetch is ignored.
					isOnPTR = true;
					// Arms a timeout at now plus REFRESH_TIME_OUT. Both callbacks cancel it. If it
					// fires first, the refresh-timeout broadcast below stops the spinner and
					// clears isOnPTR.
					AppUtils.scheduleRefreshTimeout(getActivity(), System.currentTimeMillis() + MHereConstants.REFRESH_TIME_OUT);
					AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(),
							teamDetailsFetchOnRefreshListener);
					// Results go to teamDetailsFetchOnRefreshListener, which re-queries the
					// database for the current filter.
					announcementFetcher.getTeamView(false);
				}
            }
        });
		
		//get team data
		final AnnouncementFetcher announcementFetcher = new AnnouncementFetcher(getActivity(),
				teamDetailsFetchOnRefreshListener);
		// The first load also uses the refresh listener, so its callback shows the filter panel,
		// stops any spinner and fills the list for filter 0.
		announcementFetcher.getTeamView(false);

		//Intent broadcast refresh ui
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getActivity is safe to use here only because the receiver is registered solely
				// while the fragment is resumed. Action strings come from resources, matching the
				// IntentFilter built in onResume.
				if (intent.getAction().equals(getActivity().getResources().getString(R.string.action_local_refresh_timeout))) {
					// Ends a pull-to-refresh whose fetch outlived the timeout, so the user can
					// pull again and filter clicks work again.
					getSwipeContainer(TeamManagerFragment.this).setRefreshing(false);
					isOnPTR = false;
				} else if (intent.getAction().equals(getActivity().getResources().getString(R.string.action_refresh_ui))) {

					// First step: after DB_FETCH_TIME, re-query the cursor for the current filter.
					// Case 0 and any unknown value both use the All query through default.
					new Handler().postDelayed(() -> {
						// 1: checked in, 2: checked out, 3: pending, 4: on leave, otherwise all
						switch (currentFilterStatus) {
							case 1:
								mCursor = DatabaseController.controller.getCheckedInTeamMemberListFromDb();
								break;
							case 2:
								mCursor = DatabaseController.controller.getCheckedOutTeamMemberListFromDb();
								break;
							case 3:
								mCursor = DatabaseController.controller.getPendingTeamMemberListFromDb();
								break;
							case 4:
								mCursor = DatabaseController.controller.getOnLeaveTeamMemberListFromDb();
								break;
							default:
								mCursor = DatabaseController.controller.getTeamMemberListFromDb();
						}
					}, MHereConstants.DB_FETCH_TIME);

					// Second step: binding runs at twice DB_FETCH_TIME, so it follows the re-query
					// posted above and reads its cursor.
					new Handler().postDelayed(() -> {
						// If a rebind already ran within the last five seconds, this one is
						// skipped, although the re-query above still replaces mCursor.
						if (isRecentRefresh) return;
						isRecentRefresh = true;
						// This path binds only non-empty data. It does not update count badges or
						// show the empty message.
						if (mCursor != null && mCursor.moveToFirst()) {
							adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
							teamList.setAdapter(adapter);
							teamList.setVisibility(View.VISIBLE);
							messageTxt.setVisibility(View.GONE);
						}
					}, (MHereConstants.DB_FETCH_TIME * 2));
					// prevent multiple refresh UI
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Clearing after FIVE_SECONDS reopens the throttle for the next
							// refresh-UI broadcast.
							isRecentRefresh = false;
						}
					}, MHereConstants.FIVE_SECONDS);
				}
			}
		};
	}

	/**
	 * Static accessor over the private swipeContainer field, used from the callbacks and the
	 * receiver.
	 */
	static SwipeRefreshLayout getSwipeContainer(TeamManagerFragment teamManagerFragment) {
		return teamManagerFragment.swipeContainer;
	}

	/**
	 * Loads the All list whatever the fetch outcome. It updates the timestamp, queries all members
	 * once, then uses two delayed steps: show the count and slide in the filter panel, then bind
	 * the list. Any exception is swallowed.
	 */
	TextCallback teamDetailsFetchAtStartListener = new TextCallback() {

		@Override
		public void onThreadSuccess(String response) {
			try {
				//display last update
				String timeText = "";
				// Reads the fetch time again, since a successful fetch may have updated it after
				// initialize showed the old one.
				Long lastFetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0L);
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
				if(lastFetchTime != 0)
					timeText = sdf.format(new Date(lastFetchTime));
				timeMsg.setText(MHereConstants.LAST_UPDATED + timeText);

				// Queried once here. Both runnables read the mCursor field later, so a filter
				// click in between changes what they bind.
				mCursor = DatabaseController.controller.getTeamMemberListFromDb();
				// The success path also checks getActivity, so a detached fragment takes the
				// no-data branch, and any exception from it is swallowed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (mCursor != null && getActivity() != null) {
								if(mCursor.moveToFirst()) {
									filterAllCountTxt.setText(getCountText(mCursor));
									filterAllCount.setVisibility(View.VISIBLE);
									// The filter panel appears with the slide animation only when
									// there is at least one member. Otherwise the no-reportees
									// message is shown.
									Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
									filterPanel.startAnimation(startAnimation);
									filterPanel.setVisibility(View.VISIBLE);
								}
								else
									setNoSubordinate(MHereConstants.ALL);
							} else
								setNoSubordinate(MHereConstants.ALL);
						} catch (Exception e) {
						}
					}
				}, MHereConstants.DB_FETCH_TIME);
				// Runs at twice DB_FETCH_TIME, after the count step above, so the badge and panel
				// appear before the list fills.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCursor != null) {
							if(mCursor.moveToFirst()) {
								adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
								teamList.setAdapter(adapter);
								teamList.setVisibility(View.VISIBLE);
							}
							else
								setNoSubordinate(MHereConstants.ALL);
						} else
							setNoSubordinate(MHereConstants.ALL);
					}
				}, (MHereConstants.DB_FETCH_TIME * 2));
			} catch (Exception e) {
			}
		}

		// Same steps as the success path, shown from the database's existing data, without the
		// getActivity check or the inner exception handling.
		@Override
		public void onThreadFailure(String message) {
			try {
				//display last update
				String timeText = "";
				Long lastFetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0L);
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
				if(lastFetchTime != 0)
					timeText = sdf.format(new Date(lastFetchTime));
				timeMsg.setText(MHereConstants.LAST_UPDATED + timeText);

				// With the fetch failed, this shows whatever members the database already holds.
				mCursor = DatabaseController.controller.getTeamMemberListFromDb();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCursor != null) {
							if(mCursor.moveToFirst()){
								filterAllCountTxt.setText(getCountText(mCursor));
								filterAllCount.setVisibility(View.VISIBLE);
								Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
								filterPanel.startAnimation(startAnimation);
								filterPanel.setVisibility(View.VISIBLE);
							}
							else
								setNoSubordinate(MHereConstants.ALL);
						} else
							setNoSubordinate(MHereConstants.ALL);
					}
				}, MHereConstants.DB_FETCH_TIME);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCursor != null) {
							if(mCursor.moveToFirst()) {
								adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
								teamList.setAdapter(adapter);
								teamList.setVisibility(View.VISIBLE);
							}
							else
								setNoSubordinate(MHereConstants.ALL);
						} else
							setNoSubordinate(MHereConstants.ALL);
					}
				}, (MHereConstants.DB_FETCH_TIME * 2));
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Handles both the first load from initialize and every pull-to-refresh. Each outcome ends the
	 * refresh state, cancels the timeout, updates the timestamp and rebinds the list for
	 * currentFilterStatus.
	 */
	TextCallback teamDetailsFetchOnRefreshListener = new TextCallback() {

		@Override
		public void onThreadSuccess(String response) {
			try {
				// Stops the spinner and clears isOnPTR first, so filters become clickable even if
				// a later step throws and the catch swallows it.
				getSwipeContainer(TeamManagerFragment.this).setRefreshing(false);
				isOnPTR = false;
				// The panel is animated in only when hidden, so an ordinary refresh does not
				// replay the slide.
				if (filterPanel.getVisibility() == View.GONE) {
					Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
					filterPanel.startAnimation(startAnimation);
					filterPanel.setVisibility(View.VISIBLE);
				}
				// The fetch finished, so the pending timeout must not fire and send the
				// refresh-timeout broadcast.
				AppUtils.cancelRefreshTimeout(getActivity());
				//display last update
				Long lastFetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0L);
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
				// Unlike the other paths, there is no zero check here, so the stored time is
				// always formatted.
				String timeText = sdf.format(new Date(lastFetchTime));
				timeMsg.setText(MHereConstants.LAST_UPDATED + timeText);
				
				// 1: checked in, 2: checked out, 3: pending, 4: on leave, otherwise all
				switch (currentFilterStatus) {
					case 0:
						mCursor = DatabaseController.controller.getTeamMemberListFromDb();
						break;
					case 1:
						mCursor = DatabaseController.controller.getCheckedInTeamMemberListFromDb();
						break;
					case 2:
						mCursor = DatabaseController.controller.getCheckedOutTeamMemberListFromDb();
						break;
					case 3:
						mCursor = DatabaseController.controller.getPendingTeamMemberListFromDb();
						break;
					case 4:
						mCursor = DatabaseController.controller.getOnLeaveTeamMemberListFromDb();
						break;
					default:
						mCursor = DatabaseController.controller.getTeamMemberListFromDb();
				}
				// After DB_FETCH_TIME the list is bound, and only the active filter's count text
				// is updated. Null or empty shows that filter's empty message through
				// setNoSubordinate.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCursor != null) {
							if (mCursor.moveToFirst()) {
								adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
								// Only the count text changes here. Visibility stays as
								// filterStateSet and the earlier listeners left it.
								switch (currentFilterStatus) {
									case 0:
										filterAllCountTxt.setText(getCountText(mCursor));
										break;
									case 1:
										filterCheckedInCountTxt.setText(getCountText(mCursor));
										break;
									case 2:
										filterCheckedOutCountTxt.setText(getCountText(mCursor));
										break;
									case 3:
                                        filterPendingCountTxt.setText(getCountText(mCursor));
										break;
									case 4:
										filterOnleaveCountTxt.setText(getCountText(mCursor));
										break;
									default:
										filterAllCountTxt.setText(getCountText(mCursor));
								}
								teamList.setAdapter(adapter);
								teamList.setVisibility(View.VISIBLE);
								messageTxt.setVisibility(View.GONE);
							} else
								setNoSubordinate(currentFilterStatus);
						} else
							setNoSubordinate(currentFilterStatus);
					}
				}, MHereConstants.DB_FETCH_TIME);
			} catch (Exception e) {
			}
		}

		// Failure path: ends the refresh like the success path, then shows the current filter's
		// cached data from the database.
		@Override
		public void onThreadFailure(String message) {
			try {
				getSwipeContainer(TeamManagerFragment.this).setRefreshing(false);
				isOnPTR = false;
				// Cancelled on failure too, since the refresh has already been resolved.
				AppUtils.cancelRefreshTimeout(getActivity());
				//display last update
				Long lastFetchTime = SharedPrefHelper.getLong(R.string.sharepref_lastTMfetchtime, 0L);
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
				String timeText = "";
				if(lastFetchTime != 0)
					timeText = sdf.format(new Date(lastFetchTime));
				timeMsg.setText(MHereConstants.LAST_UPDATED + timeText);
				
				// 1: checked in, 2: checked out, 3: pending, 4: on leave, otherwise all
				switch (currentFilterStatus) {
					case 0:
						mCursor = DatabaseController.controller.getTeamMemberListFromDb();
						break;
					case 1:
						mCursor = DatabaseController.controller.getCheckedInTeamMemberListFromDb();
						break;
					case 2:
						mCursor = DatabaseController.controller.getCheckedOutTeamMemberListFromDb();
						break;
					case 3:
						mCursor = DatabaseController.controller.getPendingTeamMemberListFromDb();
						break;
					case 4:
						mCursor = DatabaseController.controller.getOnLeaveTeamMemberListFromDb();
						break;
					default:
						mCursor = DatabaseController.controller.getTeamMemberListFromDb();
				}
				// Binds cached data after DB_FETCH_TIME. The filter panel and the active count are
				// set only here, when the panel was still hidden, as on a first load whose fetch
				// failed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCursor != null) {
							if (mCursor.moveToFirst()) {
								adapter = new TeamMemberAdapter(getActivity(), mCursor, 0);
								teamList.setAdapter(adapter);
								teamList.setVisibility(View.VISIBLE);
								// When the panel is already visible, the count text is left as it
								// was from the last successful update.
								if (filterPanel.getVisibility() == View.GONE) {
									Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
									filterPanel.startAnimation(startAnimation);
									filterPanel.setVisibility(View.VISIBLE);
									switch (currentFilterStatus) {
										case 0:
											filterAllCountTxt.setText(getCountText(mCursor));
											break;
										case 1:
											filterCheckedInCountTxt.setText(getCountText(mCursor));
											break;
										case 2:
											filterCheckedOutCountTxt.setText(getCountText(mCursor));
											break;
										case 3:
                                            filterPendingCountTxt.setText(getCountText(mCursor));
											break;
										case 4:
											filterOnleaveCountTxt.setText(getCountText(mCursor));
											break;
										default:
											filterAllCountTxt.setText(getCountText(mCursor));
									}
								}
							} else
								setNoSubordinate(currentFilterStatus);
						} else
							setNoSubordinate(currentFilterStatus);
					}
				}, MHereConstants.DB_FETCH_TIME);
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Selection and screen flag are static in MHApplication, so they are reset here rather
		// than outliving the fragment.
		MHApplication.selectedItemPosition = -1;
		MHApplication.isInTeamFragment = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag and unregistering the receiver together means no refresh broadcast is
		// handled while paused.
		MHApplication.isInTeamFragment = false;
		// The receiver is created in initialize during onCreateView, so it is normally set by the
		// time onResume or onPause runs.
		if(broadcastReceiver != null)
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		MHApplication.isInTeamFragment = true;
		// Registers for the same two actions the receiver compares against, built from the same
		// string resources.
		if(broadcastReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getResources().getString(R.string.action_local_refresh_timeout));
			intentFilter.addAction(getResources().getString(R.string.action_refresh_ui));
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	/**
	 * Highlights the chosen filter's icon with its _sel drawable, shows the other four plain, and
	 * hides all five count badges. Only MODE_SUB with one of the five filter constants changes
	 * anything; any other pair leaves the views as they are.
	 */
	public void filterStateSet(int mode, int filter) {
		// Badges are hidden here, then re-shown by whichever callback or click handler fills the
		// new list.
		if (mode == MHereConstants.MODE_SUB && filter == MHereConstants.ALL) {
			filterAllImg.setBackgroundResource(R.drawable.ic_filterall_sel);
			filterCheckedInImg.setBackgroundResource(R.drawable.ic_filtermarkedin);
			filterCheckedOutImg.setBackgroundResource(R.drawable.ic_filtermarkedout);
			filterPendingImg.setBackgroundResource(R.drawable.ic_filteryettocome);
			filterOnleaveImg.setBackgroundResource(R.drawable.ic_filteronleave);
			// Every branch hides all badges, including the selected one, until its fresh count
			// arrives.
			filterAllCount.setVisibility(View.GONE);
			filterCheckedInCount.setVisibility(View.GONE);
			filterCheckedOutCount.setVisibility(View.GONE);
			filterPendingCount.setVisibility(View.GONE);
			filterOnleaveCount.setVisibility(View.GONE);
		} else if (mode == MHereConstants.MODE_SUB && filter == MHereConstants.CHECKEDIN) {
			filterAllImg.setBackgroundResource(R.drawable.ic_filterall);
			filterCheckedInImg.setBackgroundResource(R.drawable.ic_filtermarkedin_sel);
			filterCheckedOutImg.setBackgroundResource(R.drawable.ic_filtermarkedout);
			filterPendingImg.setBackgroundResource(R.drawable.ic_filteryettocome);
			filterOnleaveImg.setBackgroundResource(R.drawable.ic_filteronleave);
			filterAllCount.setVisibility(View.GONE);
			filterCheckedInCount.setVisibility(View.GONE);
			filterCheckedOutCount.setVisibility(View.GONE);
			filterPendingCount.setVisibility(View.GONE);
			filterOnleaveCount.setVisibility(View.GONE);
		} else if (mode == MHereConstants.MODE_SUB && filter == MHereConstants.CHECKEDOUT) {
			filterAllImg.setBackgroundResource(R.drawable.ic_filterall);
			filterCheckedInImg.setBackgroundResource(R.drawable.ic_filtermarkedin);
			filterCheckedOutImg.setBackgroundResource(R.drawable.ic_filtermarkedout_sel);
			filterPendingImg.setBackgroundResource(R.drawable.ic_filteryettocome);
			filterOnleaveImg.setBackgroundResource(R.drawable.ic_filteronleave);
			filterAllCount.setVisibility(View.GONE);
			filterCheckedInCount.setVisibility(View.GONE);
			filterCheckedOutCount.setVisibility(View.GONE);
			filterPendingCount.setVisibility(View.GONE);
			filterOnleaveCount.setVisibility(View.GONE);
		} else if (mode == MHereConstants.MODE_SUB && filter == MHereConstants.PENDING) {
			filterAllImg.setBackgroundResource(R.drawable.ic_filterall);
			filterCheckedInImg.setBackgroundResource(R.drawable.ic_filtermarkedin);
			filterCheckedOutImg.setBackgroundResource(R.drawable.ic_filtermarkedout);
			filterPendingImg.setBackgroundResource(R.drawable.ic_filteryettocome_sel);
			filterOnleaveImg.setBackgroundResource(R.drawable.ic_filteronleave);
			filterAllCount.setVisibility(View.GONE);
			filterCheckedInCount.setVisibility(View.GONE);
			filterCheckedOutCount.setVisibility(View.GONE);
			filterPendingCount.setVisibility(View.GONE);
			filterOnleaveCount.setVisibility(View.GONE);
        } else if (mode == MHereConstants.MODE_SUB && filter == MHereConstants.ONLEAVE) {
			filterAllImg.setBackgroundResource(R.drawable.ic_filterall);
			filterCheckedInImg.setBackgroundResource(R.drawable.ic_filtermarkedin);
			filterCheckedOutImg.setBackgroundResource(R.drawable.ic_filtermarkedout);
			filterPendingImg.setBackgroundResource(R.drawable.ic_filteryettocome);
			filterOnleaveImg.setBackgroundResource(R.drawable.ic_filteronleave_sel);
			filterAllCount.setVisibility(View.GONE);
			filterCheckedInCount.setVisibility(View.GONE);
			filterCheckedOutCount.setVisibility(View.GONE);
            filterPendingCount.setVisibility(View.GONE);
			filterOnleaveCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Caps the badge text. For example, 150 rows give "99+", 99 gives "99", and 0 gives "0". The
	 * parameter shadows the mCursor field, so the count comes from the cursor passed in.
	 */
	public String getCountText(Cursor mCursor) {
		if (mCursor.getCount() > 99)
			return "99+";
		else {
			return "" + mCursor.getCount();
		}
	}
}
