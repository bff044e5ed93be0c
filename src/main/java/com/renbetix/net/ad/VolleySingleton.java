/*
 * Declares an Application subclass with no members, so it behaves exactly like the base
 * Application.
 */
package com.renbetix.net.ad;

import android.app.Application;

public class VolleySingleton extends Application {
}
