/*
 * The main screen of a news reader hosts four fragments (news, preferences, about, browser) and
 * routes their callbacks, the options menu, Back, the filter overlay and the search bar between
 * them. onCreate checks Google Play Services and then runs initialize, setupViews and restoreState
 * in that order, because restoreState needs the views and fragments that setupViews creates.
 * currentFragment records which fragment is shown, and it decides the menu, toolbar, filter
 * button, ads and scroll behaviour; fragments report themselves through onFragmentShown. User data
 * lives in SaveStore and UserData and is written through saveIfChanged after filter, temporary
 * news or preference changes. onDestroy drops view references and clears the static stores.
 */
package ru3ch.ncforza;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import ru3ch.common.AdViewer;
import ru3ch.common.InterstitialAdHelper;
import ru3ch.common.NetworkUtil;
import ru3ch.common.TagManagerLoader;
import ru3ch.ncforza.callbacks.Query;
import ru3ch.ncforza.callbacks.SelectionCallback;
import ru3ch.ncforza.controls.SearchBar;
import ru3ch.ncforza.controls.TagSwitchList;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.DisplayRules;
import ru3ch.ncforza.data.NewsStore;
import ru3ch.ncforza.data.RemoteConfig;
import ru3ch.ncforza.data.SaveStore;
import ru3ch.ncforza.data.Tag;
import ru3ch.ncforza.data.TagStore;
import ru3ch.ncforza.data.UserData;

public class MainActivity
	extends AppCompatActivity
	implements
	View.OnClickListener,
	AboutFragment.AboutHost,
	BrowserFragment.BrowserCallback,
	SelectionCallback,
	NewsFragment.NewsCallback,
	SearchBar.SearchListener,
	PreferencesFragment.PreferencesCallback
{

    private SearchBar searchBar;
	private NestedScrollView nestedScroll;
	private Snackbar noInternetSnackbar;
	private FloatingActionButton fabFilter;
	private ProgressBar loadingBar;
	private View overlayView;
	private ScrollView overlayScroll;
	private TagSwitchList tagList;
    private AdViewer adViewer;
	private InterstitialAdHelper adLoader;

	private AnimatedVectorDrawableCompat refreshIcon;
	private AnimatedVectorDrawableCompat filterIcon;
	private AnimatedVectorDrawableCompat checkIcon;
	private AnimatedVectorDrawableCompat searchIcon;
	private AnimatedVectorDrawableCompat closeIcon;

	/**
	 * True only when onCreate ran without a saved bundle; onPause clears it, so later resumes and
	 * menu rebuilds behave as not first.
	 */
	private boolean firstRun;
	/**
	 * Keeps onLoadSucceeded from subscribing to topics more than once per activity instance.
	 */
	private boolean topicsSubscribed;
	/**
	 * Whether the last maybeShowAd call showed an interstitial; a true value blocks the next ad
	 * and is then reset, so two ads never appear back to back.
	 */
	private boolean adShown;
	/**
	 * Scroll Y of the news list, kept only when leaving news for the browser, so onFragmentShown
	 * can return to it; zero in every other case.
	 */
	private int scrollOffset;
	private FragmentManager fragmentManager;
	/**
	 * The fragment currently on screen, compared by identity against the four fields below to pick
	 * menus, toolbar flags and ad state.
	 */
	private Query currentFragment;
	private NewsFragment newsFragment;
	private PreferencesFragment preferencesFragment;
	private AboutFragment aboutFragment;
	private BrowserFragment browserFragment;

	private Menu optionsMenu;
	private View rootView;
	private AppBarLayout appBar;
	private Toolbar toolbar;
	private ActionBar actionBar;

	/**
	 * Bundle keys used by onSaveInstanceState and read back by initialize, setupViews and
	 * restoreState.
	 */
	private final String saveDataKey = "save_data";
	private final String currentFragmentKey = "current_fragment";
	private final String filterShownKey = "is_filter_shown";
	private final String searchTextKey = "search_text";
	private final String switchedOffKey = "switched_off_list_f";
	private final String scrollPositionKey = "news_scroll_position";

	/********************** internal **********************/

	private boolean isFilterShown()
	{
		// The overlay's tag holds the filter state as a Boolean; a null tag, as before the first
		// setFilterTag, counts as hidden.
		return (overlayView.getTag() != null && (boolean)overlayView.getTag());
	}

	/**
	 * Opens or closes the filter overlay, swapping the button icon, fading the overlay and hiding
	 * the app bar while it is open.
	 */
	private void toggleFilter()
	{
		final boolean show = !isFilterShown();
		hideKeyboard();

		final AnimatedVectorDrawableCompat icon = show ? checkIcon : filterIcon;
		fabFilter.setImageDrawable(icon);

		icon.start();
		overlayScroll.setVisibility(show ? View.VISIBLE : View.GONE);
		overlayView.setVisibility(show ? View.VISIBLE : View.GONE);

		animateFade(overlayView, show, 400);
		// The app bar change is posted, so it runs only after this method returns and the overlay
		// fade has started.
		appBar.post(new Runnable()
		{
			@Override
			public void run()
			{
				appBar.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		// On opening, the switches are rebuilt from the stored filters and the overlay starts
		// scrolled to the top.
		if (show)
		{
			overlayScroll.scrollTo(0, 0);
			tagList.populate(UserData.getFilters());
		}
		else if (tagList.isDirty())
		{
			ArrayList<Integer> newList = tagList.getSwitchedOffIdList();

			// Lists are compared by their string form, so switching a tag off and back on leaves
			// the same list, for example [3, 7], and causes no save or reload.
			if (!UserData.getFilters().toString().equals(newList.toString()))
			{
				UserData.setFilters(newList);
				saveIfChanged();
				reloadNews();
			}
		}

		// The tag is written last, so isFilterShown still reports the old state for the whole of
		// this method.
		setFilterTag(show);
	}

	/**
	 * Drops references to views, fragments and icons and resets the static helpers; adViewer and
	 * adLoader are kept, so onDestroy can still destroy the banner after this call.
	 */
	private void clearViews()
	{
		fragmentManager = null;
		currentFragment = null;
		newsFragment = null;
		preferencesFragment = null;
		aboutFragment = null;
		browserFragment = null;

		optionsMenu = null;
		rootView = null;
		appBar = null;
		toolbar = null;
		actionBar = null;

        searchBar = null;
		nestedScroll = null;
		noInternetSnackbar = null;
		fabFilter = null;
		loadingBar = null;
		overlayView = null;
		overlayScroll = null;
		tagList = null;
		closeIcon = null;

		searchIcon = null;
		checkIcon = null;
		filterIcon = null;
		refreshIcon = null;

        // These static stores outlive the activity, so they are released here to keep them from
        // holding this instance.
        AppUtils.releaseContext();
        DisplayRules.clearAll();
		SaveStore.reset();
	}

	/**
	 * SaveStore.init must come before either load path below.
	 */
	private void initialize(Bundle savedInstanceState)
	{
		topicsSubscribed = false;
		adShown = false;

        AppUtils.setContext(this);
        DisplayRules.clear();

		createNotificationChannel();

		TagManagerLoader.load(getApplicationContext(), this, firstRun);
		SaveStore.init(this);

		// After recreation the save data is restored at once from the bundle; otherwise LoadTask
		// reads storage in the background and calls restoreOrFetchData when it finishes.
		if (savedInstanceState != null && savedInstanceState.containsKey(saveDataKey))
			SaveStore.load(savedInstanceState.getString(saveDataKey));
		else
			new LoadTask().execute();
	}

	/**
	 * With reset, the whole back stack is popped and the fragment is added with no tag and no back
	 * stack entry; otherwise it replaces the container's fragment under its tag and can be undone
	 * by Back.
	 */
	private void showFragment(Fragment fragment, boolean reset)
	{
		// A fragment that is already added is not shown again; the transaction would otherwise be
		// applied twice.
		if (fragment.isAdded())
			return;

        if (currentFragment != null)
            currentFragment.reset();

        // The browser goes into the non-scrolling container; every other fragment uses the
        // scrolling one.
        int baseID = R.id.fragment_container;
		if (fragment == browserFragment)
		    baseID = R.id.fragment_container_noscroll;

		FragmentTransaction ft;

		if (reset)
		{
		    popBackStack();
			ft = fragmentManager.beginTransaction().add(baseID, fragment);
		}
		else
        {
            ft = fragmentManager.beginTransaction()
                .replace(baseID, fragment, ((Query)fragment).getFragmentTag())
                .addToBackStack(null);
        }

		ft.commit();
		currentFragment = (Query)fragment;
	}

	/**
	 * setFillAfter keeps the final alpha once the animation ends, so a fade-out with show false
	 * leaves the view at alpha 0 instead of snapping back to opaque.
	 */
	private void animateFade(View view, boolean show, long duration)
	{
		float oldA = show ? 0.0f : 1.0f;
		float newA = show ? 1.0f : 0.0f;

		view.clearAnimation();
		AlphaAnimation a = new AlphaAnimation(oldA, newA);

		a.setDuration(duration);
		a.setFillAfter(true);
		view.startAnimation(a);
	}

	/**
	 * Falls back to a long Toast when building, styling or showing the Snackbar throws.
	 */
	private void showSnackbar(Object text)
	{
	    try
        {
            Snackbar snackbar = Snackbar.make(rootView, String.valueOf(text), 5000);
            AppUtils.styleSnackbar(snackbar);

            snackbar.show();
        }
        catch (Exception e)
        {
            Toast.makeText(this, String.valueOf(text), Toast.LENGTH_LONG).show();
        }
	}

	private void setupViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_main);
		rootView = findViewById(R.id.main_layout);

        adViewer = (AdViewer)findViewById(R.id.main_ad_viewer);
		adLoader = new InterstitialAdHelper(getApplicationContext());

		fabFilter = (FloatingActionButton)findViewById(R.id.main_fab_filter);
		fabFilter.setOnClickListener(this);

		loadingBar = (ProgressBar)findViewById(R.id.main_pb_loading);

		overlayView = findViewById(R.id.main_overlay);
		overlayView.setVisibility(View.GONE);

		overlayScroll = (ScrollView)findViewById(R.id.main_overlay_scroll);
		overlayScroll.setVisibility(View.GONE);

		tagList = (TagSwitchList)findViewById(R.id.main_tag_switch_list);
		// The switch list is put in mode 2, the mode the filter overlay uses.
		tagList.setMode(2);

		refreshIcon = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_refresh_animated);
		filterIcon = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_filter_list_animated);
		checkIcon = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_check_animated);
		searchIcon = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_search_animated);
		closeIcon = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_close_animated);

		appBar = (AppBarLayout)findViewById(R.id.main_app_bar_Layout);
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);

		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();

		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		nestedScroll = (NestedScrollView) findViewById(R.id.main_nested_scroll_view);
        searchBar = (SearchBar) findViewById(R.id.main_search_bar);
        searchBar.setListener(this);
		searchBar.setSearchVisible(false);

		fragmentManager = getSupportFragmentManager();

		// On a fresh start all four fragments are created but only the news fragment is added, and
		// it becomes current.
		if (savedInstanceState == null)
		{
			newsFragment = new NewsFragment();
            preferencesFragment = new PreferencesFragment();
            aboutFragment = new AboutFragment();
            browserFragment = new BrowserFragment();

			fragmentManager.beginTransaction()
				.add(R.id.fragment_container, newsFragment, newsFragment.getFragmentTag())
				.commit();

			currentFragment = newsFragment;
		}
		else
		{
			// After recreation the fragment manager may already hold restored fragments; they are
			// looked up by the same names getFragmentTag saved, and any not found are created
			// anew.
			newsFragment = (NewsFragment)fragmentManager.findFragmentByTag("NewsFragment");
			preferencesFragment = (PreferencesFragment)fragmentManager.findFragmentByTag("PreferencesFragment");
			aboutFragment = (AboutFragment)fragmentManager.findFragmentByTag("AboutFragment");
			browserFragment = (BrowserFragment)fragmentManager.findFragmentByTag("BrowserFragment");

			if (newsFragment == null)
				newsFragment = new NewsFragment();

            if (preferencesFragment == null)
                preferencesFragment = new PreferencesFragment();

			if (aboutFragment == null)
				aboutFragment = new AboutFragment();

			if (browserFragment == null)
				browserFragment = new BrowserFragment();

			final String current = savedInstanceState.getString(currentFragmentKey);

			// A null, empty or unknown name leaves currentFragment unset.
			if (!(current == null || current.isEmpty()))
			{
				switch (current)
				{
					case "NewsFragment":
						currentFragment = newsFragment;
						break;

                    case "PreferencesFragment":
                        currentFragment = preferencesFragment;
                        break;

					case "AboutFragment":
						currentFragment = aboutFragment;
						break;

					case "BrowserFragment":
						currentFragment = browserFragment;
						break;
				}
			}
		}

        // Callbacks are attached on every run because restored and new instances do not yet point
        // at this activity.
        newsFragment.setCallback(this);
        preferencesFragment.setCallback(this);
        aboutFragment.setHost(this);
        browserFragment.setListener(this);
	}

	/**
	 * The news scroll position is remembered only when moving from news to the browser; every
	 * other switch clears it, so the next news display starts at the top.
	 */
	private void switchFragment(Fragment fragment)
	{
		if (currentFragment == newsFragment && fragment == browserFragment)
			scrollOffset = nestedScroll.getScrollY();
		else
			scrollOffset = 0;

		showFragment(fragment, false);
	}

	/**
	 * A notification can carry a news item in the "news" extra; it is added to the temporary news,
	 * saved, and the list is reloaded and refreshed.
	 */
	private void handleIntent(Intent intent)
	{
		if (!intent.hasExtra("news"))
			return;

		// получаем новость из уведомления
		String news = intent.getStringExtra("news");

		if (news.isEmpty())
			return;

		// добавляем её к временным новостям и обновляем список

		JSONObject item = NewsStore.addTempNews(news);

		// A null item from NewsStore means nothing was added, so nothing is saved or reloaded.
		if (item == null)
			return;

		UserData.addTempNews(item);
		saveIfChanged();

		reloadNews();
		refreshNews();
	}

	// страховка на случай гибели фрагментов и активити с процессами

	private void restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
			return;

		restoreOrFetchData();

        if (savedInstanceState.containsKey(switchedOffKey))
			tagList.setSavedStateSwitchedOffIdList(savedInstanceState.getIntegerArrayList(switchedOffKey));

		if (savedInstanceState.containsKey(scrollPositionKey))
			scrollOffset = savedInstanceState.getInt(scrollPositionKey);

        // The overlay tag is still null here, so toggleFilter takes the open branch and reopens
        // the overlay with its switches.
        if (savedInstanceState.getBoolean(filterShownKey))
        {
            tagList.setRunnableSwitches(true);
            toggleFilter();
        }
        else
        {
            setFilterTag(false);
        }

        if (savedInstanceState.containsKey(searchTextKey))
        {
            final String query = savedInstanceState.getString(searchTextKey);

            // Posted so the search bar is laid out first; toggleSearch(true) never reloads by
            // itself, so the list is reloaded here only when a query was saved.
            searchBar.post(new Runnable()
            {
                @Override
                public void run()
                {
                    toggleSearch(true);

                    if (query != null && !query.isEmpty())
                    {
                        searchBar.setSearchText(query);
                        reloadNews();
                    }
                }
            });
        }
	}

    /**
     * Without forceCheck the check is skipped once RemoteConfig already has groups; with a network
     * it dismisses the warning and refreshes the config container, otherwise it shows the warning.
     */
    private void checkConnection(boolean forceCheck)
    {
        if (!forceCheck && RemoteConfig.hasGroups())
            return;

        if (NetworkUtil.isNetworkAvailable(getApplicationContext()))
        {
            dismissNoInternet();
            RemoteConfig.refreshContainer();
        }
        else
        {
            showNoInternet();
        }
    }

	/**
	 * Back is handled in this order: Play Services missing, welcome screen, browser history, open
	 * filter overlay, popping a fragment, and finally the default behaviour.
	 */
	private void handleBack(boolean skipBrowserHistory)
	{
		// вылетаем всё равно, если нет сервисов

		if (!checkPlayServices(false))
		{
			finish();
			return;
		}

		// если открыта стартовая – то особая обработка

		if (isWelcomeShown())
		{
			// The container is hidden before the default Back, and the toolbar and filter button
			// are hidden afterwards.
			findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);
			super.onBackPressed();

			toolbar.setVisibility(View.GONE);
			fabFilter.setVisibility(View.GONE);
		}
		else
		{
			// Unless told to skip it, Back inside the browser first goes back in its own history and
			// stops there.
			if (!skipBrowserHistory && goBackInBrowser())
				return;

			if (isFilterShown())
			{
				toggleFilter();
				return;
			}
		}

		// When no rule above consumed Back, a fragment is popped if the back stack has one; only
		// an empty stack reaches the default.
		if (popFragment())
			return;

		super.onBackPressed();
	}

	private void scrollTop(boolean animate)
	{
		// With animate the view jumps to the top first; smoothScrollTo then scrolls, and the app
		// bar is expanded without animation.
		if (animate)
			nestedScroll.scrollTo(0, 0);

		nestedScroll.smoothScrollTo(0, 0);
		appBar.setExpanded(true, false);
	}

	private void setFilterTag(boolean visible)
	{
		overlayView.setTag(visible);
	}

	/**
	 * visible is read before searchBar.toggle(), so it holds the state after the toggle; only
	 * closing the bar from the menu, where alreadyOn is false, hides the keyboard and reloads.
	 */
	private void toggleSearch(boolean alreadyOn)
	{
		final boolean visible = !searchBar.isShown();
		updateSearchIcon(visible);

		scrollTop(false);
		searchBar.toggle();

		if (!alreadyOn && !visible)
		{
			hideKeyboard();
			reloadNews();
		}
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored the menu.
	 */
	private void updateSearchIcon(boolean switchedOn)
	{
		if (optionsMenu != null)
		{
			final AnimatedVectorDrawableCompat icon = switchedOn ? closeIcon : searchIcon;
			final MenuItem item = optionsMenu.findItem(R.id.action_search);

			item.setIcon(icon);
			item.setTitle(getString(switchedOn ? R.string.menu_search_close : R.string.menu_search));

			icon.start();
		}
	}

	private void showLoading(boolean show)
	{
		// loadingBar is null after clearViews, so late calls from fragments are ignored.
		if (loadingBar == null)
            return;

		if (show)
		{
			nestedScroll.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		else
		{
			loadingBar.setVisibility(View.GONE);
			nestedScroll.setVisibility(View.VISIBLE);
		}
	}

	// проверка включения сервисов гугла

	private boolean checkPlayServices(boolean close)
	{
		GoogleApiAvailability gApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = gApiAvailability.isGooglePlayServicesAvailable(this);

		if (resultCode == ConnectionResult.SUCCESS)
			return true;

		if (close)
		{
			if (gApiAvailability.isUserResolvableError(resultCode))
			{
				if (firstRun)
					gApiAvailability.getErrorDialog(this, resultCode, 1001, new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							finish();
						}
					}).show();
			}
			else
			{
				Log.i("---- r3i ----", "this device is not supported - Google Play Services missing");
				Toast.makeText(this, getString(R.string.msg_play_services_unavailable), Toast.LENGTH_LONG).show();

				finish();
			}
		}

		return false;
	}

	/**
	 * If no interstitial is loaded yet, a load starts and nothing is shown; otherwise an ad shows
	 * when discard is set or nextInt(4) returns 1, one of four values 0 to 3, unless an ad was
	 * shown by the previous call.
	 */
	private boolean maybeShowAd(boolean discard)
    {
        boolean showAd = false;

        if (!adLoader.isLoaded())
        {
            adLoader.loadAd();
            return false;
        }

        if (!adShown)
        {
            Random r = new Random();
            showAd = discard || r.nextInt(4) == 1;

            if (showAd)
                adLoader.show();
        }

        adShown = showAd;
        return showAd;
    }

	// если сохранение ещё не загружено – переходим к настройкам,
	// иначе восстанавливаем временные новости

	private void restoreOrFetchData()
	{
		if (!SaveStore.isLoaded())
		{
			preferencesFragment.handleCommand(101, null);

			if (currentFragment != preferencesFragment)
				switchFragment(preferencesFragment);
		}
		else
		{
			NewsStore.loadTempNews(UserData.getTempNews());

			// The launching intent is handled only on first run, so a recreated activity does not
			// add the same notification news again.
			if (firstRun)
				handleIntent(getIntent());
		}
	}

	/**
	 * Reads the saved file off the main thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			SaveStore.loadSaved();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// An activity destroyed meanwhile (e.g. turned) has cleared its views; its successor's
			// own task restores.
			if (fragmentManager != null)
				restoreOrFetchData();
		}
	}

	/**
	 * Delegates to SaveStore, which writes only when the data changed, and logs whether a write
	 * happened.
	 */
	private void saveIfChanged()
	{
		boolean saved = SaveStore.saveIfChanged();
		Log.i("---- r3i ----", String.format("update save file - file %s saved", saved ? "was" : "wasn't"));
	}

	/**
	 * Notification channels exist from API 26 (Android O); on earlier versions nothing is done.
	 */
	private void createNotificationChannel()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		String channelID = getString(R.string.notification_channel_id);
		String channelName = getString(R.string.notification_channel_name);

		NotificationManager notificationManager = getSystemService(NotificationManager.class);

		NotificationChannel channel = new NotificationChannel(
			channelID, channelName, NotificationManager.IMPORTANCE_HIGH);

		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Walks every known tag and subscribes or unsubscribes its messaging topic from the user's
	 * notification list.
	 */
	private void subscribeTopics()
	{
		Log.i("---- r3i ----", "subscribing to topics");

		for (Tag tag : TagStore.getTags())
		{
            // The list holds the tags whose switch is off: a tag's topic is subscribed unless its
            // id is in the list.
            if (!UserData.getNotifications().contains(tag.getId()))
                FirebaseMessaging.getInstance().subscribeToTopic(tag.getTopic());
            else
                FirebaseMessaging.getInstance().unsubscribeFromTopic(tag.getTopic());
		}
	}

	/**
	 * Without a network it only shows the warning; with one it forces checkConnection, which
	 * refreshes the remote config.
	 */
	private void refreshNews()
	{
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext()))
			showNoInternet();
		else
			checkConnection(true);
	}

	/**
	 * Leaving the browser first restores the news layout with its toolbar title, then resets the
	 * current fragment and pops one back stack entry if any.
	 */
	private boolean popFragment()
    {
        if (currentFragment == browserFragment)
            onFragmentShown(newsFragment, true, NewsFragment.TITLE);

		if (currentFragment != null)
			currentFragment.reset();

		int count = fragmentManager.getBackStackEntryCount();

		if (count > 0)
		{
			fragmentManager.popBackStack();
			// After a pop, the news fragment is taken as current.
			currentFragment = newsFragment;

			return true;
		}

		return false;
	}

	private void popBackStack()
	{
		// POP_BACK_STACK_INCLUSIVE with a null name pops every entry.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

    private void reloadNews()
    {
        // Jumps to the top before the news fragment gets command 201 with the current search text.
        scrollTop(true);

        newsFragment.handleCommand(201, searchBar.getSearchText());
    }

	private boolean isWelcomeShown()
    {
        return (preferencesFragment != null && preferencesFragment.isWelcomeMode());
    }

	private boolean goBackInBrowser()
    {
        return (browserFragment != null && browserFragment.goBackIfPossible());
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

	/**
	 * Any earlier warning is dismissed first, so only one indefinite Snackbar is shown; its action
	 * retries through refreshNews.
	 */
	private void showNoInternet()
	{
        try
        {
            dismissNoInternet();
            noInternetSnackbar = Snackbar.make(rootView, R.string.msg_no_internet, Snackbar.LENGTH_INDEFINITE)
                                         .setAction(R.string.msg_no_internet_action, new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View view)
                                             {
                                                 refreshNews();
                                             }
                                         });

            AppUtils.styleSnackbar(noInternetSnackbar);
            noInternetSnackbar.show();
        }
        catch (Exception e)
        {
            Toast.makeText(this, R.string.msg_no_internet, Toast.LENGTH_LONG).show();
        }
	}

	private void dismissNoInternet()
	{
		if (noInternetSnackbar != null)
			noInternetSnackbar.dismiss();
	}

	/********************** callbacks **********************/

	// открытие ссылки во внешнем браузере

	@Override
	public void openOutside(String url)
	{
        // May show an interstitial before handing the link to an external app.
        maybeShowAd(false);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// коллбэк по действиям для панельки поиска

	@Override
	public void onSearch(String query, boolean reset)
	{
		hideKeyboard();

		// The keyboard is always hidden, but the list reloads only when reset is true.
		if (reset)
			reloadNews();
	}

	// сохранение данных после изменений во фрагменте

	@Override
	public void onDataChanged(Query query)
	{
		saveIfChanged();

		// Only preference changes can alter notification choices, so only they resubscribe topics.
		if (query == preferencesFragment)
		{
            subscribeTopics();
        }
	}

	// показ нового фрагмента в нужном состоянии

	@Override
	public void onFragmentShown(Query query, boolean useBar, String title)
	{
		// Called by a fragment once it is displayed; rebuilding the menu here lets
		// onCreateOptionsMenu choose items for the new fragment.
		currentFragment = query;

		invalidateOptionsMenu();

		if (currentFragment == newsFragment)
		{
			// News first restores its saved offset, then scrollTop(false) starts a smooth scroll
			// and expands the app bar; any other fragment jumps straight to the top.
			nestedScroll.scrollTo(0, scrollOffset);
			scrollTop(false);
		}
		else
			scrollTop(true);

		// настройка параметров поведения для AppBar'а и всех его детей

		AppBarLayout.LayoutParams tl = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
		AppBarLayout.LayoutParams al = (AppBarLayout.LayoutParams)adViewer.getLayoutParams();

		// In the browser the toolbar and ad stay fixed (no flags); elsewhere they scroll off and
		// come back on any scroll up.
		if (currentFragment == browserFragment)
		{
			tl.setScrollFlags(0);
			al.setScrollFlags(0);
		}
		else
		{
			tl.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
			al.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		}

		// настройка компоновки и видимости тулбара

		if (useBar)
		{
			toolbar.setVisibility(View.VISIBLE);
			actionBar.setTitle(title);
			// The Up arrow shows everywhere except on the news list and the welcome screen.
			actionBar.setDisplayHomeAsUpEnabled(currentFragment != newsFragment && !isWelcomeShown());
		}
		else
			toolbar.setVisibility(View.GONE);

		// видимость кнопки, крутилки и кнопки поиска

		fabFilter.setVisibility(currentFragment == newsFragment ? View.VISIBLE : View.GONE);
		// The spinner shows only on preferences while the remote config still has no groups.
		loadingBar.setVisibility(currentFragment == preferencesFragment && !RemoteConfig.hasGroups() ? View.VISIBLE : View.GONE);

		if (currentFragment != newsFragment && searchBar.isShown())
            searchBar.setSearchVisible(false);

		if (currentFragment != newsFragment)
			hideKeyboard();

		// включение/отключение рекламы

        if (adViewer != null)
            adViewer.setAdEnabled(currentFragment == newsFragment || currentFragment == browserFragment);
	}

    // показ межстраничной рекламы

    @Override
    public void showInterstitialAd(boolean discard)
    {
        maybeShowAd(discard);
    }

    // показ сообщения

	@Override
	public void showMessage(String message)
	{
		showSnackbar(message);
	}

	// показ/скрытие крутилки

	@Override
	public void setLoading(boolean loading)
	{
		showLoading(loading);
	}

	// запуск браузера

	@Override
	public void openUrl(String url)
	{
	    maybeShowAd(false);

		// URLs matching any entry of the outside-display list open in an external app; all others
		// load in the browser fragment via command 301 before it is shown.
		if (AppUtils.containsAny(url, DisplayRules.getDisplayOutsideApp()))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        else
        {
            browserFragment.handleCommand(301, Uri.parse(url));
            switchFragment(browserFragment);
        }
	}

	// загрузка прошла успешно – обновляем экран

	@Override
	public void onLoadSucceeded()
	{
		dismissNoInternet();
		// Hides the list behind the spinner; for news, reloadNews follows, and the welcome branch
		// turns the spinner off itself.
		showLoading(true);

		JSONArray filtered = NewsStore.filterTempNews(UserData.getTempNews());

		// Temporary news is saved only when filtering changed its string form.
		if (!filtered.toString().equals(UserData.getTempNews().toString()))
		{
			// новости для показа обновились – сохраняем
			UserData.setTempNews(filtered);
            saveIfChanged();
        }

		if (currentFragment == newsFragment)
			reloadNews();
		else if (currentFragment == preferencesFragment && isWelcomeShown())
		{
			preferencesFragment.handleCommand(102, null);
            showLoading(false);
        }

		// Topics are subscribed once, on the first run, and only once save data is loaded.
		if ((!topicsSubscribed) && firstRun && SaveStore.isLoaded())
		{
			subscribeTopics();
			topicsSubscribed = true;
        }
	}

    // загрузка не удалась – нет связи

    @Override
	public void onLoadFailed()
	{
		// Shows the warning and the spinner; the spinner stays until a later load succeeds.
		showNoInternet();
		showLoading(true);
	}

    // возврат к предыдущему фрагменту

	@Override
	public void onReady()
	{
		// A fragment reporting it is done returns to the previous one.
		popFragment();
	}

	/********************** events **********************/

	@Override
	public void onBackPressed()
    {
        handleBack(false);
    }

	@Override
	public void onClick(View v)
	{
		// разворачивание оверлея фильтров

		if (v.getId() == R.id.main_fab_filter)
		{
            toggleFilter();

		    // The banner is re-enabled only when this click closed the overlay.
		    maybeShowAd(false);
		    if (!isFilterShown() && adViewer != null)
                adViewer.enable();
		}
	}

	/********************** states **********************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A null bundle means a fresh start rather than a recreation.
		firstRun = (savedInstanceState == null);

		// вылетаем, если нет сервисов

		if (!checkPlayServices(true))
			return;

		initialize(savedInstanceState);
		setupViews(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is stored for updateSearchIcon; only news and the browser get items, and other
		// fragments get an empty menu.
		optionsMenu = menu;

		if (currentFragment == newsFragment)
		{
			getMenuInflater().inflate(R.menu.menu_main, menu);

			if (!firstRun && searchBar.isShown())
				updateSearchIcon(true);
		}
		else if (currentFragment == browserFragment)
		{
			getMenuInflater().inflate(R.menu.menu_browser, menu);
			final String url = browserFragment.getUrl();

			// The open-outside item is hidden for pages that match the in-app display list.
			if (AppUtils.containsAny(url, DisplayRules.getDisplayInApp()))
			    menu.findItem(R.id.action_open_url).setVisible(false);
		}

		return true;
	}

	@Override
	public void onDestroy()
	{
		// clearViews runs before super.onDestroy; an IllegalStateException from either step is
		// logged and not rethrown.
		try
		{
			clearViews();

            if (adViewer != null)
                adViewer.destroy();

			super.onDestroy();
		}
		catch (IllegalStateException e)
		{
			Log.e("---- r3i ----", "onDestroy error:");
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu selection may show an interstitial.
		maybeShowAd(false);


		final int id = item.getItemId();

		// Every item except search hides the keyboard, so search can keep it open.
		if (id != R.id.action_search)
            hideKeyboard();

        if (id == android.R.id.home)
        {
        	// Up skips the browser's own history and leaves the page at once.
        	handleBack(true);
        	return true;
        }

		switch (id)
		{
			case R.id.action_preferences:
				switchFragment(preferencesFragment);
				return true;

			case R.id.action_about:
				switchFragment(aboutFragment);
				return true;

			case R.id.action_search:
			    toggleSearch(false);
				return true;

			case R.id.action_refresh:
				item.setIcon(refreshIcon);
				refreshIcon.start();

				scrollTop(true);
				refreshNews();

				return true;

			case R.id.action_refresh_browser:
				item.setIcon(refreshIcon);
				refreshIcon.start();

				browserFragment.handleCommand(302, null);
				return true;

			case R.id.action_open_url:
				browserFragment.handleCommand(303, null);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Finishing here covers Play Services being removed while the app was open.
		if (!checkPlayServices(false))
			finish();

        if (adViewer != null)
            adViewer.pause();

		// From the first pause on, the activity counts as not first run.
		firstRun = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On first run onCreate has already checked Play Services, so the check is skipped here.
		if (!firstRun && !checkPlayServices(false))
			return;

        if (adViewer != null)
            adViewer.resume();

		if (adLoader != null)
			adLoader.loadAd();

		// проверка связи с сервером

        if (!firstRun)
            checkConnection(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// ничего не сохраняем, если нет сервисов

		if (!checkPlayServices(false))
			return;

		// The current fragment's tag is what setupViews matches against its four names after
		// recreation.
		outState.putString(currentFragmentKey, currentFragment.getFragmentTag());
		outState.putString(saveDataKey, SaveStore.getData());
		outState.putBoolean(filterShownKey, isFilterShown());

		if (searchBar.isShown())
			outState.putString(searchTextKey, searchBar.getSearchText());

		// Switch states are saved only when the overlay is open and changed, so restoreState can
		// apply them before reopening it.
		if (isFilterShown() && tagList.isDirty())
			outState.putIntegerArrayList(switchedOffKey, tagList.getSwitchedOffIdList());

		// Only a positive offset is stored; restoreState otherwise leaves scrollOffset at 0.
		if (scrollOffset > 0)
			outState.putInt(scrollPositionKey, scrollOffset);
	}
}
