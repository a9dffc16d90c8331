/*
 * Lists events in a searchable list, loading them in a background task once the activity is
 * created. When online, the task fetches events and replaces the local database copy with them;
 * when offline, or when the fetch returns null, it reads the cached events instead. The search
 * field filters the adapter, which reports each result count back through onFilterPublished to
 * toggle the empty-result view. Tapping an event opens the calendar dialog activity with that
 * event as JSON, and onDestroy cancels a task that is still running.
 */
package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.calvevik.baie.DialogEventToCalendarActivity;
import fr.calvevik.baie.R;
import fr.calvevik.baie.adapter.EvenementsAdapter;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.EventManager;
import fr.calvevik.baie.models.Event;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.HideSoftKeyboardHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.evenements_fragment)
public class EvenementsFragment extends Fragment implements EvenementsAdapter.OnFilterPublishedListener {

    EvenementsAdapter adapter;

    @ViewById(R.id.lv_evenments_id)
    protected ListView lvEvenement;

    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;

    @ViewById(R.id.edt_recherche)
    protected EditText edtRecherche;

    @ViewById(R.id.empty_result)
    protected TextView emptyResultView;

    /**
     * Holds the running load task so onDestroy can cancel it; onPostExecute sets it back to null.
     */
    private AsyncTaskEvent getEventTask;


    @AfterViews
    protected void init() {
        HideSoftKeyboardHelper.setupUI(getView(), getActivity());
        Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(getActivity().getAssets()
                , "fonts/MYRIADPRO-SEMIBOLDIT.OTF");

        edtRecherche.setTypeface(MYRIADPRO_SEMIBOLDIT);


        // Passing this registers the fragment as the adapter's filter listener.
        adapter = new EvenementsAdapter(getActivity(),this);
        lvEvenement.setAdapter(adapter);


        lvEvenement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // Création de notre nouvel Intent
                Intent intent = new Intent(getActivity(), DialogEventToCalendarActivity.class);
                // The event is passed as its JSON form and not as an object.
                intent.putExtra(DialogEventToCalendarActivity.EXTRA_DATA,
                        adapter.getItem(position).getJSONFormat());
                intent.putExtra(DialogEventToCalendarActivity.EXTRA_NO_TITLE_FEAT, true);
                intent.putExtra(DialogEventToCalendarActivity.EXTRA_NO_INSERT_SUGGESTION, true);
                startActivity(intent);


            }
        });
        edtRecherche.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke reruns the filter on the whole field text; the count comes back
                // through onFilterPublished.
                adapter.getFilter().filter(s);
            }
        });
    }

    @Override
    public void onFilterPublished(int resultsCount) {
        // A count of 0 shows the message and makes it the list's empty view; any positive count
        // hides it and detaches it so the list itself stays visible.
        if (resultsCount > 0) {
            emptyResultView.setVisibility(View.GONE);
            lvEvenement.setEmptyView(null);

        } else {
            emptyResultView.setVisibility(View.VISIBLE);
            lvEvenement.setEmptyView(emptyResultView);


        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after init has created the adapter that the task's onPreExecute clears.
        getEventTask = (AsyncTaskEvent) new AsyncTaskEvent().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getEventTask != null) {
            // cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
            // so the views are not touched after destroy.
            getEventTask.cancel(true);
            getEventTask = null;
        }


    }

    class AsyncTaskEvent extends AsyncTask<String, Void, ArrayList<Event>> {

        @Override
        protected void onPreExecute() {

            // Clears old rows and locks the search field until new data is bound.
            adapter.clear();
            adapter.notifyDataSetChanged();


            edtRecherche.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            emptyResultView.setVisibility(View.GONE);

        }

        @Override
        protected ArrayList<Event> doInBackground(String... strings) {

            ArrayList<Event> listEvent = null;

            // Uses the application instance as context, which does not depend on this fragment
            // still being attached.
            if (Utils.isConnected(App.getInstance())) {

                listEvent = new EventManager().getEvents(100);


                if (listEvent != null) {
                    DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                    // The cache is replaced wholesale, so it mirrors the last successful fetch.
                    databaseManager.deleteAllEvents();
                    databaseManager.insertEvents(listEvent);
                    databaseManager.close();
                }

            }
            // Reached when offline or when the fetch returned null; the cached events are then
            // read from the database.
            if (listEvent == null) {
                DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                listEvent = databaseManager.fetchEvents();
                databaseManager.close();
            }


            return listEvent;
        }

        @Override
        protected void onPostExecute(ArrayList<Event> events) {
            // Cleared first so that onDestroy does not cancel a task that has already finished.
            getEventTask = null;
            if (events != null) {
                if (events.size() != 0) {


                    edtRecherche.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    adapter.bindData(events);
                    adapter.notifyDataSetChanged();

                }else {
                    // An empty result keeps the search field disabled and shows the empty message.
                    emptyResultView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                }
            }
        }
    }
}
