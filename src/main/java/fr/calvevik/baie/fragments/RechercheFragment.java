/*
 * Lists members and filters them as the user types. init wires the adapter and item clicks and
 * reads a tag and an initial search string from the intent. onActivityCreated attaches the text
 * watcher and starts AsyncTaskAdherent with both values. The task downloads the full member list
 * and replaces the local table, unless offline or the tag is "back", in which case it reads the
 * table. It then binds the list and applies the pending search once. Filter result counts come
 * back through onFilterPublished, which shows or hides the empty-result view.
 */
package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.HideSoftKeyboardHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The adapter reports each filter result count back through onFilterPublished.
 */
@EFragment(R.layout.layout_recherche_fragment)
public class RechercheFragment extends Fragment implements AdherentAdapter.OnFilterPublishedListener {

    @ViewById(R.id.listAdherent_id)
    protected ListView listViewAdherent;
    @ViewById(R.id.edt_recherche)
    protected EditText edtRecherche;
    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;
    @ViewById(R.id.rl_adherent)
    protected RelativeLayout adherentAction;
    @ViewById(R.id.rl_ancien)
    protected RelativeLayout ancienAction;
    @ViewById(R.id.label_adherent)
    protected TextView labelAdherent;
    @ViewById(R.id.label_ancien)
    protected TextView labelAcien;
    @ViewById(R.id.tab_adherent)
    protected View tabAdherent;
    @ViewById(R.id.tab_ancien)
    protected View tabAncien;
    @ViewById(R.id.empty_result)
    protected TextView emptyResultView;

    private AdherentAdapter adapter;

    private AsyncTaskAdherent getAdherentTask;

    /**
     * A value of "back", in any letter case, makes the task read the local database instead of the
     * network.
     */
    private String tag;
    /**
     * Initial search from the intent; onPostExecute applies it once after the data is bound, then
     * sets it to "".
     */
    private String recherch;

    @AfterViews
    protected void init() {
        HideSoftKeyboardHelper.setupUI(getView(),
                getActivity());
        Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(
                getActivity().getAssets(),
                "fonts/MYRIADPRO-SEMIBOLDIT.OTF");
        edtRecherche.setTypeface(MYRIADPRO_SEMIBOLDIT);

        // Creation
        adapter = new AdherentAdapter(getActivity(), this, AdherentAdapter.TYPE_ADHERENT);

        // Liaison de l'adapter et de la liste
        listViewAdherent.setAdapter(adapter);

        // Gestion du clic sur un item de la liste
        listViewAdherent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProfilAdherentActivity_.class);
                Adherent adherent = adapter.getItem(position);
                intent.putExtra("fr.calvevik.trombinoscope.tag", adherent);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        Intent i = getActivity().getIntent();
        tag = i.getStringExtra("fr.calvevik.trombinoscope.tag");
        recherch = i.getStringExtra("fr.calvevik.trombinoscope.value");
        // Set before the text watcher is attached in onActivityCreated, so it does not filter the
        // still-empty adapter; the filtering happens after loading instead.
        edtRecherche.setText(recherch);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        edtRecherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-filters the adapter, and the resulting count arrives in
                // onFilterPublished.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The cast is needed because execute returns the AsyncTask base type; tag becomes args[0]
        // and recherch becomes args[1].
        getAdherentTask = (AsyncTaskAdherent) new AsyncTaskAdherent().execute(tag, recherch);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getAdherentTask != null) {
            // cancel(false) lets a running fetch finish, but onPostExecute is still skipped for a
            // cancelled task.
            getAdherentTask.cancel(false);
            getAdherentTask = null;
        }
    }

    @Override
    public void onFilterPublished(int resultsCount) {
        // A count above 0 hides the message; 0 shows it and registers it as the list's empty view.
        if (resultsCount > 0) {
            emptyResultView.setVisibility(View.GONE);
            listViewAdherent.setEmptyView(null);
        } else {
            emptyResultView.setVisibility(View.VISIBLE);
            listViewAdherent.setEmptyView(emptyResultView);
        }
    }

    /**
     * Classe permettant de lancer la requête dans un thread parallèle.
     */
    class AsyncTaskAdherent extends AsyncTask<String, Void, ArrayList<Adherent>> {

        /**
         * Méthode appelé avant l'execution de la requête
         */
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        /**
         * Méthode pour exécuter les opérations en arrière plan
         *
         * @param args le tag puis la valeur recherchée
         * @return la liste des adhérents
         */
        @Override
        protected ArrayList<Adherent> doInBackground(String... args) {
            ArrayList<Adherent> adherentList = null;

            // "back" or "BACK" both skip the network, and so does having no connection.
            if (Utils.isConnected(App.getInstance()) && !args[0].equalsIgnoreCase("back")) {
                adherentList = new AdherentManager().getAdherents("1");

                if (adherentList != null) {
                    DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                    // Deleting before inserting replaces the table, so members missing from the
                    // fresh list also leave the cache.
                    databaseManager.deleteAllAdherents();
                    databaseManager.insertAllAdherent(adherentList);
                    databaseManager.close();
                }
            }

            // Reached when offline, when the tag is "back", or when the download returned null.
            if (adherentList == null) {
                DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                adherentList = databaseManager.getAllAdherent();
                databaseManager.close();
            }
            return adherentList;
        }

        /**
         * Méthode appelée après exécution de la tâche
         */
        @Override
        protected void onPostExecute(@NonNull ArrayList<Adherent> adherents) {
            // Dés que la tâche est exécuté on le met à null pour eviter
            // un rechagement
            getAdherentTask = null;

            // On cache le progressDiag
            progressBar.setVisibility(ProgressBar.GONE);

            // On actualise l'adapter avec les données recuperée de la base de donnée.
            adapter.bindData(adherents);
            // The ListView redraws only after this notification.
            adapter.notifyDataSetChanged();

            // On vérifie si la recherche doit etre faite dans l'adapter
            if (!recherch.equals("")) {
                // On se place dans l'adapter.
                adapter.getFilter().filter(recherch);

                //Lorsque la recherche est lancée. On remet la variable recherche(recherch) à vide.
                recherch = "";
            }
        }

    }
}
