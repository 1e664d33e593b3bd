package ru3ch.ncforza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import ru3ch.common.NetworkUtil;
import ru3ch.ncforza.controls.TagSwitchList;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.RemoteConfig;
import ru3ch.ncforza.data.UserData;
import ru3ch.ncforza.callbacks.Query;
import ru3ch.ncforza.callbacks.SearchCallback;

/**
 * Notification preferences screen; in welcome mode, set by command 101, it also shows the consent
 * notice and a ready button.
 */
public class PreferencesFragment extends Fragment
		implements View.OnClickListener, Query {

	public interface PreferencesCallback extends SearchCallback {
		void onReady();
	}

	/**
	 * Key for the switched-off id list inside the nested "PreferencesFragment" bundle.
	 */
	private final String switchedOffKey = "switched_off_list_n";

	private PreferencesCallback callback = null;

	private View rootView;
	private TagSwitchList switchList;

	private boolean welcomeMode = false;

	public PreferencesFragment() {
		//empty constructor
	}

	private void prepareLayout() {
	}

	/**
	 * In welcome mode the whole view is hidden until the remote config has groups; rootView is
	 * only assigned in welcome mode.
	 */
	private void refreshSwitches() {
		//reload list only if we are attached
		if (getActivity() == null)
			return;
		//hide view if we have no information
		if (welcomeMode) {
			if (!RemoteConfig.hasGroups()) {
				rootView.setVisibility(View.GONE);
				return;
			} else
				rootView.setVisibility(View.VISIBLE);
		}
		//populate local preferences output list
		switchList.populate(UserData.getNotifications());
	}

	private void bindViews(View view, Bundle savedInstanceState) {
		//bind switch list to corresponding field
		switchList = (TagSwitchList) view.findViewById(R.id.preferences_tag_switch_list);
		// Mode 1 is passed to TagSwitchList as it stands.
		switchList.setMode(1);

		//restore saved state if any exists
		if (savedInstanceState != null && savedInstanceState.containsKey("PreferencesFragment")) {
			Bundle bundle = savedInstanceState.getBundle("PreferencesFragment");
			if (bundle != null && bundle.containsKey(switchedOffKey))
				switchList.setSavedStateSwitchedOffIdList(
						bundle.getIntegerArrayList(switchedOffKey));
		}
		//welcome mode shows consent and ready button
		if (welcomeMode) {
			this.rootView = view;
			//change view visibility
			view.findViewById(R.id.preferences_cookie_consent).setVisibility(View.VISIBLE);
			Button button = (Button) view.findViewById(R.id.preferences_btn_ready);
			button.setOnClickListener(this);
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	              ViewGroup container,
	              Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_preferences, container, false);
		prepareLayout();
		bindViews(rootView, savedInstanceState);
		//set title and query
		callback.onFragmentShown(this, true, getString(welcomeMode ?
				R.string.title_preferences_welcome : R.string.title_preferences));
		return rootView;
	}

	/**
	 * Command 101 must arrive before the view is created to have an effect on the layout; 102
	 * refreshes the switches.
	 */
	public void handleCommand(int command, Object data) {
		switch (command) {
			case 101:
				//mark preferences fragment as first time run
				welcomeMode = true;
				break;
			case 102:
				//update switches immediately
				refreshSwitches();
				break;
		}
	}

	public void setCallback(SearchCallback callback) {
		//we need callback to communicate changes back to
		this.callback = (PreferencesCallback) callback;
	}

	/**
	 * Stores changed switches in the user data and asks the host to save them; after this call,
	 * welcome mode is always off.
	 */
	@Override
	public void reset() {
		//default return value
		boolean doUpdate = welcomeMode;
		//prepare preferences saving stuff
		if (switchList.isDirty()) {
			//get new switches data
			ArrayList<Integer> newSwitched = switchList.getSwitchedOffIdList();

			//check if we shall update preferences
			if (!UserData.getNotifications().toString().equals(newSwitched.toString())) {
				if (NetworkUtil.isNetworkAvailable(AppUtils.getContext())) {
					//save switches if online
					UserData.setNotifications(newSwitched);
					//the host saves after we are finished with setting stuff
					doUpdate |= true;
				} else {
					//report that notifications can't be changed without connection
					callback.showMessage(getString(R.string.msg_notifications_cant_be_changed));
					// Being offline cancels the update even in welcome mode.
					doUpdate = false;
				}
			}
		}

		//notify host when an update is needed
		if (doUpdate)
			callback.onDataChanged(this);
		//clear welcome mode
		welcomeMode = false;
	}

	public boolean isWelcomeMode() {
		//check if we are to display welcome mode
		return welcomeMode;
	}

	@Override
	public String getFragmentTag() {
		//tag name of this fragment
		return "PreferencesFragment";
	}

	@Override
	public void onResume() {
		super.onResume();
		//reload dynamically
		refreshSwitches();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save changed switch state if any was made
		if (switchList.isDirty()) {
			Bundle bundle = new Bundle();
			ArrayList<Integer> switchedOff = switchList.getSwitchedOffIdList();
			bundle.putIntegerArrayList(switchedOffKey, switchedOff);
			outState.putBundle("PreferencesFragment", bundle);
		}
	}

	@Override
	public void onClick(View view) {
		//we respond only to welcome layout accept button clicks
		switch (view.getId()) {
			case R.id.preferences_btn_ready:
				// The ready button does nothing but show an error message while offline.
				if (NetworkUtil.isNetworkAvailable(AppUtils.getContext())) {
					callback.onReady();
				} else {
					callback.showMessage(getString(R.string.msg_no_internet));
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
