/*
 * Shows one commission passed in the hosting activity's intent, loads its responsible member and
 * then its other members into a list, and lets the user email or text all of them at once.
 * onCreate reads the commission and its id. onActivityCreated starts a background fetch of the
 * responsible member, and that fetch's completion starts the member fetch, so the responsible
 * member comes first in the list. Each finished fetch appends emails and phone numbers to two
 * lists that the two send buttons read. When offline, a dialog is shown instead and nothing is
 * loaded.
 */
package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calvevik.baie.ProfilAdherentActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.adapter.AdherentAdapter;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.manager.ListCommissionsManager;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Commission;
import fr.calvevik.baie.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.layout_commisions_fragment)
public class CommisionsFragment extends Fragment implements Constante {

    /**
     * Static, so every instance of this fragment shares it; onCreate sets it before either task
     * reads it.
     */
    private static String mId;

    private ListCommissionsManager listCommissionsManager;

    private AdherentAdapter adapter;

    /**
     * Holds the responsible member first and then the members; the member task returns this same
     * list to the adapter.
     */
    private ArrayList<Adherent> listAdherent = new ArrayList();

    /**
     * Email recipients for the send-to-all button, filled in the same order as listAdherent.
     */
    private ArrayList<String> listeMail = new ArrayList();

    /**
     * Phone numbers, which implode joins with commas when a text is sent.
     */
    private ArrayList<String> listeSms = new ArrayList();

    @ViewById(R.id.tv_commission_nom)
    protected TextView tvCommissionName;

    @ViewById(R.id.tv_commission_descpt)
    protected TextView tvCommissionDesc;

    @ViewById(R.id.send_mail_all)
    RelativeLayout sendMailAll;

    @ViewById(R.id.send_sms_all)
    RelativeLayout sendSmsAll;

    @ViewById(R.id.lv)
    protected ListView listViewAdherent;

    private String commisionNom, commissionDescr;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listCommissionsManager = new ListCommissionsManager();

        // The same extra key later carries an Adherent to the profile screen in the item click
        // handler.
        Commission commission = getActivity().getIntent().getParcelableExtra("fr.calvevik.trombinoscope.tag");
        commisionNom = commission.getNom();
        commissionDescr = commission.getDescription();
        // Kept as a String because both manager calls take the id in that form.
        mId = String.valueOf(commission.getCommissionId());
        Log.i("commission id ", mId);
    }

    @AfterViews
    protected void init() {
        Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(getActivity().getAssets()
                , "fonts/MYRIADPRO-BOLD.OTF");
        Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(getActivity().getAssets()
                , "fonts/MYRIADPRO-REGULAR.OTF");

        tvCommissionName.setTypeface(MYRIADPRO_BOLD);
        tvCommissionDesc.setTypeface(MYRIADPRO_REGULAR);

        adapter = new AdherentAdapter(getActivity(), AdherentAdapter.TYPE_COMMISSION);
        listViewAdherent.setAdapter(adapter);



        listViewAdherent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Création de notre nouvel Intent
                Intent intent = new Intent(getActivity(), ProfilAdherentActivity_.class);
                // The position indexes the adapter's data, which is the list bound by the member
                // task.
                Adherent adherent = adapter.getItem(position);
                intent.putExtra("fr.calvevik.trombinoscope.tag", adherent);
                // Création de l'activité
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);


            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("onaCtivi id ", "" + mId);
        if(Utils.isConnected(getActivity())){
            // Only the responsible member is fetched here; its onPostExecute chains the member
            // fetch.
            new AsynckTaskResponsable().execute();
        }else{
            // The dialog's Ok button finishes the hosting activity.
            ConnectionInternetFragment dFragment = new ConnectionInternetFragment();
            // Show DialogFragment
            dFragment.show(getActivity().getFragmentManager(), "Dialog Fragment");
        }

    }

    public void bindToView(Commission commission) {
        tvCommissionName.setText(commission.getNom());
        tvCommissionDesc.setText(commission.getDescription());

    }

    @Click(R.id.send_mail_all)
    protected void onEmailClick() {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        // toArray() gives Object[]; copyOf with String[].class converts it, because EXTRA_EMAIL
        // expects a String array.
        String[] destinataire = Arrays.copyOf(listeMail.toArray(),listeMail.toArray().length, String[].class);
        intent.putExtra(Intent.EXTRA_EMAIL, destinataire);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");

        // Skips the launch when no installed app handles mailto:, which would otherwise throw.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }

        System.out.println("mivaka " + listeMail.size());
    }

    @Click(R.id.send_sms_all)
    protected void onSmsClick() {
        String[] stringArray = Arrays.copyOf(listeSms.toArray(), listeSms.toArray().length, String[].class);
        // All numbers go into one comma-separated address so that the messaging app receives every
        // recipient.
        String dest = implode(",", stringArray);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address",dest);
        startActivity(smsIntent);


    }


    /**
     * Joins data with separator, dropping every entry but the last that is made only of spaces,
     * and trimming the last one. Example: ["0601", "  ", "0602"] with ",": i=0 appends "0601,",
     * i=1 matches " *" and is skipped, then "0602" is appended, giving "0601,0602".
     */
    public static String implode(String separator, String[] data) {
        StringBuilder sb = new StringBuilder();
        // Guards the read of the last element below, which would use index -1 on an empty array.
        if (data.length == 0) {
            return "";
        }
        for (int i = 0; i < data.length - 1; i++) {
            if (!data[i].matches(" *")) {
                //data.length-1 => to not add separator at the end
                sb.append(data[i]);
                sb.append(separator);
            }

        }
        // The last element is added after the loop so that no separator follows it.
        sb.append(data[data.length - 1].trim());

        return sb.toString();
    }


    class AsynckTaskResponsable extends AsyncTask<Void, Void, Adherent> {

        @Override
        protected void onPostExecute(Adherent adherent) {
            super.onPostExecute(adherent);

            String s = "http://photos.example/img/upload/" + adherent.getImgProfil();
            tvCommissionName.setText(commisionNom);
            tvCommissionDesc.setText(commissionDescr);

            listeMail.add(adherent.getEmail());
            listeSms.add(adherent.getTel());
            listAdherent.add(adherent);
            // Started only now, so the members are appended after the responsible member already
            // in listAdherent.
            new AsynckTaskAdherent().execute();


        }

        @Override
        protected Adherent doInBackground(Void... voids) {
            // Runs on a worker thread, so the manager call does not block the UI.
            return listCommissionsManager.getResponsable(mId);


        }

    }

    class AsynckTaskAdherent extends AsyncTask<String, Void, ArrayList<Adherent>> {


        @Override
        protected void onPostExecute(ArrayList<Adherent> adherents) {
            super.onPostExecute(adherents);
            Log.i("onPostExecute", "onPostExecute");

            if (adherents != null) {
                adapter.bindData(adherents);
                adapter.notifyDataSetChanged();
                // The list from doInBackground starts with the responsible member, whose email and
                // phone are already in the lists.
                for (Adherent ad: adherents.subList(1, adherents.size())){
                    listeMail.add(ad.getEmail());
                    listeSms.add(ad.getTel());
                }

            }

        }


        @Override
        protected ArrayList<Adherent> doInBackground(String... strings) {

            ArrayList<Adherent> adherents = listCommissionsManager.getAdherents(mId);

            for (Adherent adherent : adherents) {
                listAdherent.add(adherent);
            }

            // Returns the shared list and not only the fetched members, so index 0 is the
            // responsible member.
            return listAdherent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.i("onPreExecute", "onPreExecute");

        }
    }


}
