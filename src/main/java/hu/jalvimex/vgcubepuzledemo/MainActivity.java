/*
 * Hosts the demo's drawer-driven main screen: choosing a drawer item replaces the container with a
 * PlaceholderFragment, whose section number passes through onAttach and onSectionAttached into the
 * shared static fragmentIndex. onCreateView and onStart then read fragmentIndex to build the game,
 * local score or world score page. Player settings live in UserData; onCreate loads them from
 * private preferences and onStop writes them back. The world score page keeps a downloaded
 * semicolon-separated list in the static cache all, turns it into table rows, and can draw the
 * starred lines into a PNG that is shared through a FileProvider URI. Local results come from
 * CubeScoreDS and can be uploaded with the stored password or the MD5 hash of a typed one.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.Constants;
import hu.jalvimex.android.data.CubeDbData;
import hu.jalvimex.android.data.CubeScoreDS;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.util.ListViewTableAdapter;
import hu.jalvimex.android.util.MD5;
import hu.jalvimex.android.util.NetworkHelper;
import hu.jalvimex.android.util.ViewHolder;
import hu.jalvimex.cubepuzledemo.HelpActivity;
import hu.jalvimex.cubepuzledemo.IntroduceActivity;
import hu.jalvimex.cubepuzledemo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity holding the navigation drawer and one content container; it also owns the preference
 * keys and the static fields that its nested static fragment reads and writes.
 */
public class MainActivity extends ActionBarActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Keys into the private preferences file PREF_NAME; onCreate and onStop must use the same key
	 * for a value, otherwise it comes back as its default on the next start.
	 */
	public static final String PREF_NAME = "CubePuzleApp";
	public static final String USER_ID = "UserId";
	public static final String USER_NAME = "UserName";
	public static final String RATING = "Rating";
	public static final String VIBRATE = "Vibrate";
	public static final String SIGNAL = "Signal";
	public static final String ROLLING = "Rolling";
	public static final String PUSH_PULL = "PushPull";
	public static final String REGISTRATION = "Registration";
	public static final String PASSWORD = "Password";
	/**
	 * Key of the flag recording whether the introduction was shown; read into wasIntro in onCreate
	 * and written back in onStop.
	 */
	public static final String INTRO = "Introduction8";
	public static final int INTRO_VERSION = 5;
	
	/**
	 * One-based section numbers: the drawer position plus one, passed to newInstance and matched
	 * in onSectionAttached, onCreateView and onStart.
	 */
	static final int GAME=1;
	static final int SCORE=2;
	static final int ALL=3;
	
	private static final String LEVEL_NAME ="Level";
	private static final String MODE_NAME ="Mode";
	private static final String WIFI_ONLY ="WifiOnly";
	public static final String WORLD_SCORE_LIST ="WorldScoreList";

	/**
	 * The spinners stay null until the game section has started once, which is why onResume checks
	 * them before use.
	 */
	static Spinner levelSpinner=null;
	static Spinner modeSpinner=null;
	/**
	 * Section being shown; set in onSectionAttached before the fragment's view is created, then
	 * used to choose its layout and setup.
	 */
	private static int fragmentIndex=1;
	static View rootView=null;
	static boolean demoWarning=true;
	static Context context = null;
	/**
	 * Raw server lines whose position field starts with '*'; filled by downloadWorldScore and
	 * drawn by shareScoreList.
	 */
	static ArrayList<String> shareableScoreLines = null;
	/**
	 * Cached world score response; null means the next world score visit downloads again. It is
	 * saved across recreation and cleared whenever the game or local score section starts.
	 */
	static String all = null;
	/**
	 * Hashed password used for the world score download; reset each time the world score section
	 * starts.
	 */
	static String password = null; 
	/**
	 * Set in onCreate for unregistered users once the stored registration time has passed; cleared
	 * after the registration prompt has been shown.
	 */
	static boolean mustRegistration = false;
	static boolean wasIntro = false;
	/**
	 * Set when the game section launches the introduction; the fragment's onActivityResult handles
	 * the introduction's result only while this is false.
	 */
	static boolean voltRegisztracio = false;

    /**
     * Opened in onCreate and reused by onStop, so onStop depends on onCreate having run.
     */
    SharedPreferences settings=null;
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;


	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the cached world score response so the world score page can rebuild its table
		// without downloading again.
		if (savedInstanceState != null && savedInstanceState.getString(WORLD_SCORE_LIST) != null) {
			MainActivity.all = savedInstanceState.getString(WORLD_SCORE_LIST);
		}
		// If the package lookup fails the version stays 0; it only decides the default of the
		// rating flag below.
		int version = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// First-start defaults: level and mode 0, user id 0 (unregistered), signal and vibration
		// on, push-pull scale 34, rolling scale 50.
		UserData.setLevel(settings.getInt(LEVEL_NAME, 0));
		UserData.setMode(settings.getInt(MODE_NAME, 0));
		UserData.setUserid(settings.getInt(USER_ID, 0));
		UserData.setWifiOnly(settings.getBoolean(WIFI_ONLY, false));
		UserData.setPassword(settings.getString(PASSWORD, null));
		UserData.setSignal(settings.getBoolean(SIGNAL, true));
		UserData.setVibrate(settings.getBoolean(VIBRATE, true));
		UserData.setPushPullScale(settings.getInt(PUSH_PULL, 34));
		UserData.setRollingScale(settings.getInt(ROLLING, 50));
		UserData.setName(settings.getString(USER_NAME, ""));
		// Without a stored value, installs with versionCode 3 or lower start with rating set,
		// which hides the rating menu item in onPrepareOptionsMenu.
		UserData.setRating(settings.getBoolean(RATING, version <= 3));
		wasIntro = settings.getBoolean(INTRO, false);

		// Registration time is tracked only for users whose id is 0 or less.
		if (UserData.getUserid() <= 0) {
			UserData.setRegistration(settings.getLong(REGISTRATION, 0));
			Long today = (new Date()).getTime();
			// With no stored registration time the value is 0, so the difference is the whole
			// current epoch time and the prompt is due. After the user declines, the stored time
			// lies a day ahead, the difference is negative, and the prompt stays off until that
			// time has passed.
			mustRegistration = (today - UserData.getRegistration()) / 24 * 60 * 60 * 1000 > 0; 
		}

		setContentView(R.layout.main);
		context = getApplicationContext();
		// The drawer fragment is declared in the main layout, so it can only be looked up after
		// setContentView.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Only the cached response is saved; when it is null, onCreate finds nothing to restore.
	    outState.putString(WORLD_SCORE_LIST, all);
   }

	@Override
	protected void onStop() {
		super.onStop();
		// The level is always saved as 0, so the demo reopens on the first level, the only one the
		// level spinner accepts.
		UserData.setLevel(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LEVEL_NAME, UserData.getLevel());
		editor.putInt(MODE_NAME, UserData.getMode());
		editor.putInt(USER_ID, UserData.getUserid());
		editor.putBoolean(WIFI_ONLY, UserData.isWifiOnly());
		editor.putString(PASSWORD, UserData.getPassword());
		editor.putBoolean(SIGNAL, UserData.isSignal());
		editor.putBoolean(VIBRATE, UserData.isVibrate());
		editor.putInt(PUSH_PULL, UserData.getPushPullScale());
		editor.putInt(ROLLING, UserData.getRollingScale());
		editor.putString(USER_NAME, UserData.getName());
		editor.putBoolean(RATING, UserData.isRating());
		editor.putBoolean(INTRO, wasIntro);

		// Saved only while unregistered, matching the condition under which onCreate reads it.
		if (UserData.getUserid() <= 0) {
			editor.putLong(REGISTRATION, UserData.getRegistration());
		}
		// commit writes synchronously, so the values are on disk before the activity can be
		// killed.
		editor.commit();
		// Drops the static reference to the fragment's root view once the activity stops.
		rootView=null;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Drawer positions are zero-based while sections start at GAME = 1; for example, position
		// 2 opens ALL.
		fragmentManager.beginTransaction()
		.replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Called from PlaceholderFragment.onAttach before the fragment builds its view, so the
	 * fragmentIndex set here decides which layout onCreateView inflates. Numbers other than 1 to 3
	 * leave both the title and the index unchanged.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case GAME:
			mTitle = getString(R.string.title_section1);
			fragmentIndex = GAME;
			break;
		case SCORE:
			fragmentIndex = SCORE;
			mTitle = getString(R.string.title_section2);
			break;
		case ALL:
			mTitle = getString(R.string.title_section3);
			fragmentIndex = ALL;
			break;
		}
	}

	/**
	 * Called from onCreateOptionsMenu, so the title set in onSectionAttached appears whenever the
	 * drawer is closed.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The rating item is visible only while the user has not rated; the null check covers a
		// menu that lacks the item, as when the drawer is open and the main menu is not inflated.
		MenuItem myMenuItem = menu.findItem(R.id.action_rating);
		if (myMenuItem != null) {
			myMenuItem.setVisible(!UserData.isRating());
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_settings) {
			Intent setupApp = new Intent(this, AppSetup.class);
			startActivityForResult(setupApp, 0);
			return true;
		} else
			if(id == R.id.action_rating) {
				try { 
					// The rating flag is set before the store opens, so the item is hidden from
					// then on. If no app can handle the market link, the flag is reset and an
					// error toast is shown.
					NetworkHelper na = new NetworkHelper(this);
					if (na.checkNetworkState() != NetworkHelper.NO_NETWORK) {
						Uri uri = Uri.parse("market://details?id=" + getPackageName());
						Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
						UserData.setRating(true);
						startActivity(myAppLinkToMarket);
					}
				} catch(ActivityNotFoundException e) {
					UserData.setRating(false);
					Toast toast=Toast.makeText(this, context.getResources().getText(R.string.rating_error),
	                        Toast.LENGTH_SHORT);
					toast.show();
				}
		} else
			if(id == R.id.action_buy) {
				try { 
					// Opens the store page of the full game; a device without a handler for market
					// links gets the same error toast as for rating.
					Uri uri = Uri.parse("market://details?id=hu.jalvimex.cubepuzle");
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(myAppLinkToMarket);
				} catch(ActivityNotFoundException e) {
					Toast toast=Toast.makeText(this, context.getResources().getText(R.string.rating_error),
	                        Toast.LENGTH_SHORT);
					toast.show();
				}
				return true;
		} else
			if(id == R.id.action_buy) {
				try { 
					Uri uri = Uri.parse("market://details?id=hu.jalvimex.cubepuzle");
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(myAppLinkToMarket);
				} catch(ActivityNotFoundException e) {
					Toast toast=Toast.makeText(this, context.getResources().getText(R.string.rating_error),
	                        Toast.LENGTH_SHORT);
					toast.show();
				}
				return true;
		} else
			if(id == R.id.action_help) {
				// Help is started for a result with request code 0, like the settings screen.
				Intent helpActivity = new Intent(this, HelpActivity.class);
				startActivityForResult(helpActivity, 0);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the arguments bundle, so it survives fragment
			// recreation; onAttach reads it back.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Public no-argument constructor needed for the framework to recreate the fragment; all
		 * data goes through the newInstance arguments.
		 */
		public PlaceholderFragment() {
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// rootView is a shared static field; removing every child of its parent detaches the
			// old page from the container before the next one is built.
			if (rootView != null) {
			    ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
			    if (parentViewGroup != null) {
			        parentViewGroup.removeAllViews();
			    }
			}
			rootView = null;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Restores the cached world score response from the fragment's saved state when one is
			// present.
			if (savedInstanceState != null && savedInstanceState.getStringArrayList(WORLD_SCORE_LIST) != null) {
				MainActivity.all = savedInstanceState.getString(WORLD_SCORE_LIST);
			}
			// fragmentIndex was set during onAttach, so it selects this fragment's layout. The
			// world score page uses a separate layout for unregistered users.
			switch (fragmentIndex) {
			case GAME:
				rootView = inflater.inflate(R.layout.fragment_main, container, false);
				break;
			case SCORE:
				rootView = inflater.inflate(R.layout.fragment_score, container, false);
				break;
			case ALL:
				if (UserData.getUserid() > 0) {
					rootView = inflater.inflate(R.layout.fragment_world_score, container, false);					
				} else {
					rootView = inflater.inflate(R.layout.fragment_ws_widthout_registration, container, false);
				}
				break;
			default:
				rootView = null;
			}
			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Level and mode names are loaded once into Constants and then indexed by number
			// everywhere, e.g. levels[0] labels level 0 in the score tables and the shared image.
			if (Constants.levels == null) {
				Constants.levels = getResources().getStringArray(R.array.level_items);
				Constants.modes  = getResources().getStringArray(R.array.mode_items);			
			}
			switch (fragmentIndex) {
			case GAME:
			// in case of the game
				// spinners with level selector 
				MainActivity.all = null;
				levelSpinner = (Spinner) getView().findViewById(R.id.levelView);
				ArrayAdapter<String> levels = new ArrayAdapter<String>(getView().getContext(), R.layout.listitem, Constants.levels);
				levels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				levelSpinner.setAdapter(levels);
				// The level is forced to 0 before it is selected, since the demo lets only the
				// first level be played.
				UserData.setLevel(0);
				levelSpinner.setSelection(UserData.getLevel());
				levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> list, View view, int position,
							long id) {
						// Any other position is reverted to 0 with a demo notice; the
						// setSelection(0) call fires this listener again with position 0, which
						// just stores 0.
						UserData.setLevel(position);
						if (position != 0) {
							// only the first level can be played in the demo
							UserData.setLevel(0);
							Spinner spin = (Spinner)list;
							spin.setSelection(0);
							Ch.demoMode(getView().getContext(), getResources().getString(R.string.demo_mode));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						UserData.setLevel(0);
					}
				});
				modeSpinner = (Spinner) getView().findViewById(R.id.modeView);
				ArrayAdapter<String> modes = new ArrayAdapter<String>(getView().getContext(), R.layout.listitem, Constants.modes);
				modes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modeSpinner.setAdapter(modes);
				modeSpinner.setSelection(UserData.getMode());
				modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapter, View view,
							int pos, long id) {
						UserData.setMode(pos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						UserData.setMode(0);							
					}
				});
				TextView startButton=(TextView) getView().findViewById(R.id.startButton);
				startButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					// start CubePuzle game with the selected mode and level
						UserData.setTime(0);
						UserData.setSolved(false);
						UserData.setInGame(false);
						UserData.setPractis(false);
						UserData.setPracticeMix(false);
						Intent cubePuzleActivity = new Intent(v.getContext(), CubePuzle.class);
						startActivityForResult(cubePuzleActivity, Constants.INTENT_CUBE);
					}
				});
				// On the first start the introduction is launched with request code 15 and marked
				// as seen. Otherwise, an unregistered user whose registration time has passed is
				// asked once to register.
				if (!wasIntro) {
					voltRegisztracio = true;
					Intent intro = new Intent(getView().getContext(), IntroduceActivity.class);
					startActivityForResult(intro, 15);
					wasIntro = true;
				} else if (UserData.getUserid() <= 0 && mustRegistration) {
						if (Ch.yesNoMessage(getView().getContext(),
								R.string.registration, R.string.registration_warning)) {
							Intent registrationActivity = new Intent(getView().getContext(), RegistrationActivity.class);
							startActivityForResult(registrationActivity, 20);
						} else {
							// Declining postpones the prompt by one day: 24 * 60 * 60 * 1000 =
							// 86,400,000 ms after now, persisted by onStop while the user is
							// unregistered.
							UserData.setRegistration((new Date()).getTime() + 24 * 60 * 60 * 1000);
						}
						mustRegistration = false;
				}

				AdView mAdView0 = (AdView) getView().findViewById(R.id.adView_game);
				AdRequest adRequest0 = new AdRequest.Builder().build();
				mAdView0.loadAd(adRequest0);
				break;
			case SCORE:
				// Clears the world score cache here too, so returning to the world score page
				// downloads again.
				all = null;
				ListView scoreTableView = (ListView) getView().findViewById(R.id.scoreListview);
				// The data source is closed in the finally block even if building the table
				// throws.
				CubeScoreDS cubeScoreDS = null;
				try {
					cubeScoreDS = new CubeScoreDS(getView().getContext());
					cubeScoreDS.open();
					ArrayList <HashMap> scoreList= cubeScoreDS.getScoresTable();
					// The four view ids and row keys are matched by position; the flags array is
					// left all false here, unlike the world score table.
					ViewHolder viewHolder = new ViewHolder(R.layout.list_item_in_table, 
							new int[]{R.id.tableLevel, R.id.tableMode, R.id.tableTime, R.id.tableStep},
							new String[]{Constants.LEVEL_COULUMN, Constants.MODE_COULUMN, Constants.TIME_COULUMN, Constants.STEP_COULUMN},
							new boolean[4]);
					ListViewTableAdapter listViewTableAdapter=new ListViewTableAdapter(getView(), scoreList, viewHolder);
					scoreTableView.setAdapter(listViewTableAdapter);
					// Upload controls: unregistered users see none. When UserData.isHasUpload() is
					// true, the password fields are hidden only if a password is stored. In every
					// other case all three controls are hidden.
					if (UserData.getUserid() <= 0) {
						getView().findViewById(R.id.uploadPasswordText2).setVisibility(View.GONE);
						getView().findViewById(R.id.uploadPassword2).setVisibility(View.GONE);
						getView().findViewById(R.id.btnUpload2).setVisibility(View.GONE);
					} else if (UserData.isHasUpload()) {
						if (UserData.getPassword() != null) {
						getView().findViewById(R.id.uploadPasswordText2).setVisibility(View.GONE);
						getView().findViewById(R.id.uploadPassword2).setVisibility(View.GONE);						
						}
						Button btnUpload = (Button) getView().findViewById(R.id.btnUpload2);
						btnUpload.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(final View v) {
								upload();
								// The button is hidden after one attempt, whatever the upload
								// reported.
								getView().findViewById(R.id.btnUpload2).setVisibility(View.GONE);
							}
						});
					} else {
						getView().findViewById(R.id.uploadPasswordText2).setVisibility(View.GONE);
						getView().findViewById(R.id.uploadPassword2).setVisibility(View.GONE);
						getView().findViewById(R.id.btnUpload2).setVisibility(View.GONE);
					}
				} finally {
					if (cubeScoreDS != null) {
						cubeScoreDS.close();
					}
				}

				AdView mAdView = (AdView) getView().findViewById(R.id.score_fragment);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				break;
			case ALL:
				// Clears the previous share URI and password, so each visit starts without them.
				UserData.setUriToShare(null);
				password = null; 
				// Unregistered users get a layout without these controls, so nothing else is set
				// up for them.
				if (UserData.getUserid() > 0) {
					if (UserData.getPassword() == null) {
						Button okPasswordBtn2 = (Button) getView().findViewById(R.id.okPasswordBtn2);
						okPasswordBtn2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(final View v) {
								EditText etPassword = (EditText) getView().findViewById(R.id.uploadPassword3);
								// The typed password is MD5-hashed into the static field that
								// downloadWorldScore reads. If hashing throws, the fields stay
								// visible and nothing is downloaded.
								password = etPassword.getText().toString();
								if (password != null && !password.isEmpty()) {
									try {
									    password = MD5.MD5(password);
										downloadWorldScore();
										getView().findViewById(R.id.uploadPasswordText3).setVisibility(View.GONE);
										getView().findViewById(R.id.uploadPassword3).setVisibility(View.GONE);
										getView().findViewById(R.id.okPasswordBtn2).setVisibility(View.GONE);
									} catch(NoSuchAlgorithmException ex) {
					    				ex.printStackTrace();
					    			} catch(UnsupportedEncodingException ex) {
					    				ex.printStackTrace();
					    			}
								} else {
									Ch.showError(R.string.error_fill_fields, R.string.password, getView().getContext());							    	    
					    	    	etPassword.requestFocus();
								}
							}
						});
					} else {
						// A stored password is used as it is, without typing, and the download
						// starts right away.
						password = UserData.getPassword();
						getView().findViewById(R.id.uploadPasswordText3).setVisibility(View.GONE);
						getView().findViewById(R.id.uploadPassword3).setVisibility(View.GONE);
						getView().findViewById(R.id.okPasswordBtn2).setVisibility(View.GONE);
						downloadWorldScore();
					}
					AdView mAdView5 = (AdView) getView().findViewById(R.id.adView_worldscore);
					AdRequest adRequest5 = new AdRequest.Builder().build();
					mAdView5.loadAd(adRequest5);
				}
				break;
			}
		}

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Acts only on the introduction's request code and only while voltRegisztracio is
			// false. It repeats the registration prompt logic of onStart, including the one-day
			// postponement on refusal.
			if (!voltRegisztracio && requestCode == 15) {
				if (UserData.getUserid() <= 0 && mustRegistration) {
					if (Ch.yesNoMessage(getView().getContext(),
							R.string.registration, R.string.registration_warning)) {
						Intent registrationActivity = new Intent(getView().getContext(), RegistrationActivity.class);
						startActivityForResult(registrationActivity, 20);
					} else {
						UserData.setRegistration((new Date()).getTime() + 24 * 60 * 60 * 1000);
					}
					mustRegistration = false;
					
				}
			}
	        super.onActivityResult(requestCode, resultCode, data);
	    }

		/**
		 * Builds the world score table from the cached response, downloading it first when the
		 * cache is empty. Each line after the leading Ok has the form
		 * level;mode;field2;field3;position. For mode 0, field 2 is the time and field 3 the step
		 * count; other modes swap the two. Returns without a table if network setup fails.
		 */
		public void downloadWorldScore() {
			ImageButton shareButton = (ImageButton) getView().findViewById(R.id.world_score_share);
			shareButton.setImageResource(android.R.drawable.ic_menu_share);
			ArrayList <HashMap>scoreList= new ArrayList<HashMap>();
			shareableScoreLines = new ArrayList<String>();
			if (all == null) {
				Context context = getView().getContext();
				NetworkHelper networkHelper = new NetworkHelper(context);
				if (!networkHelper.setupNetwork()) {
					return;
				}
				all = networkHelper.downloadAll(password);
				// Replies starting with 'msg:' are shown as they are and not cached, so the next
				// call tries again.
				if (all.startsWith("msg:")) {
					Toast toast = Toast.makeText(getView().getContext(), all, Toast.LENGTH_LONG);
					toast.show();
					all = null;
					return;
				}
			}
			if (all.startsWith("Ok")) {
				Integer level = null;
				Integer mode = null;
				String[] scoreLines = all.split("\\r\\n");
				String levelmode = null;
				int i, pos;
				boolean positionFlag = false;
				// Example: Ok, then 0;0;5000;40;1 and 0;0;6000;45;*5. The first line opens the
				// group, labelled levels[0]/modes[0]. The second gets a blank row before it
				// (position above 3) and is added to shareableScoreLines.
				for (i=1; i < scoreLines.length; i++) {  // [0] = "Ok"
					String[] scoreValues = scoreLines[i].split(";");
					// The leading '*' is removed only to get the numeric position; the position
					// column still shows it.
					pos = Integer.valueOf(scoreValues[4].startsWith("*") ? scoreValues[4].substring(1) : scoreValues[4]);
					if (scoreValues[4].startsWith("*")) {
						shareableScoreLines.add(scoreLines[i]);
					}
					// A new level/mode pair starts a group, with a blank separator row before
					// every group but the first, and resets positionFlag. Only a group's first row
					// carries the label, because levelmode becomes a space after each row.
					if(level == null || (level != Integer.valueOf(scoreValues[0])) || 
					   mode  == null || (mode  != Integer.valueOf(scoreValues[1]))) {
						if (level != null) {
							HashMap<String, String> emptyRow = new HashMap<String, String>();
							emptyRow.put(Constants.LEVEL_COULUMN, " ");
							emptyRow.put(Constants.POSITION, " ");
							emptyRow.put(Constants.TIME_COULUMN, " ");
							emptyRow.put(Constants.STEP_COULUMN, " ");
							scoreList.add(emptyRow);
							positionFlag = false;
						}
						level = Integer.valueOf(scoreValues[0]);
						mode  = Integer.valueOf(scoreValues[1]);
						levelmode = Constants.levels[level] + "/" + Constants.modes[mode];
					}
					// Once positions pass 3, a single blank row separates the top three from the
					// rest of the group; positions 1, 2, 3, 7 give three rows, a blank row, then
					// 7.
					if (pos > 3 && !positionFlag) {
						HashMap<String, String> emptyRow = new HashMap<String, String>();
						emptyRow.put(Constants.LEVEL_COULUMN, " ");
						emptyRow.put(Constants.POSITION, " ");
						emptyRow.put(Constants.TIME_COULUMN, " ");
						emptyRow.put(Constants.STEP_COULUMN, " ");
						scoreList.add(emptyRow);
						positionFlag = true;
					}
					HashMap<String, String> scoreRow = new HashMap<String, String>();
					scoreRow.put(Constants.LEVEL_COULUMN, levelmode);
					scoreRow.put(Constants.POSITION, scoreValues[4]);
					// A '*' on the time field is moved in front of the formatted time; the step
					// column copies the other field unchanged.
					scoreRow.put(Constants.TIME_COULUMN, ((scoreValues[mode == 0 ? 2 : 3].startsWith("*")) ? "*" : "")
							+ Ch.formatTime(Long.valueOf(scoreValues[mode == 0 ? 2 : 3].startsWith("*") ?
									scoreValues[mode == 0 ? 2 : 3].substring(1) :
										scoreValues[mode == 0 ? 2 : 3]))); 
					scoreRow.put(Constants.STEP_COULUMN, scoreValues[mode == 0 ? 3 : 2]);
					scoreList.add(scoreRow);
					levelmode = " ";
				}						
			}  else if (all.equals("-2")){
					Toast.makeText(getView().getContext(), R.string.invalidPassword, Toast.LENGTH_LONG).show();
			}  else {
				Toast.makeText(getView().getContext(), all, Toast.LENGTH_LONG).show();
				all = null;
				return;
			}	    				
			ListView scoreTableViewAll = (ListView) getView().findViewById(R.id.scoreList3);
			int[] listItems = {R.id.worldtableLevelMode, R.id.worldtableposition, R.id.worldtableTime, R.id.worldtableStep};
			String[] hashKeys = {Constants.LEVEL_COULUMN, Constants.POSITION, Constants.TIME_COULUMN, Constants.STEP_COULUMN};
			boolean[] bold_rows = new boolean[4];
			bold_rows[1] = true;
			bold_rows[2] = true;
			bold_rows[3] = true;
			ViewHolder viewHolder = new ViewHolder(R.layout.list_world_item_in_table, listItems, hashKeys, bold_rows);
			View fragmntView =  getView();
			ListViewTableAdapter listViewTableAdapter = new ListViewTableAdapter(fragmntView, scoreList, viewHolder);
			scoreTableViewAll.setAdapter(listViewTableAdapter);

			// With no rows the share button is hidden; otherwise it shares shareableScoreLines,
			// which can be empty even when rows exist.
			if (scoreList == null || scoreList.size() == 0) {
				shareButton.setVisibility(View.GONE);
			} else {
				shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareScoreList();
					}
				});
			}
		}

		/**
		 * Draws the header image, the player's name and one line per starred score onto a white
		 * bitmap with a centred watermark. It saves the result as worldlist.png in app-private
		 * files and offers it through a share chooser.
		 */
		public void shareScoreList() {
			int x, y;
			int displayWidth = getResources().getDisplayMetrics().widthPixels;
			int displayHeight = getResources().getDisplayMetrics().heightPixels;
			// Text size is scaled against a 16:9 screen. A 1920x1080 display gives factor 1 and
			// text size 16; a 2400x1080 display (ratio about 2.22) gives factor 0.8 and size 12.8.
			float aspectRatio = (displayWidth < displayHeight) ? ((float) displayHeight / (float) displayWidth) :
				((float) displayWidth / (float) displayHeight);
			float aspectRatioMax = 16f / 9f;
			float factor = aspectRatioMax / aspectRatio;
			Bitmap temp = null;

			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			try {
				Bitmap iconBitmap = BitmapFactory.decodeResource(getView().getResources(), R.raw.worldscore);
				Bitmap cubeBitmapLight = BitmapFactory.decodeResource(getView().getResources(), R.raw.cubewater);
				Rect rectSRC = new Rect(0, 0, cubeBitmapLight.getWidth() - 1, cubeBitmapLight.getHeight() - 1);

				Paint myPaint = new Paint();
				Rect bounds = new Rect();
				myPaint.setColor(0xff000000);
				myPaint.setStyle(Paint.Style.FILL);
				myPaint.setAntiAlias(true);
				myPaint.setTextSize(16 * factor);
				myPaint.getTextBounds("W", 0, 1, bounds);
				// Line height is measured on 'W'. The image gets two line heights for each score
				// line plus one extra pair; for example, 3 lines of height 20 add 160 pixels below
				// the header.
				int lineHeight = bounds.bottom - bounds.top + 1;
				temp = Bitmap.createBitmap(iconBitmap.getWidth(),
						iconBitmap.getHeight() + lineHeight * 2 * (shareableScoreLines.size() + 1), conf); 

				Canvas canvas = new Canvas(temp);
				temp.eraseColor(0xffffffff);

				// shrink the watermark if it is higher than the image
				if (cubeBitmapLight.getHeight() > temp.getHeight()) {
					// Width and height are scaled by the same ratio, so the watermark keeps its
					// proportions.
					float sizefactor = (float)temp.getHeight() / (float)cubeBitmapLight.getHeight();
					rectSRC.right = (new Float(rectSRC.right * sizefactor)).intValue();
					rectSRC.bottom = (new Float(rectSRC.bottom * sizefactor)).intValue();					
				}
				// Centres the watermark: a 500-pixel-wide image and a 299-pixel-wide watermark
				// give x = 100; adding the offset turns right and bottom into absolute
				// coordinates.
				x = (temp.getWidth() - rectSRC.right) / 2;
				y = (temp.getHeight() - rectSRC.bottom) / 2;
				rectSRC.left = x;
				rectSRC.right += x;
				rectSRC.top = y;
				rectSRC.bottom += y;
				canvas.drawBitmap(cubeBitmapLight, new Rect(0, 0, cubeBitmapLight.getWidth() - 1, cubeBitmapLight.getHeight() - 1), rectSRC, null);
				// The header is drawn after the watermark, so it covers the watermark wherever
				// they overlap.
				canvas.drawBitmap(iconBitmap, 0, 0, null);
				myPaint.setColor(0xff000000);
				myPaint.setStyle(Paint.Style.FILL);
				myPaint.setAntiAlias(true);
				myPaint.setTextSize(16 * factor);
				x = temp.getWidth() / 2;
				// Text starts below the header, and each line moves down by its own text height
				// plus 4 * factor. drawText treats lineY as the baseline, and tx centres each line
				// horizontally.
				float lineY = iconBitmap.getHeight();
				for (int i=0; i< shareableScoreLines.size(); i++) {
					// The player's name is drawn once, above the first score line.
					if (i == 0) {
						myPaint.getTextBounds(UserData.getName(), 0, UserData.getName().length(), bounds);
						float tx = x - ((float)bounds.width()) / 2.0f;
						canvas.drawColor(0x00000000);
						lineY += bounds.height() + 4 * factor;
						canvas.drawText(UserData.getName(), tx, lineY, myPaint);
					}
					String[] scoreValues = shareableScoreLines.get(i).split(";");
					// substring(1) drops the first character of the position, time and step
					// fields; as in downloadWorldScore, time and steps swap places for modes other
					// than 0.
					int mode = Integer.valueOf(scoreValues[1]);
					String out = String.format("%s. %s/%s: %s - %s", scoreValues[4].substring(1),
							Constants.levels[Integer.valueOf(scoreValues[0])],
							Constants.modes[mode],
							Ch.formatTime(Long.valueOf(mode == 0 ? scoreValues[2].substring(1) : scoreValues[3].substring(1))),  
							mode == 0 ? scoreValues[3].substring(1) : scoreValues[2].substring(1));
					myPaint.getTextBounds(out, 0, out.length(), bounds);
					float tx = x - ((float)bounds.width()) / 2.0f;
					canvas.drawColor(0x00000000);
					lineY += bounds.height() + 4 * factor;
					canvas.drawText(out, tx, lineY, myPaint);
				}
			} catch (Exception e) {
				// Any failure while drawing ends the share, with only a logged stack trace.
				e.printStackTrace();
				return;
			}

			context.getCacheDir().getAbsolutePath();
			File worldPngFile = null;
			try {
				// Written with MODE_PRIVATE into the app's files directory. The FileProvider
				// authority is the package name plus '.fileprovider', and the file must lie in a
				// path that this provider exposes.
				FileOutputStream out = context.openFileOutput("worldlist.png", MODE_PRIVATE);
				worldPngFile = context.getFileStreamPath("worldlist.png");
				temp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			UserData.setUriToShare(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", worldPngFile));
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			// The read-permission flag lets the receiving app open the content URI without access
			// to the app's files.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_STREAM, UserData.getUriToShare());

			
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_text)));

		}

		/**
		 * Sends each uploadable local result with the stored password, or with the MD5 hash of the
		 * typed one, and reports the outcome in toasts. Successful Ok replies are gathered into
		 * one toast with one line per level and mode.
		 */
		public void upload() {
			try {
				String password;
				if (UserData.getPassword() == null) {
					EditText etPassword = (EditText) getView().findViewById(R.id.uploadPassword2);
					password = etPassword.getText().toString();
					// Even on this early return, the outer finally block hides the password
					// fields.
					if (password == null || password.isEmpty()) {
						Ch.showError(R.string.error_fill_fields, R.string.old_password, getView().getContext());							    	    
						etPassword.requestFocus();
						return;
					} else {
			    			try {
								password = MD5.MD5(password);
			    		    } catch(NoSuchAlgorithmException ex) {
			    		    	ex.printStackTrace();
								} catch(UnsupportedEncodingException ex) {
			    		    	ex.printStackTrace();
			    		    }
				    	}
				} else {
					password = UserData.getPassword();
				}
				Context context = getView().getContext();
				NetworkHelper networkHelper = new NetworkHelper(context);
				// Network setup failure ends the upload before the score data source is opened.
				if (!networkHelper.setupNetwork()) {
					return;
				}
				CubeScoreDS cubeScoreDS = null;
				try {
						cubeScoreDS = new CubeScoreDS(getView().getContext());
					cubeScoreDS.open();
					ArrayList<CubeDbData> levels = cubeScoreDS.getUploadable();
					StringBuilder results = new StringBuilder();
					for (CubeDbData data: levels) {
						String result = networkHelper.upload(data, cubeScoreDS, password, getView().getContext());
						if (result.startsWith("Ok")) {
							if (results.length() != 0) {
								results.append("\r\n");
							}
							results.append(String.format("%s, %s: %s", Constants.levels[data.getLevel()],
									Constants.modes[data.getMode()], result));
						} else if (result.startsWith("msg:")) {
							Toast toast = Toast.makeText(getView().getContext(), result, Toast.LENGTH_LONG);
							toast.show();
							break;
						} else {
							Toast toast = Toast.makeText(getView().getContext(), result, Toast.LENGTH_LONG);
							toast.show();
							break;
						}
					}
					if (results.length() > 0) {
						Toast toast = Toast.makeText(getView().getContext(), results.toString(), Toast.LENGTH_LONG);
						toast.show();
					}
				} finally {
					if (cubeScoreDS != null) {
						cubeScoreDS.close();
					}
				}
			} finally {
				// Runs whether the upload succeeded, stopped early or threw, so the password
				// fields are always hidden afterwards.
				getView().findViewById(R.id.uploadPasswordText2).setVisibility(View.GONE);
				getView().findViewById(R.id.uploadPassword2).setVisibility(View.GONE);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Re-syncs the spinners with UserData after returning from another screen; they stay
			// null until the game section has started.
			if (levelSpinner != null) {
				levelSpinner.setSelection(UserData.getLevel());
			}
			if (modeSpinner != null) {
				modeSpinner.setSelection(UserData.getMode());
			}
		}


		@Override
		public void onAttach(Activity activity) {
			// Runs before onCreateView, so the activity's fragmentIndex matches this fragment's
			// section when its view is built.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}



}
