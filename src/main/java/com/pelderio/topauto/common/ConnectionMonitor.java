/*
 * Receives connectivity-change broadcasts and records the current network kind in the static
 * netType, which other code reads without a reference to the receiver. netType stays null until
 * the first broadcast arrives.
 */
package com.pelderio.topauto.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionMonitor extends BroadcastReceiver{

    public static NetType netType;
    public static boolean useAgentAddress;

    public static enum NetType {
        NO_CONNECT,
        WIFI,
        CN_MOBILE,
        CN_TELECOM,
        CN_UNICOM,
        OTHER_3G
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // The no-connectivity extra defaults to false, so a broadcast without it is treated as
            // connected.
            boolean isNoConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!isNoConnect) {
                NetworkInfo aNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Wi-Fi maps to WIFI and any mobile network to OTHER_3G; other network types leave
                // the previous value unchanged.
                switch (aNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        netType = NetType.WIFI;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    {
                        netType = NetType.OTHER_3G;
                    }
                        break;
                }
            } else {
                netType = NetType.NO_CONNECT;
            }
        }
    }
}
