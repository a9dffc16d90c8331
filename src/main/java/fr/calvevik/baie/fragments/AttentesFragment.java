/*
 * Screen where a user confirms an access request by typing a code. Submitting starts a background
 * task that POSTs the code and the stored email, then blocks for up to 30 seconds waiting for the
 * reply. A reply whose "reponse" object has "success" true sets the "enregistree" flag and opens
 * the member list; any other outcome shows an error dialog. "Refaire" clears both stored flags and
 * returns to the home screen. The action bar hides while the field has focus or the layout shrinks
 * as the keyboard would make it.
 */
package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import fr.calvevik.baie.HomeActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.TrombinoscopeActivity_;
import fr.calvevik.baie.constante.Constante;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.layout_attentes)
public class AttentesFragment extends Fragment implements Constante, View.OnFocusChangeListener {

    /**
     * Set on the main thread in onclick and read by the background task, which is started only
     * after it is set.
     */
    private String code;

    @ViewById
    protected EditText edtAttentes;

    @ViewById
    protected RelativeLayout actionBar;

    @ViewById
    protected RelativeLayout activityRootView;

    @ViewById(R.id.validez)
    Button valider;

    @ViewById(R.id.progress_bar)
    View progress;

    @ViewById(R.id.tv_descript)
    TextView tvDescription;

    @ViewById(R.id.tv_refaire)
    TextView tvRefaire;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean enregistree = sharedPreferences.getBoolean("enregistree", false);

        // A registered user is sent straight to the member list when this fragment is created.
        if (enregistree) {
            Intent intent = new Intent(getActivity(), TrombinoscopeActivity_.class);
            startActivity(intent);
        }

    }

    @Click(R.id.validez)
    public void onclick() {
        code = edtAttentes.getText().toString().trim();

        // The input is trimmed, so a code of only spaces counts as empty.
        if (code.length() == 0) {

            Toast.makeText(getActivity(), " Le champ email ne doit pas être vide ", Toast.LENGTH_LONG).show();

        } else {

            new AsyncTaskAttentes().execute();
        }

    }

    @Click(R.id.tv_refaire)
    protected void refaire() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both flags are reset to false, which is the state AlertDFragment routes to the home
        // screen.
        sharedPreferences.edit().putBoolean("demande_acces", false).apply();
        sharedPreferences.edit().putBoolean("enregistree", false).apply();
        Intent i = new Intent(getActivity(), HomeActivity_.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        getActivity().finish();
    }

    @AfterViews
    protected void init() {

        Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

        tvDescription.setTypeface(MYRIADPRO_REGULAR);
        tvRefaire.setTypeface(MYRIADPRO_REGULAR);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The root view's height minus this layout's height. A gap over 100 pixels is
                // taken as the keyboard being shown; for example, 1920 minus 1100 gives 820, so
                // the bar is hidden.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    actionBar.setVisibility(View.GONE);
                } else {
                    actionBar.setVisibility(View.VISIBLE);
                }
            }
        });

        edtAttentes.setOnFocusChangeListener(this);
    }


    /**
     * Blocks the calling thread until the reply arrives, so it runs only from doInBackground.
     * Waiting like this on the main thread would stall, because Volley delivers its result on that
     * thread.
     */
    private JSONObject sendRegistrationToServer(String code) throws JSONException, InterruptedException, ExecutionException, TimeoutException {

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String url = "https://api.example/demandes/confirm";


        JSONObject dataToSend = new JSONObject();


        dataToSend.put("code", code);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // If no email is stored, putting null removes the "email" key, so the request is sent
        // without it.
        String email = sharedPreferences.getString("trombi_email", null);

        dataToSend.put("email", email);


        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // The future is both the success and the error listener. A server error therefore surfaces
        // as an ExecutionException from get.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, dataToSend, future, future) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("accept", "application/json");

                return headers;
            }
        };

        // 30-second socket timeout, one retry, backoff multiplier 1.0.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        req.setShouldCache(false);
        queue.add(req);

        // Throws TimeoutException if no reply arrives within 30 seconds.
        JSONObject response = future.get(30L, TimeUnit.SECONDS);

        Log.i("reponse", "response code = " + response.toString());

        return response;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {

            actionBar.setVisibility(View.GONE);
        }

    }


    public class AsyncTaskAttentes extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public void onPreExecute() {

            progress.setVisibility(View.VISIBLE);
            valider.setEnabled(false);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject json = null;
            // Any of the four caught exceptions leaves json null, and onPostExecute treats null as
            // a refusal.
            try {
                json = sendRegistrationToServer(code);

            } catch (JSONException e) {

                e.printStackTrace();

            } catch (InterruptedException e) {

                e.printStackTrace();

            } catch (ExecutionException e) {

                e.printStackTrace();

            } catch (TimeoutException e) {

                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            progress.setVisibility(View.GONE);

            valider.setEnabled(true);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // a failed request leaves no response: treat it as a refusal
            JSONObject reponse = response != null ? response.optJSONObject("reponse") : null;
            // optBoolean gives false when "success" is missing or not a boolean.
            boolean enregistre = reponse != null && reponse.optBoolean("success");

            System.out.println("enregistre json " + enregistre);

            if (enregistre) {

                sharedPreferences.edit().putBoolean("enregistree", true).apply();

                Intent i = new Intent(getActivity(), TrombinoscopeActivity_.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                getActivity().finish();

            } else {

                // Shown for a refusal and for every failed request.
                ErreurFragment dFragment = new ErreurFragment();
                // Show DialogFragment
                dFragment.show(getActivity().getFragmentManager(), "Dialog Fragment");
            }
        }

    }

}
