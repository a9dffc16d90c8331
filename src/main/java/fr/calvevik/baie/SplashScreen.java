package fr.calvevik.baie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.fragments.AlertDFragment;
import fr.calvevik.baie.fragments.ConnectionInternetFragment;
import fr.calvevik.baie.fragments.MiseAjourForce;
import fr.calvevik.baie.service.AppPreferences;
import fr.calvevik.baie.service.GCMRegistrationIntentService;
import fr.calvevik.baie.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen: checks the latest published version online, then waits for a push registration
 * token before opening the screen that matches the registration state.
 */
@EActivity(R.layout.layout_splashscreen)
public class SplashScreen extends FragmentActivity implements Constante
{

	private BroadcastReceiver mRegistrationGCMReceiver;
	private static int SPLASH_TIME_OUT = 2000;
	private AsyncTaskSplashScreen mTask;
	private static final String URL = "http://updates.example/versions/getLastAndroid";

    private SharedPreferences sharedPreferences;
	private String version;
	private boolean etat;
	private int device;
	private boolean onReceiveReg;
	private final Handler mHandler = new Handler();

	@AfterInject
	protected void init ()
	{
		// Opening and closing the manager right away makes database creation or upgrade happen at
		// startup.
		DatabaseManager manager = new DatabaseManager(this);
		manager.close();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mRegistrationGCMReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive (Context context, Intent intent)
			{
				onReceiveReg = true;
			}
		};


		if (Utils.isConnected(this))
		{
			mTask = new AsyncTaskSplashScreen();
			mTask.execute();
		}
		else
		{
			// Offline with no stored token: the app cannot register, so a connection dialog is
			// shown instead of continuing.
			if (TextUtils.isEmpty(sharedPreferences.getString(AppPreferences.REGISTRATION_TOKEN, "")))
			{
				ConnectionInternetFragment dFragment = new ConnectionInternetFragment();
				dFragment.show(getFragmentManager(), "Dialog Fragment");
			}
			else
			{
				// A token saved earlier counts as already registered, so the delayed check goes
				// straight to home.
				onReceiveReg = true;
				mHandler.postDelayed(mRunnable, SPLASH_TIME_OUT);
			}
		}
	}

	public void attemptToGetRegTokenAndExit ()
	{
		Log.i("SplashActivity", "onAttemptToGetReg");
		startService(new Intent(this, GCMRegistrationIntentService.class));

		mHandler.postDelayed(mRunnable, SPLASH_TIME_OUT);
	}

	/**
	 * Polls every SPLASH_TIME_OUT ms (2000) until a registration broadcast sets onReceiveReg, then
	 * opens home once and resets the flag. onDestroy removes it, so no check outlives the screen.
	 */
	public Runnable mRunnable = new Runnable() {
		@Override public void run() {
			if (onReceiveReg)
			{
				goToHome();
				onReceiveReg = false;
			}
			else
				mHandler.postDelayed(mRunnable, SPLASH_TIME_OUT);

		}
	};

	@Override
	public void onResume ()
	{

		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationGCMReceiver, new IntentFilter(AppPreferences.REGISTRATION_COMPLETE));
	}

	@Override public void onPause() {
		// The receiver only listens while resumed; a "registrationComplete" broadcast sent while
		// paused is lost and polling continues.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationGCMReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		mHandler.removeCallbacks(mRunnable);
		if (mTask != null)
		{
			mTask.cancel(true);
			mTask = null;
		}
	}

	public void goToHome ()
	{
		// As AlertDFragment's cancel: a completed registration wins over a pending access request;
		// with neither flag set, the user goes to the request form.
		Intent i;
		if (sharedPreferences.getBoolean("enregistree", false))
			i = new Intent(SplashScreen.this, TrombinoscopeActivity_.class);
		else if (sharedPreferences.getBoolean("demande_acces", false))
			i = new Intent(SplashScreen.this, DemandeDaccesActivity_.class);
		else
			i = new Intent(SplashScreen.this, HomeActivity_.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}

	/**
	 * Async task fetching the latest published app version from the server
	 * */
	public class AsyncTaskSplashScreen extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			InputStream is;
			try
			{
				URL url = new URL(URL);
				// This static call turns off redirect following for every HttpURLConnection in the
				// process, not just this one.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Only the connect phase is bounded to 2 s; reading the response has no timeout.
				con.setConnectTimeout(2000);
				is = con.getInputStream();
			}
			catch (Exception e)
			{
				is = null;
				e.printStackTrace();
			}

			System.out.println("Input steam is = " + is);

			if (is == null)
				return null;
			else
			{
				String json = Utils.convertInputstreamToString(is);

				try
				{
					JSONObject jObj = new JSONObject(json);
					version = jObj.optString("version");
					Log.i("version ws", "version ws"+version);
					etat = jObj.optBoolean("etat");
					device = jObj.optInt("device");
				}
				catch (JSONException e)
				{
					Log.i("JSON Parser", "Error parsing data " + e.toString());
					e.printStackTrace();
				}
				Log.i("json ", "json "+json);


				return json;

			}


		}

		@Override
		protected void onPostExecute(String result)
		{
			mTask = null;
			String version1 = "1.1";

			Log.i("version name", "version name"+version1);
			// Goes on normally when the check failed or its reply could not be parsed, the server
			// version equals "1.1", or the reply's device is non-zero. Otherwise etat chooses
			// between a forced-update dialog and a plain alert.
			if (TextUtils.isEmpty(result) || version == null || version.equals(version1) || device!=0)
				attemptToGetRegTokenAndExit();
			else if (etat)
			{
				MiseAjourForce dFragment = new MiseAjourForce();
				dFragment.show(getFragmentManager(), "Dialog Fragment2");
			}
			else
			{
				AlertDFragment dFragment = new AlertDFragment();
				dFragment.show(getFragmentManager(), "Dialog Fragment");
			}

		}
	}

}
