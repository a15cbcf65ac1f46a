package com.lorratra.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface VersionListener {
    void onSuccess(Update update);

    void onFail();

    interface Update {
        /**
         * Asks the user to update the app.
         */
        void update(@NonNull Activity activity);

        /**
         * The app's version code.
         */
        int getCurrent();

        /**
         * The version code the server answered with.
         */
        int getRemote();
    }
}
