/*
 * Adapts the Supersonic publisher agent into a VideoAdProvider. initialize fetches the agent,
 * starts BrandConnect with this object as the state listener and keeps the activity for later
 * calls. The SDK callbacks set or clear hasCampaigns and handle finished ads. playVideo and the
 * lifecycle methods forward to the agent only when one exists, so after a failed or missing
 * initialize they do nothing and playVideo returns false.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

public class SupersonicVideoAds extends VideoAdProvider implements OnBrandConnectStateChangedListener
{
	
	private static final String 					TAG 					= "SupersonicVideoAds";
	
	private static final boolean 				TEST_MODE				= false;

	private static final String applicationKey = "YOUR_SUPERSONIC_APP_KEY";	

	private Activity 									mActivity				= null;
	/**
	 * This field is static, so every instance shares one agent, and initializing any instance
	 * replaces it for all of them.
	 */
	private static SupersonicAdsPublisherAgent 			mSupersonicAdsAgent 	= null;
	private int 										mPlayType				= 0;
	
	/**
	 * Becomes true only when init reports at least one available ad, and becomes false again on
	 * noMoreOffers.
	 */
	private 	boolean									hasCampaigns			= false;
	
	public 	void initialize(Activity act)
	{
		try
		{
			mActivity 			  		= 	act;
			mSupersonicAdsAgent 		=  	SupersonicAdsPublisherAgent.getInstance(act);
			mSupersonicAdsAgent.initBrandConnect(applicationKey, this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Clearing the agent here turns every later forwarding call into a no-op.
			mSupersonicAdsAgent = null;
		}
	}
	
	@Override
	public String getName()
	{
		return "supersonic";
	}
	
	public	boolean hasCampaigns()
	{
		return hasCampaigns;
	}
	
	public boolean playVideo(int type)
	{
		if(mSupersonicAdsAgent != null)
		{
			mPlayType = type; //Saving the play type to be able to reward player depending on the type
			mSupersonicAdsAgent.showBrandConnect(mActivity);
			return true;
		}
		else return false;
	}
	
	public void onDestroy()
	{
		if(mSupersonicAdsAgent != null)
		{
			mSupersonicAdsAgent.release();
		}
	}
	
	public void onResume()
	{
		if(mSupersonicAdsAgent != null)
		{
			mSupersonicAdsAgent.applictionResumed();
		}
	}
	
	public void onStop()
	{
		if(mSupersonicAdsAgent != null)
		{
			mSupersonicAdsAgent.applictionStopped(mActivity);
		}
	}
	
	public void onPause()
	{
		if(mSupersonicAdsAgent != null)
		{
			mSupersonicAdsAgent.applictionPaused();
		}
	}
	
	public void onRestart()
	{
		if(mSupersonicAdsAgent != null)
		{
			mSupersonicAdsAgent.applicationRestarted(mActivity);
		}
	}

	@Override
	public void onInitSuccess (BrandConnectParameters parameters)
	{
		if(parameters.getAvailableAds() > 0)
		{
			hasCampaigns = true;
		}
	}

	/**
	 * A failed init leaves hasCampaigns unchanged.
	 */
	@Override
	public void onInitFail (String msg)
	{
		
	}

	@Override
	public void onAdFinished (String campaignName, int creditsGained)
	{
		//Looks up the reward setting for the play type; the value is not used here.
		switch(mPlayType)
		{
			case 0: ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.videoplay", 15000);
			break;
			
			case 1: ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.videoplay_via_promo", 15000);
			break;
		}
	}

	@Override
	public void noMoreOffers ()
	{
		hasCampaigns = false;
	}
}
