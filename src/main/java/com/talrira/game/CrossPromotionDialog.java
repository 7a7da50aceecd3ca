/*
 * Shows a dialog that promotes another app, drawn from a line-based remote feed. execute first
 * looks for a promotion that an earlier run saved in SharedPreferences. If one is found, it is
 * shown once, its stored fields and icon file are removed, and the ignore list is kept. Otherwise
 * InfoLoader fetches and parses the feed off the UI thread and picks a package that is neither
 * installed nor ignored. On the UI thread it then shows that package if the deadline has not
 * passed, or saves it for the next execute. The comma-separated ignore list is state shared by all
 * these steps: it is read from prefs, extended with installed packages and by the "never" button,
 * and written back each time.
 */
package com.talrira.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.hcrgtasam.R;
import com.talrira.utils.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CrossPromotionDialog {
	
	/**
	 * Name of the one SharedPreferences file that holds both the ignore list, under "ignore", and
	 * the fields of a deferred promotion.
	 */
	final static String APPRELEASE_DATAFILE = "ignored_appreleases"; 
	final static String APPRELEASE_TITLE_ID = "app_title"; 
	final static String APPRELEASE_APPNAME_ID = "app_name"; 
	final static String APPRELEASE_DESCRIPTION_ID = "app_desc"; 
	final static String APPRELEASE_PACKAGE_ID = "app_package_id";
	
	AdManager mAdManager;
	boolean mCanShowDialog = true;
	/**
	 * Deadline in epoch milliseconds. A loaded promotion is shown only if loading finishes before
	 * it; a value of 0 is already past, so the promotion is saved instead.
	 */
	volatile long mTimeout = 0;
	int mStartupCount = 0;
	
	AppInfo mShowInfo = null;
	Dialog mAppDlg = null; 
	InfoLoader mLoader = null;
	/**
	 * Comma-separated package ids that must never be promoted, for example "pkg.a,pkg.b".
	 */
	String mIgnoreList = "";
	
	CrossPromotionDialog(AdManager adManager) {
		mAdManager = adManager;
	}
	
	/**
	 * Set the timeout for dialog display
	 * @param timeoutMS in milliseconds
	 */
	public void setTimeout(long timeoutMS) {
		// A timeout of 0 forces the next loaded promotion to be saved rather than shown. Otherwise
		// a timeout of 5000 means it is shown only if loading ends within 5 seconds of this call.
		if (timeoutMS == 0)
			mTimeout = 0;
		else
			mTimeout = System.currentTimeMillis() + timeoutMS;
	}
	
	public void execute(long tm, int startupCount) {
		try {
			// The deadline is measured from now; a tm of 0 puts it at the current instant, so the
			// fetched promotion will be saved for later.
			mTimeout = System.currentTimeMillis() + tm;
			mStartupCount = startupCount;
			// Read before anything else so the feed parser can filter with it, and so the clear
			// below can write it back.
			mIgnoreList = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, 0).getString("ignore", "");
			
			AppInfo info = new AppInfo();
			// load succeeds only when all four text fields were stored by an earlier save.
			if (info.load(mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, 0))) {
				try {
					info.show();
					SharedPreferences.Editor editor = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, 0).edit();
					// Clearing removes the stored promotion so it is shown only once. The ignore
					// list is put back because clear wipes it too.
					editor.clear();
					editor.putString("ignore", mIgnoreList);
					editor.commit();
					//reset previous image file
					mAdManager.getActivity().deleteFile(info.mPackageId + "_icon.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With nothing stored, fetching starts in the background; showing or saving
				// happens later in onPostExecute.
				mLoader = new InfoLoader();
				mLoader.execute(mAdManager);
			}
		} catch (Exception e) {
		}
	}
	
	private class InfoLoader extends AsyncTask<AdManager, Void, Void> {
		
		@Override 
		protected Void doInBackground(AdManager... adManager) {

			// Keyed by package, because each feed line carries one field and a package's fields
			// arrive over several lines.
			Map<String, AppInfo> map = new HashMap<String, CrossPromotionDialog.AppInfo>();
			try {
		        String locale = mAdManager.getActivity().getResources().getConfiguration().locale.getCountry();
		        String appid = mAdManager.getActivity().getPackageName();
				// The query sends this app's package name, the country code of the current locale
				// and the startup count.
				URL url = new URL("http://ads.example/mobile/apprelease?appid=" + appid +"&locale="+locale+"&platform=android&startcount=" + mStartupCount);
			    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			    String inputLine;
			    while ((inputLine = in.readLine()) != null) {
			    	if (inputLine.startsWith("#"))
			    		continue;
			    	// Lines have the form package/field=value, for example "pkg.a/title=Hello". A
			    	// value that itself contains '=' splits into more than two parts, so that line
			    	// is skipped.
			    	String[] lines = inputLine.split("=");
			    	if (lines.length == 2) {
				    	String[] props = lines[0].split("/");
				    	if (props.length == 2) {
				    		String pkg = props[0];
				    		// Ignored packages are dropped while parsing, before any AppInfo is
				    		// made for them.
				    		if (Arrays.asList(mIgnoreList.split(",")).contains(pkg))
				    			continue;
				    		AppInfo a;
				    		if (map.containsKey(pkg)) {
				    			a = map.get(pkg);
				    		} else {
				    			a = new AppInfo();
				    			map.put(pkg, a);
				    			a.mPackageId = pkg;
				    		}
				    		// Field names other than these four are ignored, and a repeated field
				    		// overwrites the earlier value.
				    		if (props[1].equals("title"))
				    			a.mTitle = lines[1];
				    		else if (props[1].equals("appname"))
				    			a.mAppname = lines[1];
				    		else if (props[1].equals("description"))
				    			a.mDesc = lines[1];
				    		else if (props[1].equals("icon"))
				    			a.mIconURL = lines[1];
				    	}
			    	}
			    }
			    in.close();
			} catch (Exception e) {
				// A read failure still keeps whatever lines were parsed before it, so the
				// selection below can run on a partial map.
				e.printStackTrace();
			}
			try {
				// HashMap order is unspecified, so which candidate wins does not follow the order
				// of the feed.
				for (Map.Entry<String, AppInfo> entry : map.entrySet()) {
					// Installed packages are added to the ignore list so later runs skip them
					// while parsing.
					if (adManager[0].isPackageInstalled(entry.getKey())) {
						mIgnoreList = mIgnoreList + (mIgnoreList.length() > 0 ? "," : "") + entry.getKey();
					} else if (entry.getValue().isValid()) {
						// mShowInfo must be set before downloadIcon, because downloadIcon reads
						// mShowInfo's URL. If the download fails, the loop moves on, and mShowInfo
						// keeps the last valid entry, with no icon.
						mShowInfo = entry.getValue();
						if (mShowInfo.downloadIcon())
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		    return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			try {
				SharedPreferences prefs = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ignore", mIgnoreList);
				editor.commit();
				if (mShowInfo != null) {
					if (System.currentTimeMillis() < mTimeout) {
						mShowInfo.show();
					} else {
						// Too late to show now; the promotion and its icon are stored so the next
						// execute shows them straight away.
						mShowInfo.save(prefs);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    class AppInfo {
    	String mTitle = null;
    	String mAppname = null;
    	String mDesc = null;
    	String mPackageId = null;
    	String mIconURL = null;
    	Drawable mIcon = null;
    	
    	/**
    	 * The icon URL and the icon are optional; a promotion without them is shown with no image.
    	 */
    	boolean isValid() {
    		return mTitle != null &&
    				mAppname != null &&
    				mDesc != null &&
    				mPackageId != null;
    	}
    	
    	/**
    	 * Returns true when the four text fields are stored, even if the icon file is missing; in
    	 * that case mIcon stays null.
    	 */
    	boolean load(SharedPreferences prefs) {
    		mTitle = prefs.getString(APPRELEASE_TITLE_ID, null);
    		mAppname = prefs.getString(APPRELEASE_APPNAME_ID, null);
    		mDesc = prefs.getString(APPRELEASE_DESCRIPTION_ID, null);
    		mPackageId = prefs.getString(APPRELEASE_PACKAGE_ID, null);
    		boolean res = isValid();
    		if (res) {
    			try {
    				// The file name is built from the package id, matching the name save writes
    				// and execute deletes.
    				FileInputStream in = mAdManager.getActivity().openFileInput(mPackageId + "_icon.png");
    				mIcon = Drawable.createFromStream(in, "src");
    				in.close();
    			} catch (FileNotFoundException f) {
    				f.printStackTrace();
    			} catch (IOException f) {
    				f.printStackTrace();
    			}
    		}
    		return res;
    	}
    	
    	boolean downloadIcon() {
    		boolean res = false;
    		try {
    			// Reads the URL of the outer mShowInfo, not this object's, so this is correct only
    			// when this object is mShowInfo. A null URL throws, which the catches turn into a
    			// false result.
    			URL url = new URL(mShowInfo.mIconURL);
    			InputStream content = (InputStream)url.getContent();
    			mIcon = Drawable.createFromStream(content, "src"); 
    			content.close();
    			res = true;
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return res;
    	}
    	
    	void save(SharedPreferences prefs) {
    		try {
    			// The icon bitmap is stored in a separate file next to the prefs.
    			if (mIcon != null) {
    				
    				// The drawable is stored as a PNG in app-private storage, because
    				// SharedPreferences holds only the text fields.
    				Bitmap bm = Utils.drawableToBitmap(mIcon);
    				FileOutputStream out = mAdManager.getActivity().openFileOutput(mPackageId + "_icon.png", Context.MODE_PRIVATE);
    				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
    				out.flush();
    				out.close();
    			} 
        		SharedPreferences.Editor editor = prefs.edit();
    			editor.putString(APPRELEASE_TITLE_ID, mTitle);
    			editor.putString(APPRELEASE_APPNAME_ID, mAppname);
    			editor.putString(APPRELEASE_DESCRIPTION_ID, mDesc);
    			editor.putString(APPRELEASE_PACKAGE_ID, mPackageId);
    			editor.commit();
    			// Tracking happens only after the commit, inside the same try, so a failure to
    			// write skips it.
    			MainActivity.trackPageView("apprelease/" + mPackageId + "/saved");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	/**
    	 * Returns true only when the fields are valid and the dialog was built and shown; any
    	 * failure leaves it unshown.
    	 */
    	boolean show() {
    		boolean res = false;
    		if (isValid()) {
    			try {
    				mAppDlg = new Dialog(mAdManager.getActivity());
    				mAppDlg.setContentView(R.layout.apprelease);
    				mAppDlg.setTitle(mTitle);

    				ImageView appIcon = (ImageView) mAppDlg.findViewById(R.id.apprelease_app_icon);
    				TextView appName = (TextView) mAppDlg.findViewById(R.id.apprelease_app_name);
    				TextView appDesc = (TextView) mAppDlg.findViewById(R.id.apprelease_app_desc);
    				Button buttonYes = (Button) mAppDlg.findViewById(R.id.apprelease_button_yes);
    				Button buttonNo = (Button) mAppDlg.findViewById(R.id.apprelease_button_no);
    				Button buttonNever = (Button) mAppDlg.findViewById(R.id.apprelease_button_never);

    				appName.setText(mAppname);
    				appDesc.setText(mDesc);

    				if (mIcon != null) 
    					appIcon.setImageDrawable(mIcon);
    				
    				// Yes opens the store's details page for the package. The dialog is dismissed
    				// even if starting that activity fails.
    				buttonYes.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(final View view) {
    						try {
    							MainActivity.trackPageView("apprelease/" + mPackageId + "/yes");
    							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageId));
    							mAdManager.getActivity().startActivity(myIntent);
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						mAppDlg.dismiss();
    					}
    				});
    				// No just dismisses. The package stays off the ignore list, so a later run may
    				// promote it again.
    				buttonNo.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(final View view) {
    						MainActivity.trackPageView("apprelease/" + mPackageId + "/no");
    						mAppDlg.dismiss();

    					}
    				});
    				// Never adds the package to the ignore list and saves it right away, so later
    				// feed lines for that package are skipped.
    				buttonNever.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(final View view) {
    						try {
    							MainActivity.trackPageView("apprelease/" + mPackageId + "/never");
    							// The comma is added only between entries, so the list never
    							// starts with one.
    							if (mIgnoreList.length() > 0)
    								mIgnoreList = mIgnoreList + "," + mPackageId;
    							else
    								mIgnoreList = mIgnoreList + mPackageId;
        						SharedPreferences.Editor editor = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, 0).edit();
        						editor.putString("ignore", mIgnoreList);
        						editor.commit();
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						mAppDlg.dismiss();
    					}
    				});
    				MainActivity.trackPageView("apprelease/" + mPackageId + "/show");
    				mAppDlg.show();
    				res = true;
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		return res;
    	}

    };

}
