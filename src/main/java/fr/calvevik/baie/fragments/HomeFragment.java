/*
 * Collects name, first name, phone and email for an access request, hands them to the registration
 * service, and waits for a local broadcast to show the result. The receiver is created in
 * onActivityCreated and registered only between onResume and onPause; it reads a reply stored
 * under json_reponse in the default shared preferences. A successful reply marks the request as
 * made and shows the confirmation dialog, whose Ok button closes the activity; any other reply
 * shows a toast asking the user to check the email address. The saisir_code link skips the form
 * and opens the access-code screen, and the action bar hides while the keyboard is up.
 */
package fr.calvevik.baie.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.calvevik.baie.DemandeDaccesActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.service.AppPreferences;
import fr.calvevik.baie.service.GCMRegistrationIntentService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.layout_home_fragment)
public class HomeFragment extends Fragment implements View.OnFocusChangeListener {

    @ViewById(R.id.action_bar_rl)
    RelativeLayout actionBar;

    @ViewById(R.id.tv_action_bar)
    protected TextView tvAction;

    @ViewById(R.id.edt_nom)
    protected EditText edtNom;

    @ViewById(R.id.edt_prenom)
    protected EditText edtPrenom;

    @ViewById(R.id.edt_tel)
    protected EditText edtTel;

    @ViewById(R.id.edt_email)
    protected EditText edtEmail;

    @ViewById(R.id.saisir_code)
    TextView saisirCode;

    @ViewById(R.id.tv_demande_acces)
    TextView tvDemandeAcces;

    @ViewById(R.id.demande_acces)
    Button button;

    @ViewById
    protected RelativeLayout activityRootView;

    @ViewById(R.id.activityRoot)
    protected LinearLayout activityRoot;

    @ViewById(R.id.progress_bar)
    View progress;

    /**
     * Created in onActivityCreated, which runs before onResume registers it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @AfterViews
    public void init() {


        Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(getActivity().getAssets()
                , "fonts/MYRIADPRO-BOLD.OTF");
        Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(getActivity().getAssets()
                , "fonts/MYRIADPRO-REGULAR.OTF");
        // Focusing any of the four fields hides the action bar at once; see onFocusChange.
        edtNom.setOnFocusChangeListener(this);
        edtPrenom.setOnFocusChangeListener(this);
        edtTel.setOnFocusChangeListener(this);
        edtEmail.setOnFocusChangeListener(this);
        saisirCode.setTypeface(MYRIADPRO_REGULAR);
        tvAction.setTypeface(MYRIADPRO_BOLD);
        tvDemandeAcces.setTypeface(MYRIADPRO_BOLD);

        // Hide the action bar while the soft keyboard takes up screen height
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference grows when activityRootView is resized inside the window, as by
                // the keyboard. For example, 1920 - 1100 = 820 is over 100 and hides the bar,
                // while equal heights give 0 and show it again.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    actionBar.setVisibility(View.GONE);
                } else {
                    actionBar.setVisibility(View.VISIBLE);
                }

            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Progress and button are reset before any parsing, so the form is usable again
                // even when the reply is missing or malformed.
                progress.setVisibility(View.GONE);
                button.setEnabled(true);

                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                // Null when no reply is stored, in which case the receiver does nothing more.
                String json = sharedPreferences.getString("json_reponse", null);
                boolean sentToken = sharedPreferences
                        .getBoolean(AppPreferences.SENT_TOKEN_TO_SERVER, false);
                String token = null;
                if (sentToken) {
                    token = sharedPreferences.getString(AppPreferences.REGISTRATION_TOKEN, "");
                }
                if (json != null) {
                    try {
                        JSONObject reponse = new JSONObject(json);
                        // Expects a shape like {"reponse":{"success":true}}; a missing "reponse"
                        // object throws the JSONException caught below.
                        JSONObject successObj = reponse.getJSONObject("reponse");

                        // optBoolean returns false when success is absent, which takes the toast
                        // branch.
                        if (successObj.optBoolean("success")) {
                            // Records the request in the same flag that saisirCode sets.
                            sharedPreferences.edit().putBoolean("demande_acces", true).apply();
                            DemandeConfirmFragment dFragment = new DemandeConfirmFragment();
                            // Show DialogFragment
                            dFragment.show(getActivity().getFragmentManager(), "Dialog Fragment");
                            System.out.println("json handle " + json);

                        } else{
                            Toast.makeText(getActivity(), "Vérifiez votre adresse email"
                                    , Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so a broadcast sent while this fragment is paused is not
        // received here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(AppPreferences.REGISTRATION_COMPLETE));
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    @Click(R.id.saisir_code)
    protected void saisirCode() {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Marks a request as made and enregistree as false, then replaces this screen with the
        // access-code activity.
        sharedPreferences.edit().putBoolean("demande_acces", true).apply();
        sharedPreferences.edit().putBoolean("enregistree", false).apply();

        Intent i = new Intent(getActivity(), DemandeDaccesActivity_.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // Finishing removes this screen from the back stack, so Back does not return to the form.
        getActivity().finish();
    }

    /**
     * Sends the request through the registration service; the result comes back through the
     * broadcast receiver.
     */
    @Click(R.id.demande_acces)
    public void onclick() {
        // The email is kept under trombi_email in addition to being sent with the request.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("trombi_email", edtEmail.getText().toString()).apply();
        progress.setVisibility(View.VISIBLE);
        // Stays disabled until the broadcast receiver enables it again.
        button.setEnabled(false);

        Intent intent = new Intent(getActivity(), GCMRegistrationIntentService.class);
        intent.putExtra(GCMRegistrationIntentService.EXTRA_NOM, edtNom.getText().toString());
        intent.putExtra(GCMRegistrationIntentService.EXTRA_PRENOM, edtPrenom.getText().toString());
        intent.putExtra(GCMRegistrationIntentService.EXTRA_TEL, edtTel.getText().toString());
        intent.putExtra(GCMRegistrationIntentService.EXTRA_EMAIL, edtEmail.getText().toString());
        getActivity().startService(intent);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus hides the bar; showing it again is left to the global layout
        // listener.
        if (hasFocus) {
            actionBar.setVisibility(View.GONE);
        }
    }
}
