/*
 * Shows a searchable member list split into two tabs, current and former members. Once the
 * activity exists, a background task loads one page of members from the web service, saving it
 * locally, or from the local store when that fails; its result is split by member state into two
 * lists, and the list for the active tab is bound to a fresh adapter. Typing filters the bound
 * adapter, which reports its result count back through onFilterPublished to show or hide the empty
 * view. Switching tabs clears the search and rebinds the stored list for that tab. Tapping a row
 * opens that member's profile.
 */
package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calvevik.baie.ProfilAdherentActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.adapter.AdherentAdapter;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.AdherentManager;
import fr.calvevik.baie.manager.EntrepriseManager;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.HideSoftKeyboardHelper;
import fr.calvevik.baie.view.LoadMoreListView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EFragment(R.layout.layout_adherent_fragment)
public class AdherentFragment extends Fragment implements AdherentAdapter.OnFilterPublishedListener {

    @ViewById(R.id.edt_recherche)
    protected EditText edtRecherche;

    @ViewById(R.id.listAdherent_id)
    protected ListView listViewAdherent;

    @ViewById(R.id.empty_result)
    protected TextView emptyResultView;

    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;

    private AdherentAdapter adapter;

    /**
     * Every member from the latest load, of either state; onFilterPublished uses it to tell
     * "nothing loaded" apart from "nothing matches".
     */
    private ArrayList<Adherent> listAdherent = new ArrayList<Adherent>();
    /**
     * Members and former members of the latest load, bound when their tab is chosen.
     */
    private ArrayList<Adherent> listAdherentsActuels = new ArrayList<Adherent>();
    private ArrayList<Adherent> listAnciensAdherents = new ArrayList<Adherent>();

    /**
     * Non-null only while a load runs. It is cleared in onPostExecute and onDestroy, and
     * fetchAdherent starts a new task only when it is null.
     */
    private AsynckTaskAdherent mTask;

    @ViewById(R.id.label_adherent)
    protected TextView labelAdherent;

    @ViewById(R.id.label_ancien)
    protected TextView labelAcien;

    @ViewById(R.id.tab_adherent)
    protected View tabAdherent;

    @ViewById(R.id.tab_ancien)
    protected View tabAncien;

    @ViewById(R.id.rl_adherent)
    protected RelativeLayout adherentAction;

    @ViewById(R.id.rl_ancien)
    protected RelativeLayout ancienAction;

    /**
     * Active tab: 1 for current members, 2 for former members. onPostExecute reads it to choose
     * which list to bind.
     */
    private int state = 1;

    /**
     * Page number sent to the web service. It starts at 1 and goes up by one after each non-empty
     * load; the progress bar is shown only while it is 1.
     */
    private int nextPage=1;

    @AfterViews
    protected void init() {

        Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");

        edtRecherche.setTypeface(MYRIADPRO_SEMIBOLDIT);
        HideSoftKeyboardHelper.setupUI(getView(), getActivity());

        // Starts empty; the first finished load replaces it with an adapter bound to real data.
        adapter = new AdherentAdapter(getActivity(), this, AdherentAdapter.TYPE_ADHERENT);

        listViewAdherent.setAdapter(adapter);

        listViewAdherent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), ProfilAdherentActivity_.class);
                Adherent adherent = adapter.getItem(position);
                // The member goes to the profile screen under the same extra key that
                // fetchAdherent reads as its tag from this activity's intent.
                intent.putExtra("fr.calvevik.trombinoscope.tag", adherent);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        edtRecherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit filters the current adapter. The count comes back asynchronously
                // through onFilterPublished.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onFilterPublished(int resultsCount) {

        // The empty view shows when the filter matches nothing or when no members were loaded at
        // all. For example, a count of 5 with an empty listAdherent still shows it.
        if (resultsCount > 0 && !listAdherent.isEmpty()) {

            emptyResultView.setVisibility(View.GONE);
            listViewAdherent.setEmptyView(null);

        } else {

            emptyResultView.setVisibility(View.VISIBLE);
            listViewAdherent.setEmptyView(emptyResultView);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load waits until the activity exists because fetchAdherent reads the
        // activity's intent.
        fetchAdherent(nextPage);

    }

    /**
     * Starts at most one load at a time; a call made while a task is running is dropped, not
     * queued. The tag comes from the activity intent, and a value of "back" makes the task skip
     * the network.
     */
    public void fetchAdherent(int page) {

        String tag = getActivity().getIntent().getStringExtra("fr.calvevik.trombinoscope.tag");

        if (mTask == null) {

            mTask = new AsynckTaskAdherent();
            mTask.execute(tag,String.valueOf(page));

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTask != null) {

            // Once cancelled, the task's onPostExecute does not run, so clearing mTask here is
            // what allows a later fetchAdherent call to start a new load.
            mTask.cancel(true);
            mTask = null;

        }
    }

    @Click(R.id.rl_adherent)
    public void onClickAdherent() {

        if (state != 1) {

            state = 1;
            // Clearing the text fires the watcher on the old adapter. The new adapter built below
            // starts with all rows of its list.
            edtRecherche.setText("");

            labelAdherent.setTextColor(ContextCompat.getColor(getActivity(),R.color.tab_color_adherent_active));
            tabAdherent.setBackgroundResource(R.color.tab_color_adherent_active);

            labelAcien.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.black));
            tabAncien.setBackgroundResource(R.color.tab_color_adherent_inactive);

            // Binds the current-members list kept from the last load; nothing is fetched again.
            adapter = new AdherentAdapter(getActivity(), this, AdherentAdapter.TYPE_ADHERENT);
            adapter.bindData(listAdherentsActuels);
            listViewAdherent.setAdapter(adapter);

        }

    }

    @Click(R.id.rl_ancien)
    public void onClickAncien() {

        if (state != 2) {

            state = 2;
            edtRecherche.setText("");

            labelAcien.setTextColor(ContextCompat.getColor(getActivity(),R.color.tab_color_adherent_active));
            tabAncien.setBackgroundResource(R.color.tab_color_adherent_active);

            labelAdherent.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.black));
            tabAdherent.setBackgroundResource(R.color.tab_color_adherent_inactive);

            adapter = new AdherentAdapter(getActivity(), this, AdherentAdapter.TYPE_ADHERENT);
            // Binds the former-members list kept from the last load.
            adapter.bindData(listAnciensAdherents);
            listViewAdherent.setAdapter(adapter);
        }

    }

    /**
     * Loads one page of members. A successful web call replaces the stored members and companies;
     * on failure, offline, or the "back" tag, it reads the stored members instead.
     */
    class AsynckTaskAdherent extends AsyncTask<String, Void, ArrayList<Adherent>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.i("onPreExecute","onPreExecute");

            // Search stays disabled until onPostExecute re-enables it.
            edtRecherche.setEnabled(false);

            if(nextPage==1)
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected ArrayList<Adherent> doInBackground(String... params) {


            // Stays null unless the web call returns a list; null then sends control to the
            // local-store fallback below.
            ArrayList<Adherent> adherentList = null;
            JSONArray entreprisesJSONArray = null;

            // check network connection
            if (Utils.isConnected(App.getInstance())) {

                // WebService

                if (!params[0].equalsIgnoreCase("back")) {

                    // params[0] is the tag and params[1] is the page number as text.
                    adherentList = new AdherentManager().getAdherents(params[1]);
                    if (adherentList != null) {

                        DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                        // Deleting before inserting leaves only this page in the store. If page 2
                        // returns 20 members, the store afterwards holds those 20 and none from
                        // page 1.
                        databaseManager.deleteAllAdherents();
                        databaseManager.insertAllAdherent(adherentList);

                        // refresh the stored entreprises from the web service
                        entreprisesJSONArray = new EntrepriseManager().getEntreprises(1);
                        if (entreprisesJSONArray != null) {

                            databaseManager.deleteAllEntreprises();
                            databaseManager.insertEntreprises(entreprisesJSONArray);
                        }

                        // This connection is opened only in the success branch; the fallback below
                        // opens and closes its own.
                        databaseManager.close();
                    }
                }
            }

            if (adherentList == null) {

                // get data from database
                DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                adherentList = databaseManager.getAllAdherent();
                databaseManager.close();
            }

            return adherentList;
        }

        @Override
        protected void onPostExecute(final ArrayList<Adherent> adherents) {


            Log.i("onPostExecute", "onPostExecute");

            progressBar.setVisibility(View.GONE);

            // Clearing the task here lets the next fetchAdherent call start a new load.
            mTask = null;

            edtRecherche.setEnabled(true);
            emptyResultView.setVisibility(View.GONE);

            ((LoadMoreListView)listViewAdherent).onLoadMoreComplete();

            // Each load replaces all three lists rather than adding to them. A member whose state
            // id matches neither constant goes into neither tab list.
            listAdherent=adherents;
            listAdherentsActuels = new ArrayList<Adherent>();
            listAnciensAdherents = new ArrayList<Adherent>();
            for (Adherent adherent : adherents) {
                if (adherent.getEtatsAdherentsId() == Adherent.ETATS_ADH_NORMAL)
                    listAdherentsActuels.add(adherent);
                else if (adherent.getEtatsAdherentsId() == Adherent.ETATS_ADH_ANCIEN)
                    listAnciensAdherents.add(adherent);
            }

            // Only a non-empty result advances the page and rebinds. An empty result leaves the
            // adapter set earlier in place.
            if(!adherents.isEmpty()) {


                nextPage++;

                // The list's scroll state is saved before the adapter is swapped and restored
                // after, so the list does not jump back to the top.
                Parcelable parcelable = listViewAdherent.onSaveInstanceState();

                adapter = new AdherentAdapter(getActivity(), AdherentFragment.this, AdherentAdapter.TYPE_ADHERENT);
                adapter.bindData(state == 1 ? listAdherentsActuels : listAnciensAdherents);
                listViewAdherent.setAdapter(adapter);

                listViewAdherent.onRestoreInstanceState(parcelable);


                // The new adapter is unfiltered, so any search text still in the box is applied to
                // it again.
                String rechercheText=edtRecherche.getText().toString();
                if(!rechercheText.isEmpty()){

                    adapter.getFilter().filter(rechercheText);

                }

            }
            else {

                // The empty view was hidden above; it shows again only when this load returned no
                // members.
                emptyResultView.setVisibility(listAdherent.isEmpty()?View.VISIBLE:View.GONE);

            }
        }
    }
}
