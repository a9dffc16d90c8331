/*
 * Shows a dialog-styled screen for one event, received as a JSON string extra, where the user
 * confirms participation with a surname, first name and company. Those three values are saved in
 * the default shared preferences and used to prefill the form next time, then sent in the
 * background by an EventManager while a progress dialog shows. The task field is non-null only
 * while a send runs: sendParticipation ignores taps then, onPostExecute clears it, and onDestroy
 * cancels it. Turning the switch off closes the screen without sending.
 */
package fr.calvevik.baie;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fr.calvevik.baie.fragments.ProgressDialogFragment;
import fr.calvevik.baie.manager.EventManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveEmailDialogActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{

	/**
	 * Intent extra key whose value must be a JSON object string; only its "titre" is read.
	 */
	public static final String EXTRA_DATA = "extra_data_event";
	/**
	 * Keys under which the last submitted values are stored and read back to prefill the form.
	 */
	private static final String PREF_NOM = "pref_nom";
	private static final String PREF_PRENOM = "pref_prenom";
	private static final String PREF_SOCIETE = "pref_societe";

	/**
	 * Event title sent with the participation; stays null if the extra cannot be parsed.
	 */
	private String titre;

	/**
	 * Set when a send starts and cleared in onPostExecute or onDestroy, so at most one send runs
	 * at a time.
	 */
	private SendInfoParticipationTask task;
	private SharedPreferences app_preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receive_email_dialog);
		// Stretches the window to full width while the height wraps the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Typeface myriadProBold = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		String event = getIntent().getStringExtra(EXTRA_DATA);

		try
		{
			// optString gives an empty string when "titre" is absent.
			titre = new JSONObject(event).optString("titre");
			TextView tvTitle = (TextView) findViewById(R.id.tv_event_title);
			tvTitle.setTypeface(myriadProBold);
			tvTitle.setText(titre);
			((TextView) findViewById(R.id.label_participate)).setTypeface(myriadProBold);
			((TextView) findViewById(R.id.label_no)).setTypeface(myriadProBold);
			((TextView) findViewById(R.id.label_yes)).setTypeface(myriadProBold);
			SwitchCompat swt = (SwitchCompat) findViewById(R.id.switch_participate);
			swt.setOnCheckedChangeListener(this);
			// The listener is already registered, but it acts only when the switch turns off, so
			// this call leaves the screen open.
			swt.setChecked(true);

            ((EditText) findViewById(R.id.tv_nom)).setText(app_preferences.getString(PREF_NOM, ""));
            ((EditText) findViewById(R.id.tv_prenom)).setText(app_preferences.getString(PREF_PRENOM, ""));
            ((EditText) findViewById(R.id.company)).setText(app_preferences.getString(PREF_SOCIETE, ""));

		}
		catch (JSONException e)
		{
			// Malformed JSON skips the rest of the setup: no title, no switch listener and no
			// prefilled fields.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (this.task != null)
		{
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no toast or
			// finish reaches the destroyed screen.
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.switch_participate:
				if (!isChecked)
					finish();
				break;
		}
	}

	/**
	 * All three trimmed fields must be non-empty; a field holding only spaces is rejected.
	 */
	public void sendParticipation (View v)
	{
		if (this.task == null)
		{
			String nom = ((EditText)findViewById(R.id.tv_nom)).getText().toString().trim();
			String prenom = ((EditText)findViewById(R.id.tv_prenom)).getText().toString().trim();
			String societe = ((EditText)findViewById(R.id.company)).getText().toString().trim();

			if (!TextUtils.isEmpty(nom) && !TextUtils.isEmpty(prenom) && !TextUtils.isEmpty(societe))
			{
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putString(PREF_NOM, nom);
                editor.putString(PREF_PRENOM, prenom);
                editor.putString(PREF_SOCIETE, societe);
                // The values are stored before sending, so they are kept even when the send fails.
                editor.commit();

				task = new SendInfoParticipationTask(nom, prenom, societe, titre);
				task.execute();
			}
			else
				Toast.makeText(this, "Tous les champs sont obligatoires", Toast.LENGTH_SHORT).show();
		}

	}

	class SendInfoParticipationTask extends AsyncTask<Void, Void, String>
	{

		private String nom;
		private String prenom;
		private String societe;
		private String titre;

		public SendInfoParticipationTask (String nom, String prenom, String societe, String titre)
		{
			this.nom = nom;
			this.prenom = prenom;
			this.societe = societe;
			this.titre = titre;
		}

		@Override
		protected void onPreExecute()
		{
			showProgress(true);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			EventManager eventManager = new EventManager();
			String reponse = null;

			try
			{
				// An IOException leaves reponse null, which onPostExecute reports as a send error.
				reponse = eventManager.sendInfoParticipation(nom, prenom, societe, titre);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return reponse;
		}

		@Override
		protected void onPostExecute(String reponse)
		{
			// Cleared first, so after a failure the user can tap again and start a new send.
			task = null;

			try
			{
				showProgress(false);

				// A null reply, which comes from an IOException, or an empty reply counts as a
				// failure and leaves the screen open.
				if (TextUtils.isEmpty(reponse))
					Toast.makeText(ReceiveEmailDialogActivity.this, "Erreur lors de  l'envoi", Toast.LENGTH_SHORT).show();
				else
				{
					Log.i("ReceiveEmailDialog", "result= " + reponse);
					Toast.makeText(ReceiveEmailDialogActivity.this, "Envoi réussi", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The progress dialog is found again by the tag "progress"; hiding it does nothing when no
	 * dialog is found.
	 */
	private void showProgress (boolean show)
	{
		if (show)
		{
			ProgressDialogFragment.newInstance("Envoi en cours...").show(getSupportFragmentManager(), "progress");
		}
		else
		{
			ProgressDialogFragment pdF = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
			if (pdF != null)
				pdF.dismiss();
		}
	}
}
