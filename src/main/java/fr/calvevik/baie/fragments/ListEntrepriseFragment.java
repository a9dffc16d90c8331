/*
 * Lists companies with a text search and two spinner filters, one for building and one for sector.
 * init binds an EntrepriseAdapter, the row click, the search watcher and the spinner adapters.
 * onActivityCreated calls fetchAllEntreprises, which runs AsynckTaskEntreprise with no arguments
 * to refresh the local database from the network, reading the database instead when offline or
 * when the download fails. After that first load, onPostExecute registers this fragment as the
 * spinners' listener, and each later selection calls fetchEntreprise with both current ids, which
 * queries the database only; mTask makes sure only one task runs at a time.
 */
package fr.calvevik.baie.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import fr.calvevik.baie.EntrepriseActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.adapter.EntrepriseAdapter;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.AdherentManager;
import fr.calvevik.baie.manager.EntrepriseManager;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.utils.ComparatorEntreprise;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.HideSoftKeyboardHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EFragment(R.layout.layout_list_entrprise_fragment)
public class ListEntrepriseFragment extends Fragment implements EntrepriseAdapter.OnFilterPublishedListener,
        AdapterView.OnItemSelectedListener {

    @ViewById(R.id.empty_result)
    protected TextView emptyResultView;

    @ViewById(R.id.filter_1)
    protected Spinner filter1;

    @ViewById(R.id.filter_2)
    protected Spinner filter2;

    @ViewById(R.id.list_entreprise_id)
    protected ListView listViewEntreprise;

    @ViewById(R.id.edt_recherche)
    protected EditText edtRecherche;

    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;

    /**
     * Parallel to the spinner labels: onCreate loads secteurIds from filter2_array_id and
     * batimentIds from filter1_array_id, so filter_1 selects a building and filter_2 a sector.
     */
    private int[] secteurIds = null;
    private int[] batimentIds = null;

    /**
     * Last chosen id for each filter, kept so that a change in one spinner still sends the other
     * spinner's current value.
     */
    private int secteurId = 0;
    private int batimentId = 0;

    /**
     * Only compared with 1 in onPreExecute, to decide whether to show the progress bar.
     */
    private int nextPage = 1;

    private EntrepriseAdapter adapter;

    /**
     * Non-null while a load is running; both fetch methods start a task only when it is null, and
     * onPostExecute resets it.
     */
    private AsynckTaskEntreprise mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        secteurIds = res.getIntArray(R.array.filter2_array_id);
        batimentIds = res.getIntArray(R.array.filter1_array_id);
    }

    @AfterViews
    protected void init(){
        HideSoftKeyboardHelper.setupUI(getView(), getActivity());

        Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");

        edtRecherche.setTypeface(MYRIADPRO_SEMIBOLDIT);

        // Starts with an empty list; data arrives later through bindData in onPostExecute.
        adapter = new EntrepriseAdapter(getActivity(), new ArrayList<Entreprise>(), this);
        listViewEntreprise.setAdapter(adapter);
        listViewEntreprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ListEntrepriseFragment.this.getActivity(),EntrepriseActivity_.class);
                Entreprise entreprise = adapter.getItem(position);
                intent.putExtra("fr.calvevik.trombinoscope.entreprise", entreprise);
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
                // Filters whatever the adapter currently holds; onPostExecute reapplies the
                // current text after each reload, because bindData replaces the data.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapterFilter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.filter1_array, R.layout.custom_simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapterFilter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        filter1.setAdapter(adapterFilter1);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapterFilter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.filter2_array, R.layout.custom_simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapterFilter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        filter2.setAdapter(adapterFilter2);
    }

    /**
     *ici on parle des filtre 1 batiment 2 secteur
     * @param parent
     * @param view
     * @param pos
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        switch (parent.getId())
        {
            case R.id.filter_1:
                // pos indexes the id array, which must be the same length and in the same order as
                // the filter1_array labels. For example, choosing the third label uses
                // batimentIds[2].
                batimentId = batimentIds[pos];
                break;
            case R.id.filter_2:
                // Example: with batimentId already set to batimentIds[2], picking the first sector
                // sets secteurId to secteurIds[0], and the database is then queried with both
                // values.
                secteurId = secteurIds[pos];
                break;
        }

        // Both ids are always sent together, so the query combines the two filters; if a task is
        // still running, fetchEntreprise drops this selection.
        fetchEntreprise(batimentId, secteurId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    class AsynckTaskEntreprise extends AsyncTask<Integer,Void,ArrayList<Entreprise>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adapter.clear();
            adapter.notifyDataSetChanged();
            // The spinners and the search box are disabled for the whole load, so no new selection
            // or filter can act on data that is being replaced.
            filter1.setEnabled(false);
            filter2.setEnabled(false);
            emptyResultView.setVisibility(View.GONE);
            edtRecherche.setEnabled(false);
            if(nextPage == 1){
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected ArrayList<Entreprise> doInBackground(Integer... params) {

            JSONArray entreprisesJSONArray = null;

            // No arguments marks the initial full load; a (batiment, secteur) pair means a
            // filtered database lookup.
            if(params == null || params.length == 0){
                if (Utils.isConnected(App.getInstance())){
                    // Only page 1 is requested here.
                    entreprisesJSONArray =new EntrepriseManager().getEntreprises(1);

                    if(entreprisesJSONArray != null){
                        DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                        // Companies are replaced wholesale. Adherents from getAdherents("1") are
                        // replaced only if that call returned a list, so a failed adherent
                        // download keeps the old adherents.
                        databaseManager.deleteAllEntreprises();
                        databaseManager.insertEntreprises(entreprisesJSONArray);

                        ArrayList<Adherent> adherentList = new AdherentManager().getAdherents("1");
                        if(adherentList != null){
                            databaseManager.deleteAllAdherents();
                            databaseManager.insertAllAdherent(adherentList);
                        }

                        databaseManager.close();
                    }
                }

                // Covers both offline use and a failed download; the screen then shows the
                // companies last saved locally.
                if(entreprisesJSONArray == null){
                    DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                    entreprisesJSONArray = databaseManager.fetchEntreprises();
                    databaseManager.close();
                }

            }else {
                DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                entreprisesJSONArray = databaseManager.fetchEntreprisesWith(params[0], params[1]);
                databaseManager.close();
            }

            ArrayList<Entreprise> listEntreprise = new ArrayList<>();
            Log.i("ListEntreprises","entreprises length= "+entreprisesJSONArray.length());
            // Each JSON element becomes an Entreprise, and the list is sorted with
            // ComparatorEntreprise in the background, so onPostExecute can bind it directly.
            for (int i = 0; i<entreprisesJSONArray.length();i++ ) {
                listEntreprise.add(new Entreprise(entreprisesJSONArray.optJSONObject(i)));
            }

            Collections.sort(listEntreprise, new ComparatorEntreprise());
            return listEntreprise;
        }

        @Override
        protected void onPostExecute(@NonNull ArrayList<Entreprise> entreprises) {
            progressBar.setVisibility(View.GONE);
            mTask = null;
            edtRecherche.setEnabled(true);
            if(!entreprises.isEmpty()){
                adapter.bindData(entreprises);
                adapter.notifyDataSetChanged();
                // Reapplying the search keeps the visible rows consistent with any text typed
                // before the reload.
                String searchText = edtRecherche.getText().toString();
                if(!searchText.isEmpty()){
                    adapter.getFilter().filter(searchText);
                }

            }else {
                emptyResultView.setVisibility(View.VISIBLE);
            }
            // The listeners are attached only here, after a load ends, so spinner selections
            // cannot start a filtered fetch before the initial data is in place.
            filter1.setOnItemSelectedListener(ListEntrepriseFragment.this);
            filter2.setOnItemSelectedListener(ListEntrepriseFragment.this);
            filter1.setEnabled(true);
            filter2.setEnabled(true);
        }
    }

    public void fetchEntreprise(int batiment, int secteur){
        if(mTask == null){
            mTask = (AsynckTaskEntreprise) new AsynckTaskEntreprise().execute(batiment, secteur);
        }
    }

    @Override
    public void onFilterPublished(int resultsCount) {
        if (resultsCount > 0) {
            emptyResultView.setVisibility(View.GONE);
            listViewEntreprise.setEmptyView(null);
        } else {
            emptyResultView.setVisibility(View.VISIBLE);
            listViewEntreprise.setEmptyView(emptyResultView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fetchAllEntreprises();

    }
    public void fetchAllEntreprises()
    {
        if (mTask==null) {
            mTask=(AsynckTaskEntreprise) new AsynckTaskEntreprise().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mTask != null){
            // A cancelled AsyncTask does not call onPostExecute, so the views are not touched
            // after destruction; passing false lets a running download finish rather than
            // interrupting it.
            mTask.cancel(false);
            mTask = null;
        }

    }
}
