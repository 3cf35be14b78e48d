/*
 * Connects the plugin lifecycle to the login adapter. Initialization passes the activity and the
 * app id's string form to Init, and activity results are forwarded to QuickLoginEnd; the remaining
 * hooks do nothing.
 */
package com.elriren.apollo.adapters.wtlogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elriren.apollo.ApolloPlugin;

public class WTLoginPlugin extends ApolloPlugin {

	public static WTLoginPlugin Instance = new WTLoginPlugin();
	
	@Override
	public boolean OnInitialize(Activity atv, Object appID) {
		// The toString of appID must be decimal digits because Init parses it; a null appID throws
		// here.
		return WTLoginHelperAdapter.GetInstance().Init(atv, appID.toString());
	}

	@Override
	public void OnResume() {
		
	}

	@Override
	public void OnPause() {
		
	}

	@Override
	public void OnDestroy(Activity atv) {
		
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG_CZ","WTLoginPlugin OnActivityResult code and code :" + requestCode + " " + resultCode);
		WTLoginHelperAdapter.GetInstance().QuickLoginEnd(requestCode, resultCode, data);
	}
	
	public void HandleCallback(Intent newIntent)
	{
		
	}
}
