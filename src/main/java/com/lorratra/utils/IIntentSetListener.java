/*
 * A callback given an Intent so the implementer can set it up.
 */
package com.lorratra.utils;

import android.content.Intent;

public interface IIntentSetListener {
    void configIntent(Intent intent);
}
