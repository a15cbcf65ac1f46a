/*
 * Reads a minimum version from a remote URL, pairs it with the installed version code, and offers
 * a dialog that opens the app market. checkUpdateByUrl arms a timeout, downloads the URL body on a
 * new thread, then returns to the main thread to read the installed version. Both numbers go to
 * the listener inside an Update whose update method calls showDialog. The timeout and the download
 * result share one lifetime definition, and the result path is skipped once that definition is
 * terminated.
 */
package com.lorratra.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import com.controllers.Controller;
import com.injections.Inject;
import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.Constants;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.GoogleStore;
import com.lorratra.utils.URLLoader;
import com.lorratra.utils.Utils;
import com.lorratra.utils.VersionListener;

import java.util.Random;

public class UpdateController extends Controller {
	private static final AdLog _log = AdLog.get(UpdateController.class);
	private static final int REQUEST_CODE = 11;

	@Inject
	private Context _context;

	@Inject
	private Lifetime _lifetime;

	@Override
	protected void onPreinitialize() {

	}

	/**
	 * The dialog can't be cancelled and has only a positive button; any throwable while building
	 * or showing it is logged and not rethrown.
	 */
	public void showDialog(@NonNull Activity activity) {
		try {
			new AlertDialog.Builder(activity)
					.setMessage("Needs an update")
					.setCancelable(false)
					.setPositiveButton("update", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GoogleStore.openAppMarket(_context);
							// show the dialog again so the user can't dismiss the required update
							Utils.safe(new Runnable() {
								@Override
								public void run() {
									showDialog(activity);
								}
							});
						}
					}).create().show();
		}
		catch (Throwable e) {
			e.printStackTrace();
			_log.e(e.getMessage());
		}
	}

	@SuppressWarnings("all")
	public void checkUpdateByUrl(@NonNull final VersionListener listener, int timeOutSeconds) {
		// The timeout runnable is bound to this definition's lifetime, and every outcome below
		// terminates the definition.
		final Lifetime.Definition def = _lifetime.define();
		Utils.delayInMainThread(_context, def.getLifetime(),
								new Runnable() {
									@Override
									public void run() {
										listener.onFail();
										def.terminate();
									}
								},
								Utils.secondsToMillis(timeOutSeconds));
		final String url = Ads.getSettings().checkVersionUrl;
		// With no URL configured the listener fails at once and no thread starts.
		if (url == null) {
			def.terminate();
			listener.onFail();
		}
		else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A random query value gives each request a distinct URL, e.g. the configured
					// url followed by ?random=-731.
					final String loadUrl = url + "?random=" + new Random().nextInt();
					_log.i(loadUrl);
					final byte[] bytes = URLLoader.load(loadUrl, _log);
					Utils.runInMainThread(_context, new Runnable() {
						@Override
						public void run() {
							// If the timeout has already terminated the definition and called
							// onFail, a late download result is dropped here.
							if (!def.isTerminated()) {
								if (bytes == null) {
									def.terminate();
									listener.onFail();
								}
								else {
									try {
										String data = new String(bytes, Constants.UTF_8);
										PackageInfo packageInfo = Utils.getPackageInfo(_context);
										if (packageInfo == null) {
											def.terminate();
											listener.onFail();
										}
										else {
											final int version = packageInfo.versionCode;
											// The body must be a bare decimal integer; text such
											// as 42 followed by a newline makes parseInt throw,
											// and the catch turns that into onFail. No comparison
											// happens here: with versionCode 40 and body 42, the
											// listener gets current 40 and remote 42.
											final int min = Integer.parseInt(data);
											_log.i("version current: " + version + ", min: " + min);
											def.terminate();
											listener.onSuccess(new VersionListener.Update() {
												@Override
												public void update(@NonNull Activity activity) {
													showDialog(activity);
												}

												@Override
												public int getCurrent() {
													return version;
												}

												@Override
												public int getRemote() {
													return min;
												}
											});
										}
									}
									catch (Throwable e) {
										e.printStackTrace();
										_log.e(e.getMessage());
										def.terminate();
										listener.onFail();
									}
								}
							}
						}
					});
				}
			}).start();
		}
	}
}
