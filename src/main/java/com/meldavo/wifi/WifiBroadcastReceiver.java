/*
 * Runs when its broadcast is received and records whether the Wi-Fi network is connected. It
 * writes "wifi" or "cell" into the shared static StringConstant.sProtocol.
 */
package com.meldavo.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.meldavo.util.StringConstant;

public class WifiBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	
    	NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	
    	// Every state other than a connected Wi-Fi network, including having no connection at all,
    	// is recorded as "cell".
    	if (wifiNetInfo.isConnected()) { 
    		StringConstant.sProtocol = "wifi";
    	} else {
    		StringConstant.sProtocol = "cell";
    	}
    }
}
