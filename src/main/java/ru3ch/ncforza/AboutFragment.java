package ru3ch.ncforza;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru3ch.common.TextViewPlus;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.callbacks.Query;
import ru3ch.ncforza.callbacks.SearchCallback;

/**
 * Screen showing the app version and contact links; it reports its title to the host through
 * onFragmentShown when its view is created.
 */
public class AboutFragment extends Fragment
        implements View.OnClickListener, Query {
	
	public interface AboutHost extends SearchCallback {
	}

	/**
	 * Must be set through setHost before the view is created, since the view creation calls
	 * host.onFragmentShown without a null check.
	 */
	private AboutHost host = null;

	public AboutFragment() {
		//empty constructor
	}

	private String getVersionName() {
		//read application package info
		try {
			// Any failure reading package info is swallowed, so the version label shows the format
			// with an empty name.
			PackageManager manager = AppUtils.getContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(AppUtils.getContext().getPackageName(), 0);
			return info.versionName;
		} catch (Exception ignored) {
			//assume version name is empty
		}
		return "";
	}

	private void bindVersion(View parent) {
		//retrieve versionName
		int id = R.id.about_txt_version;
		String name = getVersionName();
		//bind versionName to corresponding view
		TextViewPlus label = (TextViewPlus) parent.findViewById(id);
		// The about_version string is used as a format pattern and receives the version name as
		// its single argument.
		label.setText(String.format(AppUtils.getString(R.string.about_version), name));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	              ViewGroup container,
	              Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		//set up callbacks
		int[] clickable = new int[]{
				R.id.about_imgbtn_email,
				R.id.about_imgbtn_facebook,
				R.id.about_imgbtn_gplus,
				R.id.about_imgbtn_apps,
				R.id.about_imgbtn_donate,
		};
		// Every id listed must exist in fragment_about, otherwise findViewById returns null and
		// this loop throws.
		for (int id : clickable) {
			rootView.findViewById(id).setOnClickListener(this);
		}

		//bind version name to display
		bindVersion(rootView);
		//report this screen and its title to the host
		host.onFragmentShown(this, true, getString(R.string.title_about));
		return rootView;
	}

	@Override
	public void onClick(View view) {

		//handle click based on pressed view
		switch (view.getId()) {
			// ACTION_SENDTO takes the recipient from the mail_url string; only the subject is
			// added as an extra.
			case R.id.about_imgbtn_email:
				//email subject
				String subject = AppUtils.getString(R.string.mail_subject);
				//create email intent
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(AppUtils.getString(R.string.mail_url)));
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				//start mail intent when a mail app can take it
				if (mailIntent.resolveActivity(getActivity().getPackageManager()) != null)
					getActivity().startActivity(mailIntent);
				break;
			case R.id.about_imgbtn_facebook:
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getString(R.string.facebook_url))));
				break;
			case R.id.about_imgbtn_gplus:
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getString(R.string.google_plus_url))));
				break;
			case R.id.about_imgbtn_apps:
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getString(R.string.google_play_url))));
				break;
			case R.id.about_imgbtn_donate:
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getString(R.string.donate_url))));
				break;
		}
	}

	/**
	 * The cast throws ClassCastException if the callback does not implement AboutHost.
	 */
	public void setHost(SearchCallback callback) {
		//we need host to communicate changes back to
		host = (AboutHost) callback;
	}

	@Override
	public void reset() {
		//no reset implementation for this query
	}

	@Override
	public String getFragmentTag() {
		//tag name of this fragment
		return "AboutFragment";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
