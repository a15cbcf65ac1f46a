package com.lorratra.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.lorratra.Ads;
import com.lorratra.LocalServer;
import com.lorratra.utils.VersionListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    private final List<String> results = new ArrayList<>();
    private VersionListener.Update update;
    private final VersionListener listener = new VersionListener() {
        @Override
        public void onSuccess(Update update) {
            UpdateControllerTest.this.update = update;
            results.add("success " + update.getCurrent() + " " + update.getRemote());
        }

        @Override
        public void onFail() {
            results.add("fail");
        }
    };

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void remoteVersionReachesListenerAndUpdateOpensStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalServer server = new LocalServer(0).answer("/version", 200, "7")) {
            Ads.getSettings().checkVersionUrl = server.url("/version");
            Robolectric.setupContentProvider(InitializationProvider.class);
            Ads.get(app).resolve(UpdateController.class).checkUpdateByUrl(listener, 5);
            long deadline = System.currentTimeMillis() + 10_000;
            while (results.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals(List.of("success " + info.versionCode + " 7"), results);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        update.update(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
        // The update can't be dismissed: the dialog comes back.
        assertNotSame(dialog, ShadowAlertDialog.getLatestDialog());
    }
}
