/*
 * Reference-counts users of connectivity tracking. The first goIn reads the current state, creates
 * the listener list and registers a CONNECTIVITY_ACTION receiver on the application context from
 * TWEnvHelp. The goOut that brings the count back to zero drops the listeners and unregisters the
 * receiver. While registered, the receiver checks the active network again on each broadcast, and
 * only when the connected state flips does it store the new state and call the listeners.
 */
package com.ralsadex.tw.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralsadex.tw.core.proguard.NoNeedProguard;

import java.util.ArrayList;

public class NetworkConnectivityManager implements NoNeedProguard {

    private static final String TAG = "NCM";
    
    private boolean mConnectivity;
    private BroadcastReceiver mConnectivityReceiver;
    
    /**
     * Counts goIn calls not yet matched by goOut. For example, goIn, goIn, goOut leaves 1, so the
     * receiver stays registered.
     */
    private int mOnlineCount;
    /**
     * Exists only while the count is above zero: it is created on the first goIn and set to null
     * on the last goOut, so listeners must be added and removed in between.
     */
    private ArrayList<ConnectivityListener> mListeners;

    public void goIn() {
        mOnlineCount++;
        if (mOnlineCount == 1) {
            registerConnectivityReceiver();
        }
    }

    private void registerConnectivityReceiver() {
        // Seeds the cached state, so the receiver reports only later changes measured against it.
        mConnectivity = isNetworkConnected(TWEnvHelp.getApplicationContext());
        mListeners = new ArrayList<ConnectivityListener>(3);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectivityReceiver = new ConnectivityChangeReceiver();
        TWEnvHelp.getApplicationContext().registerReceiver(mConnectivityReceiver, filter);
    }

    public boolean getConnectivityState(){
    	return mConnectivity;
    }
    
    public void goOut() {
        mOnlineCount--;
        if (mOnlineCount == 0) {
            unregisterConnectivityReceiver();
        }
    }

    public void addNetworkConnectivityListener(ConnectivityListener listener) {
        mListeners.add(listener);
    }

    public void removeNetworkConnectivityListener(ConnectivityListener listener) {
        mListeners.remove(listener);
    }

    private void unregisterConnectivityReceiver() {
        mListeners.clear();
        mListeners = null;
        TWEnvHelp.getApplicationContext().unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Connected means an active network exists and reports isConnected. The finally block logs how
     * long the lookup took on both return paths.
     */
    public static boolean isNetworkConnected(Context context) {
        long start = System.currentTimeMillis();
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = mgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } finally {
            Log.d(TAG, "time = " + (System.currentTimeMillis() - start));
        }
    }
    
    /**
     * True when the active network's type is TYPE_MOBILE; a missing service or no active network
     * gives false.
     */
    public static boolean isMobileNetWorkConnected(Context context){
    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    	if (connManager != null) {
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            if (activeNetInfo != null
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
    	return false;
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback.
        for (ConnectivityListener listener : new ArrayList<ConnectivityListener>(mListeners)) {
            listener.onConnectivityChanged();
        }
    }

    public interface ConnectivityListener {
        public void onConnectivityChanged();
    }

    private class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean connectivity = isNetworkConnected(context);
                // Broadcasts that leave the state unchanged stop here, so listeners hear only real
                // transitions.
                if (connectivity != mConnectivity) {
                    mConnectivity = connectivity;
                    Log.d(TAG, "mConnectivity = " + mConnectivity);
                    notifyListeners();
                }
            }
        }
    }
}
