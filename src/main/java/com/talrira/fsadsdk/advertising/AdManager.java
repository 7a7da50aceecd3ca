/*
 * Hosts rotating banner ads in a RelativeLayout and coordinates interstitials, video providers,
 * analytics, install rewards, cross promotion and rating prompts for one Activity. Callers chain
 * the with... setters, call manage() once to sort providers by a stored priority list and start a
 * background fetch of fresh priorities and settings, then drive the manager through onResume,
 * onPause and onDestroy. Banner rotation uses a single worker thread that waits out pauses and a
 * per-provider refresh limit, then posts to a Handler so the chosen provider is created on that
 * Handler's thread. Counters, fetched priorities and rating state persist in one SharedPreferences
 * file, so a fetched priority list is only applied by the next manage().
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.Comparators.AdProviderComparator;
import com.talrira.fsadsdk.advertising.Comparators.InterstitialProviderComparator;
import com.talrira.fsadsdk.advertising.analytics.AnalyticsProviderFactory;
import com.talrira.fsadsdk.advertising.analytics.IAnalyticsProvider;
import com.talrira.fsadsdk.advertising.analytics.ITrackingStrategy;
import com.talrira.fsadsdk.advertising.analytics.NativeTrackingStrategy;
import com.talrira.fsadsdk.advertising.json.EmptyJsonResultContainer;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.json.JsonResponseHandler;
import com.talrira.fsadsdk.advertising.json.SettingCollection;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * AdManager is the main class of this library.
 * AdManager will load all the ad-providers and service providers
 * that this add manager is told to manage regarding priorities
 * and display the ads.
 * A new view is installed via viewNextAd() after opening up a new
 * viewhandler thread.
 */
public class AdManager extends RelativeLayout {
    public final static String TAG = "fsad-sdk";

	private final static String sdkVersion = "1.1";
	
	/**
	 * Static, so a variation set on one instance applies to every AdManager; onResume and
	 * askRating treat the values 5, 6 and 8 specially.
	 */
	private static int mMarketVariation = 0;
	
    final static String PREFS_NAME = "ADMANAGER_SETTINGS";
	/**
	 * Static and overwritten by manage() with the regional list, so it is the fallback both when
	 * reading the stored priority and in ProviderLoader.
	 */
	static String DEFAULT_AD_PRIORITY = "admob,in_mobi,millennial,mopub,mobfox";
	
    /**
     * Banner providers in rotation order; manage() replaces this list with a sorted copy, so
     * providers must be added before manage().
     */
    List<AdProvider> mAdProviders = new ArrayList<AdProvider>();
    Map<String, VideoAdProvider> videoProviders = new HashMap<String, VideoAdProvider>();

    Activity mActivity = null;
    /**
     * Starts true so the rotation worker idles until startAdView or enableAds clears it;
     * disableAds sets it back.
     */
    private boolean mPaused = true;
    
    /**
     * Remembers the caller's enable choice so onResume restarts the banner only when ads were
     * enabled.
     */
    private boolean mAdsEnabled = false;
    /**
     * Created on the constructing thread, so posted runnables run on that thread's Looper,
     * normally the UI thread where views may be changed.
     */
    final Handler mHandler = new Handler();
    
    private boolean TEST_MODE = false; 
    private String analyticsId = "";
    private String testAdProviderList = "";
    
    /**
     * Minimum wait in milliseconds between two uses of the same banner provider.
     */
    final long REFRESH_LIMIT = 60000;

    private IAnalyticsProvider mTracker;
    /**
     * Index of the provider last chosen; the worker advances it before each use and
     * viewNextAdExecute reads it on the Handler thread.
     */
    int mCurrentAdProviderIdx;

    AdProvider mCurrentProvider;
    
    LinkListener mLinkListener;
    
    // startup counter counts the starting of the application
    int mStartupCount;
    // this counts the startups with this application version 
    int mStartupCountWithCurrentVersion;
    /**
     * Stays 0 until manage() reads the package info, so anything using it before manage() sees
     * version 0.
     */
    int mCurrentVersionCode;
    
    // analytics configuration
    private int analyticsProvider = 1;
    private ITrackingStrategy trackingStrategy = null; 
    
    InterstitialManager mInterstitialManager;
    
    // Some actions for the main program control   
    final int ACTION_SLEEP_30SEC = 0;
    final int ACTION_VIEW_NEXT_AD = 1;
        
    /**
     * Volatile because the worker clears it while UI-thread calls check, replace and interrupt it;
     * non-null means a worker is waiting.
     */
    volatile Thread mWaitingThread = null;
    /**
     * An AsyncTask instance can execute only once, so manage() can be called only once per
     * AdManager.
     */
    ProviderLoader mProviderLoader = new ProviderLoader();

	/**
	 * Set by ProviderLoader when the fetch finished, whether or not it succeeded.
	 */
	boolean mReceivedPriorities = false;

	/**
	 * Guards startAdView so only one start runnable is posted until stopAdView clears it.
	 */
	boolean mAdViewStarted = false;

	boolean mAppReleaseTimeoutDisabled = false;
    CrossPromotionDialog mAppReleaseCheck = null;
    
    AppRatingDialog mAppRatingDialog = null;
	
	private String baseAddress = "http://ads2.adserver.example:3000";
	private String mAdditionalRequestParams = "";
	/**
	 * Holds the last parsed startup response, or an empty container after a non-200 reply; null
	 * until a fetch sets it.
	 */
	private IResultContainer container = null;
	
	/**
	 * When true, manage() sorts interstitials with the same priority list used for banners.
	 */
	private boolean reorderByServer = false;
	private boolean useAutomaticAskRating = true;
    
    /**
     * Both startup counters are read from preferences here so they are available before manage();
     * no ads start until manage() and startAdView.
     */
    public AdManager(Activity mActivity, LinkListener linkListener) {
        super(mActivity);
        
        AdUtils.log("making admanager");
        this.mActivity = mActivity;
        mLinkListener = linkListener;
        mStartupCount = getPrefValueInt(this.mActivity, "startup_counter", 0);
        mStartupCountWithCurrentVersion = getPrefValueInt(this.mActivity, "startup_counter_currentversion", 0);
        
        mInterstitialManager = new InterstitialManager(mActivity);
        if (mInterstitialManager == null) {
        	AdUtils.log("is null....");
        }
        else {
        	AdUtils.log("is not null");
        }
    }

    public AdManager withLogging() {
    	AdUtils.logEnabled = true;
    	return this;
    }
    
	/**
	 * The order in which providers are added does not matter, because manage() re-sorts the list
	 * by the priority names.
	 */
	public AdManager withAdProvider(AdProvider adProvider) {
		AdUtils.log("Adding banner " + adProvider.getName());
		adProvider.setAdManager(this);
		mAdProviders.add(adProvider);

		return this;
	}

	public AdManager withInterstitialProvider(InterstitialProvider interstitialProvider) {
		AdUtils.log("Adding interstitial " + interstitialProvider.getName());
		mInterstitialManager.addInterstitialProvider(interstitialProvider);

		return this;
	}	
	
	/**
	 * Keyed by provider name, so a second provider with the same name replaces the first.
	 */
	public AdManager withVideoProvider(VideoAdProvider videoProvider) {
		videoProvider.setAdManager(this);
		videoProviders.put(videoProvider.getName(), videoProvider);

		return this;
	}
    
	public AdManager withMarketVariation(int variation) {
		mMarketVariation = variation;
		return this;
	}
	
	public AdManager inTestMode() {
		TEST_MODE = true;
		return this;
	}
	
	public AdManager useAutomaticAskRating(boolean use) {
		useAutomaticAskRating = use;
		return this;
	}
	
	/**
	 * The comma-separated list replaces the stored priority in manage() only when it is non-empty.
	 */
	public AdManager inTestMode(String testAdProviders) {
		testAdProviderList = testAdProviders;
		return inTestMode();
	}
	
	public AdManager withRequestParameters(String parameters) {
		mAdditionalRequestParams = parameters;
		return this;
	}
		
	/**
	 * An address without a trailing slash gets one appended before it is stored and later passed
	 * to ApiHelper as the request base.
	 */
	public AdManager withBaseServerAddress(String baseAddress) {
		if (!baseAddress.endsWith("/"))
			baseAddress += "/";
		
		this.baseAddress = baseAddress;
		AdUtils.log("Setting base server address to: " + baseAddress);
		return this;
	}
	
	/**
	 * A null strategy falls back to NativeTrackingStrategy; the session itself starts only in
	 * manage() or onResume, and only when providerId is non-empty.
	 */
	public AdManager withAnalyticsProvider(int provider, String providerId, ITrackingStrategy trackingStrategy) { 
		analyticsProvider = provider;
		analyticsId = providerId;
		if (trackingStrategy == null) {
			this.trackingStrategy = new NativeTrackingStrategy();
		}
		else {
			this.trackingStrategy = trackingStrategy;
		}
		return this;
	}

	public int getStartUpCount() {
		return mStartupCount;
	}
	
	public int getStartCountWithVersion() {
		return mStartupCountWithCurrentVersion;
	}
	
	public String getAdditionalParameters() {
		return mAdditionalRequestParams;
	}
	
	public int getCurrentVersionCode() {
		return mCurrentVersionCode;
	}
	
	/**
	 * Adjusts if the Interstitials order should be reordered according to the 
	 * priority list from the server.
	 */
	public AdManager reorderInterstitials(boolean reorder) {
		this.reorderByServer = reorder;
		return this;
	}
	
	public void showInterstitial() {
		mInterstitialManager.showInterstitial();
	}

	/**
	 * Sets the interstitial timeout
	 */
	public AdManager withInterstitialReloadTimeout(long timeoutInMs) {
        AdUtils.log("setting interstitial reload timeout to: " + timeoutInMs);
		mInterstitialManager.setInterstitialReloadTimeout(timeoutInMs);
		
		return this;
	}
	
	/**
	 * call this method after you have set up all ad providers that
	 * should be managed.
	 */
	public void manage() {
		AdUtils.log("Using Example SDK Version " + sdkVersion);

		// just querying the capabilities of the target device
	    DeviceCapabilities.detectCapabilities(mActivity);

	    String logVersion = "VERSION_NA";
		try {
			PackageInfo pInfo;
			// A missing package leaves logVersion at VERSION_NA and mCurrentVersionCode at 0.
			pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			logVersion = pInfo.versionCode + "/" + pInfo.versionName; 
			
			this.mCurrentVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// getting region for country based priority queue...
	    String region = mActivity.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
	    DEFAULT_AD_PRIORITY = MarketVariation.getDefaultAdPriority(region, mMarketVariation);
        AdUtils.log("Default ad priority: " + DEFAULT_AD_PRIORITY);
                
        // if DEFAULT_AD_PRIORITY is empty, set a minimum
        if (DEFAULT_AD_PRIORITY.length() == 0) {
        	DEFAULT_AD_PRIORITY = "in_mobi,millennial,admob";
        	
        	AdUtils.log("Default ad priority was empty, setting to: " + DEFAULT_AD_PRIORITY);
        }

        // get the priority list stored in the preferences
        String priorityList = getPrefValueString(mActivity, "providerpriority", DEFAULT_AD_PRIORITY);
        
        // In test mode a given test provider list overrides the stored priorities.
        if (TEST_MODE) {
        	if (testAdProviderList.length() > 0) {
        		priorityList = testAdProviderList;
        	}
        }
        
        // Banners are ordered by where their names appear in the priority list, which decides
        // rotation order.
        AdProviderComparator comp = new AdProviderComparator(priorityList);
        mAdProviders = comp.sort(mAdProviders);
        
		AdUtils.log("Interstitials enabled: " + (mInterstitialManager.isEnabled() ? "Yes" : "No"));
		if (mInterstitialManager.isEnabled()) {
			if (reorderByServer) {
				// Interstitials are sorted with the same list as banners, so one server list ranks
				// both.
				InterstitialProviderComparator comparator = new InterstitialProviderComparator(priorityList);
				mInterstitialManager.mInterstitialProviders = comparator.sort(mInterstitialManager.mInterstitialProviders);
			}
			
			// log out the order of interstitials
			if (AdUtils.logEnabled) {
				StringBuilder builder = new StringBuilder("Interstitial list: ");
				for (InterstitialProvider interstitial : mInterstitialManager.mInterstitialProviders) {
					builder.append(interstitial.getName() + " ");
				}
				
				AdUtils.log(builder.toString());
			}
			
			// Loading comes after any reordering so it sees the final list order.
			mInterstitialManager.loadInterstitial();
		}
        
        // Analytics starts before the startup page view below so that event can reach the tracker.
        startAnalyticsSession();
        
        //set the providerpriorities from server.
        mProviderLoader.execute(this);

        // askRating relies on this dialog, so rating prompts require manage() to have run first.
        mAppRatingDialog = new AppRatingDialog(this, mMarketVariation);
        
        trackPageView("appStartup/" + logVersion);
    }

    /**
     * A tracker is created only when none exists and an id was given; any exception leaves
     * mTracker null, which turns trackPageView into a no-op.
     */
    private void startAnalyticsSession() {
        try {
            if (mTracker == null && analyticsId.length() != 0) {
            	mTracker = AnalyticsProviderFactory.create(analyticsProvider, trackingStrategy);
            	mTracker.startTracking(analyticsId, mActivity);
            }
        } catch (Exception e) {
            mTracker = null;
        }
    }

    /**
     * This method returns the base address stored in the 
     * ad manager.
     */
    public String getBaseAddress() {
    	return baseAddress;
    }
    
    /**
     * mTracker is nulled even on failure so the next startAnalyticsSession builds a new tracker.
     */
    private void stopAnalyticsSession() {
        try {
            if (mTracker != null) {
            	mTracker.stopTracking();
                mTracker = null;
            }
        } catch (Exception e) {
            mTracker = null;
        }
    }

    /**
     * Clearing mPaused also releases a worker sleeping in its pause loop.
     */
    public void startAdView() {
        if (!mAdViewStarted) {
            mAdViewStarted = true;
            mHandler.post(mStartAdView);
        }
        
        mPaused = false;
    }

    /**
     * Interrupting the worker ends its sleep with InterruptedException, so it exits without
     * posting; the current provider is then closed and its views removed.
     */
    public void stopAdView() {
        if (mWaitingThread != null) {
            mWaitingThread.interrupt();
            mWaitingThread = null;
        }
        if (mCurrentProvider != null) {
            mCurrentProvider.adProviderClose();
            mCurrentProvider = null;
        }
        removeAllViews();
        
        for (AdProvider provider : mAdProviders) {
        	provider.resetUsage();
        }
        
        // Clearing the flag lets the next startAdView post a fresh start.
        mAdViewStarted = false;
    }

    /**
     * Only a running view is hidden and its provider paused; mAdsEnabled is recorded either way so
     * onResume respects it.
     */
    public void disableAds() {
        mAdsEnabled = false;
        if (!mPaused) {
            this.setVisibility(View.GONE);
            this.setEnabled(false);
            if (mCurrentProvider != null) {
                mCurrentProvider.adPause();
            }
            mPaused = true;
        }
    }

    public void enableAds() {
        mAdsEnabled = true;
        // When paused, the view is shown again, rotation restarted through startAdView and the
        // current provider resumed.
        if (mPaused) {
            this.setVisibility(View.VISIBLE);
            this.setEnabled(true);
            this.startAdView();
            if (mCurrentProvider != null) {
                mCurrentProvider.adResume();
            }
            mPaused = false;
        }
    }

    final Runnable mStartAdView = new Runnable() {
        @Override
        public void run() {
        	startAdViewInternal();
        }
    };
    
    private void startAdViewInternal() {
    	synchronized (this) {
    		mAdViewStarted = true;
            // Starting at the last index makes the worker's first increment wrap to 0: with 3
            // providers, (2 + 1) % 3 = 0 picks the first.
            mCurrentAdProviderIdx = mAdProviders.size() - 1;
            viewNextAd();    		
    	}
    }
    
    public List<Reward> getPendingInstallRewards() {
    	return Reward.getPendingInstallRewards(mActivity);
    }
    
    public void updateRewardsStatus(List<Reward> rewards) {
    	Reward.updateRewardsStatus(rewards, mActivity);
    }
    
    /**
     * Fetches priorities off the UI thread, then in onPostExecute, which runs on the UI thread,
     * either saves them or records the failure.
     */
    private class ProviderLoader extends AsyncTask<AdManager, Void, Void> {
        AdManager mAdManager = null;
        String mProviderPriorities = DEFAULT_AD_PRIORITY;

        @Override
        protected Void doInBackground(AdManager... adManagers) {
            try {
                mAdManager = adManagers[0];
                mProviderPriorities = getAdProviderPriorities();
            } catch (Exception e) {
                // null marks the failure for onPostExecute.
                mProviderPriorities = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // On failure the stored list stays untouched and a page view records that none
            // arrived; any non-null result, even an empty string, is saved as is.
            if (mProviderPriorities == null) {
            	mProviderPriorities = getPrefValueString(mActivity, "providerpriority", DEFAULT_AD_PRIORITY);
                trackPageView("providerpriority/didnt_receive");
            }
            else {
            	setPrefValueString(mActivity, "providerpriority", mProviderPriorities);
            }
            
            mReceivedPriorities = true;
        }
    }

    /**
     * Fetches the ad provider priority list for the current app, falling back
     * to the old server, and starts the reward and cross promotion checks.
     * @return The ad provider priority list.
     */
    String getAdProviderPriorities() {
        try {
            // The raw country code is sent here, not the upper-cased one used in manage().
            String region = mActivity.getResources().getConfiguration().locale.getCountry();
            String appid = mActivity.getPackageName();
            String version = String.valueOf(mCurrentVersionCode);
            String platform = MarketVariation.derivePlatformName(mMarketVariation);

            String result = getJsonFromServer(appid, region, version, platform);
            AdUtils.log("Priorities are " + (result == null?"NULL" : result));
            
            // A null result from the startup server, from a non-200 reply or an exception,
            // triggers the older priority endpoint.
            if (result == null) {
            	result = getPrioritiesFromOldServer(appid, region, version, platform);
            }
            
            AdUtils.log("Priority list: " + result);
            
            // Queued only after getJsonFromServer has saved the server settings, so
            // updatePendingRewards can read reward keys from this same response; it runs even when
            // both servers failed.
            getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// recording pending install rewards
			        updatePendingRewards();
			        // start the cross promotion check
			        mAppReleaseCheck = new CrossPromotionDialog(AdManager.this, mLinkListener);
			        // Passes 10,000 and the stored startup counter to the cross promotion check.
			        mAppReleaseCheck.execute(10 * 1000L, getPrefValueInt(getActivity(), "startup_counter", 0));	
				}
            });
                
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * This method checks if there are any promotions retrieved from the server.
     */
    public boolean hasPromotions() {
    	// Returns false when no response was parsed or reading the container throws.
    	try {
    		if (this.container != null) {
    			return this.container.getPromotions().hasPromotions();
    		}
    		
    		return false;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    
    private void updatePendingRewards() {
    	// These keys come from ApplicationSettings, which saveSettingsFromContainer fills from the
    	// server response.
    	int enabled = ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.install.on", 0);
    	String packageName = ApplicationSettings.getValueString(mActivity.getApplicationContext(), "reward.install.package", null);
    	// The key embeds the package name, e.g. package "a.b" gives "reward.install.a.b.amount".
    	int rewardAmount = ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.install." + packageName + ".amount", 0);
    	
    	// A reward is queued only when the switch is 1, the package name is non-empty, the amount
    	// is positive and the package is not installed; in test mode isPackageInstalled always
    	// returns false.
    	if (enabled == 1 && packageName != null && !packageName.equals("") && rewardAmount > 0) {
    		if (!isPackageInstalled(packageName)) {
    			Reward.addPendingReward(packageName, rewardAmount, mActivity);
    		}
    	}
    }
    
    /**
     * Gets the settings and provider priorities and stores the result in
     * the local {@link IResultContainer} implementing class. After downloading the settings the 
     * priority list is returned.
     */
    private String getJsonFromServer(String appid, String region, String version, String platform) {
    	String result = null;
    	
    	// The request carries both startup counters and any extra parameters set by
    	// withRequestParameters.
    	String url = ApiHelper.getStartUpRequestUrl(baseAddress, appid, region, version, platform, this.mStartupCount, this.mStartupCountWithCurrentVersion, mAdditionalRequestParams);
    	AdUtils.log("Starting request = " + url);
    	
        try {
            URI uri = new URI(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(uri);
            HttpResponse response = httpClient.execute(request);
            InputStream inputStream = null;

            AdUtils.log("Response code is " + response.getStatusLine().getStatusCode());
            
            // Only status 200 is parsed; any other status stores an empty container and returns
            // null, so the older server is tried.
            if (response.getStatusLine().getStatusCode() == 200) {
            	inputStream = response.getEntity().getContent();
            	
            	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            	// Only the first line of the body is parsed, so the JSON must arrive on one line.
            	container = new JsonResponseHandler(reader.readLine()).getResultContainer();
            	reader.close();
 
            	result = container.getApplicationInfo().getPriorityList();
            	
            	// Settings are copied before returning so the reward check that follows can read
            	// them.
            	saveSettingsFromContainer();
            }
            else {
            	container = new EmptyJsonResultContainer();
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {           
            // Any failure returns null, which sends the caller to the older server.
            AdUtils.log("error: " + e.getMessage());
            result = null;
        }
        
        return result;
    }
    
    private void saveSettingsFromContainer() {
    	if (container == null)
    		return;
    	
    	// Each setting is written under its own name in list order, so a later duplicate name
    	// overwrites an earlier one.
    	List<SettingCollection.Setting> settings = container.getSettings().getSettings();
    	for (SettingCollection.Setting setting : settings) {
    		ApplicationSettings.setValue(mActivity.getApplicationContext(), setting.getName(), setting.getValue());
    	}
    }
    
    private String getPrioritiesFromOldServer(String appid, String region, String version, String os) {
        String post = "http://ads.adserver.example/mobile/providerpriority?clientid=" + appid + "&locale=" + region + "&version=" + version + "&platform=" + os;

        AdUtils.log("url called: " + post);
        String result = "";

        //http client
        try {
            URI uri = new URI(post);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(uri);
            HttpResponse httpresponse = httpClient.execute(request);
            String line = "";
            InputStream inputstream = httpresponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            // Each line adds its text before the first "=", or the whole line, plus a comma; lines
            // "admob=3" and "mopub" give "admob,mopub,".
            while ((line = reader.readLine()) != null) {
                if (line.contains("=")) {
                    result += line.split("=")[0] + ",";
                } else {
                    result += line + ",";
                }
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns null, which onPostExecute treats as no priorities received.
            result = null;
        }
        
        return result;
    }
    
    public IResultContainer getContainer() {
		return container;
	}

	/**
	 * Mode 0 is the private mode; any exception while reading yields the default.
	 */
	public static int getPrefValueInt(Context context, String name, int defaultValue) {
        int result = defaultValue;

        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            result = settings.getInt(name, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * commit writes synchronously; a failure is silently ignored.
     */
    static public void setPrefValueInt(Context context, String name, int value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(name, value);

            // Commit the edits!
            editor.commit();
        } catch (Exception e) {

        }
    }

    public static String getPrefValueString(Context context, String name, String defaultValue) {
        String result = defaultValue;

        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            result = settings.getString(name, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    public static void setPrefValueString(Context context, String name, String value) {
        try {
            // Uses the application context, so the same file is written no matter which context is
            // passed.
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(name, value);

            // Commit the edits!
            editor.commit();
        } catch (Exception e) {

        }
    }
	
    /**
     * If an analytics provider is set this will send a pageview event.
     * Otherwise this method has no effect.
     * @param event
     */
    public void trackPageView(String event) {
        try {
            if (mTracker != null) {
            	mTracker.trackPageView(event);
            }
        } catch (Exception e) {}
    }
    
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Cleanup method that should be called when this {@link AdManager} is not used anymore.
     */
    public void onDestroy() {
    	stopAnalyticsSession();
    	stopAdView();
    	
        mActivity = null;
    }
    
    public void onAdViewSuccess() {
    	
    }

    public void onAdViewFailed() {
        viewNextAd();
    }
    
    /**
     * Posted by the worker so viewNextAdExecute runs on the Handler's thread rather than the
     * worker thread.
     */
    final Runnable mOnViewNextAdvertiser = new Runnable() {
        @Override
        public void run() {
        	viewNextAdExecute();
        }
    }; 
    
    public void viewNextAd() {
    	synchronized (this) {
    		// At most one worker exists; a call while one is waiting is logged and ignored, so a
    		// repeated onAdViewFailed cannot start a second rotation.
    		if( mWaitingThread != null ) {
                AdUtils.log("AdManager: AdThread - thread already running");
            }
            else {
                mWaitingThread = new Thread() {
                    public void run() {
                        try {
                            // With no providers the worker ends at once, so the modulo below never
                            // divides by zero.
                            if( mAdProviders.size() == 0 ) {
                                AdUtils.log("No provider list");
                                return;
                            }
                            boolean advertisingCreated = false;
                            while (!advertisingCreated) {
                                // Polls once per second until startAdView or enableAds clears the
                                // flag.
                                while( mPaused ) {
                                    sleep(1000);
                                }

                                mCurrentAdProviderIdx = (mCurrentAdProviderIdx + 1) % mAdProviders.size();
                                long sinceUsed = mAdProviders.get(mCurrentAdProviderIdx).getTimeSinceLastUsed();
                                
                                // A provider last used 20,000 ms ago makes the worker sleep 40,000
                                // ms before it may be shown again.
                                if (sinceUsed < REFRESH_LIMIT) {
                                    sleep(REFRESH_LIMIT - sinceUsed);
                                }
                                
                                // If ads were paused during the wait, the loop repeats and
                                // advances to the next provider instead of posting.
                                if (mPaused == false) {
                                	AdUtils.log("get next ad view");
                                    mHandler.post(mOnViewNextAdvertiser);
                                    advertisingCreated = true;
                                }
                            }
                            
                        } catch( InterruptedException e ) {
                            
                        }
                        // a worker interrupted by stopAdView leaves a newer worker in place
                        if( mWaitingThread == this ) {
                            mWaitingThread = null;
                        }
                    }
                };
                mWaitingThread.start();
            }
        	
    	}	
    }

    /**
     * Removes the old views, closes the previous provider, creates the one at the current index
     * and marks its usage so its refresh wait starts now.
     */
    private void viewNextAdExecute() {
        removeAllViews();
        if (mCurrentProvider != null) {
            mCurrentProvider.adProviderClose();
        }
        mCurrentProvider = mAdProviders.get(mCurrentAdProviderIdx);
        mCurrentProvider.adProviderCreate(TEST_MODE);
        
        mCurrentProvider.markUsage();
    }
    
    /**
     * Stopping the view interrupts any waiting worker and closes the provider before analytics is
     * stopped.
     */
    public void onPause() {
    	stopAdView();
    	
    	// stopping the analytics session on pause
    	stopAnalyticsSession();
    }
    
    /**
     * Analytics starts first so later events are tracked; ads restart only if they were enabled,
     * and the rating prompt is skipped for variations 5 and 6.
     */
    public void onResume() {
    	// start the analytics as soon as possible
    	startAnalyticsSession();
    	
    	// keeping a app startup counter...
    	increaseStartupCounter();
    	
    	if (mAdsEnabled) {
    		startAdView();
    	}
    	
    	// checking requirements
    	if (useAutomaticAskRating &&
    		mMarketVariation != 5 &&
    		mMarketVariation != 6)
    		askRating();
    }
    
    /**
     * A stored counter of 4 sets mStartupCount to 4 and stores 5, so the field holds the count
     * before this launch.
     */
    private void increaseStartupCounter() {
    	mStartupCount = getPrefValueInt(mActivity, "startup_counter", 0);
    	setPrefValueInt(mActivity, "startup_counter", mStartupCount+1);
    	
    	int lastVersionStartup = getPrefValueInt(mActivity, "last_versioncode", -1);
    	
    	// A changed version code restarts the per-version count: the stored value becomes 1 and
    	// the field 0; otherwise a stored 3 sets the field to 3 and stores 4.
    	if (lastVersionStartup != mCurrentVersionCode) {
    		setPrefValueInt(mActivity, "last_versioncode", mCurrentVersionCode);
    		setPrefValueInt(mActivity, "startup_counter_currentversion", 1);
    		mStartupCountWithCurrentVersion = 0;
    	}
    	else {
    		mStartupCountWithCurrentVersion = getPrefValueInt(mActivity, "startup_counter_currentversion", 0);
    		setPrefValueInt(mActivity, "startup_counter_currentversion", mStartupCountWithCurrentVersion+1);
    	}
    }
    
    public void askRating() {
    	
    	// market variation 8 is never asked for a rating
    	if ( mMarketVariation == 8 ) {
    		return;
    	}
    	
    	// The counter rises on every call, so the dialog appears on calls 8, 16, 24 and so on
    	// while APP_RATED is 0.
    	int rateCounter = getPrefValueInt(mActivity.getApplicationContext(),"RATE_COUNTER", 0);
    	rateCounter++;
    	setPrefValueInt(mActivity.getApplicationContext(),"RATE_COUNTER", rateCounter);
        
    	int appRated = getPrefValueInt(mActivity.getApplicationContext(),"APP_RATED", 0);
    	
    	if (rateCounter % 8 == 0 && appRated == 0) {
    		mAppRatingDialog.showDialog();
    	}
    }
    
    public boolean isPackageInstalled(String packagename) {
    	if (TEST_MODE)
    		return false;
    	
    	PackageManager manager = mActivity.getPackageManager();
    	try {
    	    // Any installed package returns true; NameNotFoundException means not installed.
    	    manager.getPackageInfo(packagename,  PackageManager.GET_META_DATA);
    	    return true;
    	} catch (PackageManager.NameNotFoundException e) {
    	    return false;
    	}
    }

    /**
     * Marks the popup timeout as disabled once the cross promotion check exists.
     */
	public void disablePopupDialogs() {
		try {
			// The flag is set only once, and only after the cross promotion check was created in
			// the fetch callback.
			if( ! mAppReleaseTimeoutDisabled && mAppReleaseCheck != null ) {
				mAppReleaseTimeoutDisabled = true;
			} 
		} catch( Exception ex ) {				
		}
	}

	public String getPlatformName() {
		// Derived from the static variation, the same way the priority requests name the platform.
		return MarketVariation.derivePlatformName(mMarketVariation);
	}
}
