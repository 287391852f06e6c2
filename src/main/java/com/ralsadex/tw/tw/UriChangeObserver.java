/*
 * Registers each instance with the TWDataManager for one URI, or for every URI in an array. This
 * happens in the constructor, before any subclass fields are initialized.
 */
package com.ralsadex.tw.tw;

import android.net.Uri;

import com.ralsadex.tw.core.base.TWEnvHelp;

public abstract class UriChangeObserver {
	
	public UriChangeObserver(Uri uri) {
		TWEnvHelp.getTWDataManager().registerChangeNotifier(uri, this);
	}
	
	
	public UriChangeObserver(Uri[] uris) {
		for (int i = 0; i < uris.length; i++) {
			TWEnvHelp.getTWDataManager().registerChangeNotifier(uris[i], this);
		}		
	}
	
	public abstract void onChange(boolean selfChange);
    
}
