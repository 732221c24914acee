/*
 * Reports whether there is an active network and it is connected, using the application context
 * stored by AmardigApplication.
 */
package com.fenrono.iran.amardig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {
    private NetworkChecker() {
    }

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)AmardigApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return (networkInfo != null) && networkInfo.isConnected();
    }
}
