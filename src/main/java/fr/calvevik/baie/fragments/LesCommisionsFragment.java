/*
 * Shows every commission in a list. onCreate creates the manager, and init binds an adapter over
 * the still-empty listCommissions field and wires item clicks. onActivityCreated starts
 * AsynckTaskCommission when a connection exists, and otherwise shows ConnectionInternetFragment.
 * The task loads commissions off the main thread, sorts them with ComparatorCommision and hands
 * them to the adapter. Its onPostExecute relies on init having already created the adapter.
 */
package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.calvevik.baie.CommissionsActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.adapter.CommissionAdapter;
import fr.calvevik.baie.manager.CommissionManager;
import fr.calvevik.baie.models.Commission;
import fr.calvevik.baie.utils.ComparatorCommision;
import fr.calvevik.baie.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Cette classe représente l' UI de la liste de toutes les commissions.
 */
@EFragment(R.layout.layout_lescommssions_fragment)
public class LesCommisionsFragment extends Fragment {
    @ViewById(R.id.list_view_commissions)
    protected ListView lv;
    private CommissionAdapter adapter;
    private CommissionManager commissionManager;

    /**
     * Starts empty so the adapter built in init has a list before any load finishes;
     * doInBackground later replaces this reference with the fetched list.
     */
    private ArrayList<Commission> listCommissions=new ArrayList<>();


    /**
     *
     * @param savedInstanceState the saved instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commissionManager= new CommissionManager();

    }


    /**
     * Cette fonction initialise la liste des commissions.
     */
    @AfterViews
    public void init(){

         adapter = new CommissionAdapter(getActivity(),listCommissions);

         lv.setAdapter(adapter);
         // Opening a row passes the tapped Commission to CommissionsActivity_ under an extra key,
         // so Commission must be a type Intent.putExtra accepts; the slide animation is applied
         // after startActivity.
         lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 Commission commission = adapter.getItem(position);
                 Intent intent = new Intent(
                         LesCommisionsFragment.this.getActivity(),
                         CommissionsActivity_.class);
                 Log.i("commission","commission "+commission.getCommissionId());

                 intent.putExtra("fr.calvevik.trombinoscope.tag", commission);
                 startActivity(intent);
                 getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

             }
         });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No task is started when offline, so the list stays empty and the dialog is the only
        // feedback.
        if (Utils.isConnected(getActivity()))
            new AsynckTaskCommission().execute();
        else{
            ConnectionInternetFragment dFragment = new ConnectionInternetFragment();
            dFragment.show(getActivity().getFragmentManager(), "Dialog Fragment");

        }

    }
    class AsynckTaskCommission extends AsyncTask<Void,Void,ArrayList<Commission>> {
        @Override
        protected ArrayList<Commission> doInBackground(Void... params) {


            listCommissions = commissionManager.getCommissions();
            Log.i("ListCommissions", "listCommissions.size() = " + listCommissions.size());
            return listCommissions;
        }
        @Override
        protected void onPostExecute(ArrayList<Commission> commissions) {
            // Sorting runs on the main thread just before binding, so the adapter receives the
            // list already in ComparatorCommision order.
            Collections.sort(commissions,new ComparatorCommision());

            adapter.bindData(commissions);
            adapter.notifyDataSetChanged();
        }
    }
}
