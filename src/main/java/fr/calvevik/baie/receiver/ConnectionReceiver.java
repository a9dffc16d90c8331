/*
 * Reacts to each broadcast by checking Utils.isConnected and, when that reports no connection,
 * constructs a ConnectionInternetFragment.
 */
package fr.calvevik.baie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.calvevik.baie.fragments.ConnectionInternetFragment;
import fr.calvevik.baie.utils.Utils;

public class ConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Utils.isConnected(context)) {

			new ConnectionInternetFragment();

		}
	}

}
