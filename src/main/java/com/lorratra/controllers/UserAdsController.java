/*
 * Shows one interstitial ad per showNext call, rotating through three ad providers in turn. Each
 * show method initializes its provider from the stored settings and shows the ad from the
 * initialization callback.
 */
package com.lorratra.controllers;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.controllers.Controller;
import com.injections.Inject;
import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.providers.admob.AdMob;
import com.lorratra.providers.facebook.Facebook;
import com.lorratra.providers.unity.Unity;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.Utils;

public class UserAdsController extends Controller {
	private static AdLog _log = AdLog.get(UserAdsController.class);
	/**
	 * Selects the next show method: 0, 1 or 2, wrapping after each call, so calls follow the three
	 * show methods in declared order and then start again.
	 */
	private int _index;

	@Inject
	private Context _context;

	@Inject
	private Lifetime _lifetime;

	public void showNext(@NonNull final Activity activity) {
		if (_index == 0)
			showFacebook();
		else if (_index == 1)
			showAdMob();
		else if (_index == 2)
			showUnity(activity);
		// Advances after dispatch, e.g. 2 becomes 3 and is reset to 0.
		_index++;
		if (_index > 2)
			_index = 0;
	}

	public void showFacebook() {
		_log.v("showFacebook");
		Facebook.initialize(_context, Ads.getSettings().facebook, new Runnable() {
			@Override
			public void run() {
				Facebook.showInterstitial(_context);
			}
		});
	}

	public void showAdMob() {
		_log.v("showAdMob");
		AdMob.initialize(_context, Ads.getSettings().adMob, new Runnable() {
			@Override
			public void run() {
				AdMob.showInterstitial(_context);
			}
		});
	}

	public void showUnity(@NonNull final Activity activity) {
		_log.v("showUnity");
		Unity.initialize(activity, Ads.getSettings().unity.gameID, new Runnable() {
			@Override
			public void run() {
				// The ready subscription lives on this definition: the ready callback terminates
				// it before showing, and terminateAfterDelay ends it after 15 seconds if the
				// placement never becomes ready.
				final Lifetime.Definition def = _lifetime.define();
				Unity.subscribeOnReady(def.getLifetime(),
									   Ads.getSettings().unity.placements.interstitial,
									   new Runnable() {
										   @Override
										   public void run() {
											   def.terminate();
											   Unity.showInterstitial(activity);
										   }
									   });
				Utils.terminateAfterDelay(activity.getApplicationContext(),
										  def,
										  Utils.secondsToMillis(15L));
			}
		});
	}
}
