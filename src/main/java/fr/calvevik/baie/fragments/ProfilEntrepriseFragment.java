/*
 * Shows one company's profile from a company object carried in the host activity's intent. The
 * logo and cover are loaded through Picasso, with bundled images as fallbacks. Contact fields show
 * "-" or stay blank when a value is missing. After the views are injected, init fills the shared
 * entreprise field through initEntrepriseView. onActivityCreated then starts GetAdherentsTask,
 * which fetches the company's members from the network, caches them in the local database (or
 * reads that database when offline or on failure) and adds one clickable row per member. The call
 * and add-contact taps run only when every permission they need is already granted.
 */
package fr.calvevik.baie.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.calvevik.baie.ProfilAdherentActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.EntrepriseManager;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.TrombinoscopeTransf;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.layout_entreprise_fragment)
public class ProfilEntrepriseFragment extends Fragment implements Constante {

    // ID utilisé lors des demande de permissions d'accés à l'appel.
    private static final int REQUEST_PHONE_PERMISSION_CODE = 1;
    // ID utilisé lors des demande de permissions d'accés au stockage interne du média.
    private static final int REQUEST_STORAGE_PERMISSION_CODE = 2;

    /**
     * Set only by initEntrepriseView from the intent extra; it stays null when the intent carries
     * no company, which is why both click handlers and the member fetch test it first.
     */
    private Entreprise entreprise;

    @ViewById(R.id.tv_jd_tel)
    protected TextView tvJdTel;
    @ViewById(R.id.tv_jd_email)
    protected TextView tvJdEmail;
    @ViewById(R.id.tv_entreprise_activite)
    protected TextView tvEntrepriseActivite;
    @ViewById(R.id.jd_entreprise)
    protected TextView jdEntreprise;
    /**
     * With no id given, the view is looked up by an id matching the field name.
     */
    @ViewById
    protected LinearLayout llAdherents;
    @ViewById(R.id.tv_jd_num_interne)
    protected TextView tvNumInterne;
    @ViewById(R.id.entreprise)
    protected TextView entrepriseNom;
    @ViewById(R.id.tv_reponsable_label)
    protected TextView tvRespLabel;
    @ViewById(R.id.tv_reponsable_value)
    protected TextView tvRespValue;
    @ViewById(R.id.tv_batiment)
    protected TextView tvBatiment;
    @ViewById(R.id.tv_voir_fiche)
    protected TextView tvVoirFiche;
    @ViewById(R.id.tv_entreprise_web)
    protected TextView tvEntrepriseWeb;
    @ViewById(R.id.tv_entreprise_adresse)
    protected TextView tvEntrepriseAdresse;
    @ViewById(R.id.tv_ville)
    protected TextView tvVille;
    @ViewById(R.id.couverture)
    protected ImageView couverture;
    @ViewById(R.id.image_profil)
    ImageView ivProfil;

    /**
     * Holds the label of the row being built in onPostExecute; that same string becomes the row's
     * text and its key in mapAdh, and it is reset to empty after each row.
     */
    String mAdherentLabel = "";
    /**
     * Lets a row's click handler find its member from the clicked TextView's text; two members
     * with identical first and last names produce the same key, so the later one replaces the
     * earlier and both rows open it.
     */
    private HashMap<String, Adherent> mapAdh = new HashMap<String, Adherent>();

    /**
     * Non-null only while a fetch is pending: onPostExecute and onDestroy reset it, and
     * onActivityCreated starts a new task only when it is null.
     */
    private GetAdherentsTask mGetAdherentsTask;


    /**
     * Resolved logo URL, kept so entrepriseAdd can hand it to MessageFragment next to the raw logo
     * value; stays null when the company has no resolvable logo.
     */
    String url = null;

    /**
     * Kept as a field because onPostExecute applies it to every member row it creates long after
     * init returns.
     */
    private Typeface MYRIADPRO_REGULAR;

    @AfterViews
    public void init() {
        // Récuperation du fonts Myriad pro
        Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");
        Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
        Typeface MYRIAD_ROMAN_ITALIC = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Myriad_Roman_Italic.ttf");
        MYRIADPRO_REGULAR = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

        // Application du fonts Myriad pro aux textView du fragment
        entrepriseNom.setTypeface(MYRIADPRO_BOLD);
        tvVoirFiche.setTypeface(MYRIADPRO_SEMIBOLDIT);
        tvRespValue.setTypeface(MYRIADPRO_REGULAR);
        tvRespLabel.setTypeface(MYRIADPRO_REGULAR);
        tvBatiment.setTypeface(MYRIAD_ROMAN_ITALIC);

        // Runs here because the injected TextViews are non-null only from this point on.
        initEntrepriseView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mGetAdherentsTask == null && entreprise != null) {
            // Needs entreprise, set by initEntrepriseView (which init runs after the views are
            // injected) when the intent carries a company.
            mGetAdherentsTask = new GetAdherentsTask(String.valueOf(entreprise.getEntrepriseId()));
            // The background work runs off the UI thread and the result comes back on the UI
            // thread in onPostExecute, where the fragment's views are touched.
            mGetAdherentsTask.execute();
        }
    }

    private void initEntrepriseView() {
        // Récupération de l'object entreprise
        entreprise = getActivity().getIntent().getParcelableExtra("fr.calvevik.trombinoscope.entreprise");
        if (entreprise != null) {
            /*****************
             * Photo de profil
             ******************/
            url = Utils.getImage(entreprise.getLogo());
            //On vérifie si la propriété "url" existe
            if (url != null) {
                // On enregistre le target afin d'éviter qu'il soit considéré comme "collecté" par le GC.
                // Ce qui entrainerait l'arret du chargement de la photo de l'adhérent.
                Picasso.with(getContext())
                        .load(url)
                        .transform(new TrombinoscopeTransf(15, 0, Color.WHITE, 5))
                        .into(profilTarget);
            } else
                Picasso.with(getContext())
                        .load(R.drawable.logo)
                        .transform(new TrombinoscopeTransf(15, 0, Color.WHITE, 5))
                        .into(ivProfil);

            /******************************
             * Photo (image) de couverture *
             *******************************/
            String imgCouv = entreprise.getImgCouverture();
            // Stays null when the cover name is null or empty, which selects the bundled default
            // cover further down.
            String urlImgCouverture = null;

            // On vérifie que la propriété n'a pas été "oubliée" ou tout simplement
            // n'existe pas non plus.
            if (!TextUtils.isEmpty(imgCouv)) {
                // The stored cover file name is appended as is to a fixed upload base URL.
                urlImgCouverture = "http://uploads.example/img/upload/" + imgCouv;
            }

            if (urlImgCouverture != null) {
                // Without a root view the cover loads at its natural size; with one, the load is
                // posted so it runs after layout, when getView().getWidth() is measured.
                // resize(width, 0) scales to the view width and keeps the aspect ratio: a 2000x800
                // image in a 1080-pixel view becomes 1080x432.
                if (getView() == null) {
                    // On charge l'image sans modification de sa taille.
                    Picasso.with(getContext())
                            .load(urlImgCouverture)
                            .into(couvertureTarget);
                } else {
                    // The anonymous Runnable can only capture a final local, so the URL is copied
                    // here.
                    final String finalUrlImgCouverture = urlImgCouverture;
                    // post queues the load on the view's message queue, behind the pending layout
                    // pass.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(getContext())
                                    .load(finalUrlImgCouverture)
                                    .resize(getView().getWidth(), 0)
                                    .into(couvertureTarget);
                        }
                    });
                }

            } else {
                // Same two-way split for the bundled cover; it goes straight into the ImageView
                // rather than through couvertureTarget, so no failure fallback applies.
                if (getView() == null) {
                    // On charge l'image sans modification de sa taille.
                    Picasso.with(getContext())
                            .load(R.drawable.couv_default)
                            .into(couverture);
                } else {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(getContext())
                                    .load(R.drawable.couv_default)
                                    .resize(getView().getWidth(), 0)
                                    .into(couverture);
                        }
                    });
                }
            }

            // Nom de l'entreprise
            entrepriseNom.setText(entreprise.getNom());
            // Looks up the building label by the company's building id in the id-to-label
            // collection built from the context.
            tvBatiment.setText(Entreprise.getIdValueBatiment(getContext()).get(entreprise.getBatimentId()));
            // An empty phone number shows "-" in the plain item colour; otherwise the trimmed
            // number is underlined to look tappable, and call() handles the tap.
            if (TextUtils.isEmpty(entreprise.getTel())) {
                tvJdTel.setTextColor(getActivity().getResources().getColor(R.color.item_text_color));
                tvJdTel.setText("-");
            } else {
                tvJdTel.setText(Html.fromHtml("<u>" + entreprise.getTel().trim() + "</u>"));
            }
            // The internal number gets the same display treatment, but no click handler is bound
            // to it.
            if (TextUtils.isEmpty(entreprise.getTelInterne())) {
                tvNumInterne.setTextColor(getActivity().getResources().getColor(R.color.item_text_color));
                tvNumInterne.setText("-");
            } else {
                tvNumInterne.setText(Html.fromHtml("<u>" + entreprise.getTelInterne().trim() + "</u>"));
            }
            // Tested with trim so an email made only of spaces also shows "-", whereas
            // TextUtils.isEmpty in the other checks treats "  " as present.
            if (entreprise.getEmail() == null || entreprise.getEmail().trim().length() == 0) {
                tvJdEmail.setText("-");
            } else {
                tvJdEmail.setText(entreprise.getEmail().trim());
            }
            // An empty activity clears the field instead of leaving whatever text the layout had.
            if (TextUtils.isEmpty(entreprise.getActivitePrincipale())) {
                tvEntrepriseActivite.setText("");
            } else {
                tvEntrepriseActivite.setText(entreprise.getActivitePrincipale());
            }
            String ville = entreprise.getVille() == null ? "" : entreprise.getVille();
            // A postcode of 0 counts as missing: postcode 75001 with no town gives "75001 ", and
            // postcode 0 with a town gives a leading space before the town name.
            String cp = entreprise.getCp() == 0 ? "" : String.valueOf(entreprise.getCp());
            tvVille.setText(cp + " " + ville);

            if (TextUtils.isEmpty(entreprise.getAdresse())) {
                tvEntrepriseAdresse.setText("");
            } else {
                tvEntrepriseAdresse.setText(entreprise.getAdresse());
            }
            if (TextUtils.isEmpty(entreprise.getWeb())) {
                tvEntrepriseWeb.setText("");
            } else {
                tvEntrepriseWeb.setText(entreprise.getWeb());
            }
        }
    }

    /**
     * Bound through AndroidAnnotations to taps on the rl_entreprise_add view.
     */
    @Click(R.id.rl_entreprise_add)
    protected void entrepriseAdd() {
        if (entreprise == null) return;
        /**
         * Nous vérifions si l'appli a les autorisations requises dans le cas contraire
         * demande ces autorisations à l'utilisateur; si l'autorisation est donnée
         * nous ajoutons le contact entreprise au contacts du téléphone.
         */
        if (!isCheckingPermissionRequired(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, REQUEST_STORAGE_PERMISSION_CODE)) {
            // Reached only when all four permissions are already granted, or on devices below API
            // 23. Otherwise the request is sent and this tap does nothing, because
            // onRequestPermissionsResult does not retry, so the user has to tap again after
            // granting.
            MessageFragment msg = MessageFragment.newInstance(entreprise.getNom(), entreprise.getEmail(), entreprise.getTel(), entreprise.getLogo(), url);
            // The tag string names the dialog inside the fragment manager.
            msg.show(getFragmentManager(), "Dialog Fragment 2");
        }
    }

    @Click(R.id.tv_jd_tel)
    protected void call() {
        // Nothing to call without a number, as the "-" shown then says.
        if (entreprise == null || TextUtils.isEmpty(entreprise.getTel())) return;
        /**
         * Nous vérifions si l'appli a les autorisations requises dans le cas contraire
         * demande ces autorisations à l'utilisateur; si l'autorisation est donnée
         * nous appelons le numero de téléphone.
         */
        if (!isCheckingPermissionRequired(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_PERMISSION_CODE)) {
            // ACTION_CALL places the call directly, without the dialer's confirmation, which is
            // why CALL_PHONE is required; the number is used untrimmed here even though the
            // display trims it.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entreprise.getTel()));
            startActivity(intent);
        }
    }

    /**
     * Cette méthode est appelée lorsque la Fragment n'est utilisé plus
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGetAdherentsTask != null) {
            // cancel(true) may interrupt the fetch thread, and a cancelled AsyncTask skips
            // onPostExecute, so no rows are added to views that are being torn down.
            mGetAdherentsTask.cancel(true);
            mGetAdherentsTask = null;
        }
    }

    /**
     * An inner, non-static task: it reaches the fragment's views, fonts, mapAdh and entreprise
     * directly.
     */
    private class GetAdherentsTask extends AsyncTask<Void, Void, ArrayList<Adherent>> {

        /**
         * Company id kept as text for the network call and parsed back to an int for the local
         * database query.
         */
        private String idEntr;

        public GetAdherentsTask(String idEntr) {
            this.idEntr = idEntr;
        }

        @Override
        protected ArrayList<Adherent> doInBackground(Void... params) {
            ArrayList<Adherent> adherents = null;

            // The network is tried only when connected; a null result from the manager is treated
            // as a failed fetch.
            if (Utils.isConnected(App.getInstance())) {
                adherents = new EntrepriseManager().getAdherentByIdEntreprise(idEntr);

                // A fetched list is added to the local table with no prior delete, so members
                // cached for other companies are kept.
                if (adherents != null) {
                    DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                    databaseManager.insertAllAdherent(adherents);
                    databaseManager.close();
                }
            }

            // Covers both the offline case and a failed fetch by reading the cached members of
            // this company.
            if (adherents == null) {
                DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                adherents = databaseManager.getAllAdherentsWith(Integer.parseInt(idEntr));
                databaseManager.close();
            }
            return adherents;
        }

        /**
         * Overrides AsyncTask.onPostExecute even without the annotation, since the signature
         * matches, so it runs on the UI thread.
         */
        public void onPostExecute(ArrayList<Adherent> adherents) {
            // Cleared first so that a later onActivityCreated can start a new fetch.
            mGetAdherentsTask = null;
            if (adherents == null) {
                // Only a null list changes the label; an empty list adds no rows and leaves the
                // label as it was.
                tvRespLabel.setText("Responsable : - ");
            } else {
                // Each member becomes one row labelled first name, last name and " > Voir la
                // Fiche": first name "X" and last name "Y" give "X Y > Voir la Fiche".
                for (int i = 0; i < adherents.size(); i++) {
                    final TextView tvAdherentsNom = new TextView(getActivity());
                    tvAdherentsNom.setTypeface(MYRIADPRO_REGULAR);
                    mAdherentLabel = adherents.get(i).getPrenom() + " " + adherents.get(i).getNom() + " > Voir la Fiche";
                    tvAdherentsNom.setLayoutParams(
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    );
                    tvAdherentsNom.setText(mAdherentLabel);
                    tvAdherentsNom.setOnClickListener( new View.OnClickListener() {
                                                           public void onClick(View v) {
                                                               Intent intent = new Intent(getActivity(), ProfilAdherentActivity_.class);

                                                                // The lookup relies on the row text still being
                                                                // exactly the key stored in mapAdh below.
                                                                Adherent adherent = mapAdh.get(tvAdherentsNom.getText().toString());
                                                                // Members from this list may arrive without their
                                                                // company object, so the company fields are copied
                                                                // onto them before the profile screen opens; this
                                                                // changes the object held in mapAdh, so the copy
                                                                // happens at most once per member.
                                                                if ( adherent.getEntreprise() == null ) {
                                                                    adherent.setEntreprise(entreprise);
                                                                    adherent.setEntrepriseId(entreprise.getEntrepriseId());
                                                                    adherent.setAdherentEntrepriseNom(entreprise.getNom());
                                                                    adherent.setActivitePrincipale(entreprise.getActivitePrincipale());
                                                                    adherent.setEntrepriseWeb(entreprise.getWeb());
                                                                    adherent.setEntrepriseTel(entreprise.getTel());
                                                                    adherent.setEntrepriseNbreSalarie(entreprise.getNbreSalarie());
                                                                    adherent.setEntrepriseCa(entreprise.getCa());
                                                                    adherent.setEntrepriseDateCreation(entreprise.getDateCreation());
                                                                }
                                                                intent.putExtra("fr.calvevik.trombinoscope.tag", adherent);
                                                                // Tells the profile screen that it was opened from a
                                                                // company page.
                                                                intent.putExtra(BACK, "fromEntreprise");
                                                                startActivity(intent);
                                                                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                                           }
                                                       }
                    );
                    // Rows are appended in list order after the existing children, so running this
                    // again would add a second set of rows.
                    llAdherents.addView(tvAdherentsNom);
                    mapAdh.put(mAdherentLabel,adherents.get(i));
                    mAdherentLabel = "";
                }
            }
        }
    }

    /**
     * Cette méthode v érifie que les autorisations(permissions) requises par l'application
     * pour fonctionner sont bien données par l'utilisateur
     *
     * @param requestPermissionsCode
     */
    public boolean isCheckingPermissionRequired(String[] requiredPermissions, int requestPermissionsCode) {
        // The result tells the caller whether to stop: true means a request was just sent for the
        // missing permissions; false means every permission is granted, or the device is below API
        // 23, where permissions are granted at install time.
        boolean isRequired = false;

        // On s'assure que le SDK de l'appareil soit égal à marshmallow(API 23)
        // ou le SDK est plus grand
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Liste des autorisations non encore donnée
            ArrayList<String> permissionList = new ArrayList<>();

            // On parcourt les autorisations requises et vérifions si elle sont attribuées
            for (String requiredPermission : requiredPermissions) {
                // Only the permissions not yet granted are collected, so the system prompt asks
                // for just those.
                if (ContextCompat.checkSelfPermission(getActivity(), requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(requiredPermission);
                    isRequired = true;
                }
            }

            // Demandons si au moins une autorisation n'est pas encore donnée
            if (isRequired) {
                // On demande les autorisations non encore données
                requestPermissions(permissionList.toArray(new String[0]), requestPermissionsCode);
            }
        }// L'application peut directement consommer les fonctions lié
        // aux permissions.
        return isRequired;
    }

    /**
     * cette méthode se déclenche automatiquement lors du résultat d'une demande d'autorisation
     * le resultat de la demande d'autorisation est transmis à la methode parente
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards the result; neither the call nor the contact dialog resumes after a grant.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Target pour le logo de l'entreprise
     */
    private Target profilTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap arrives already rounded and bordered by the transform set on the request.
            ivProfil.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // When the remote logo fails, the bundled logo is loaded with the same transform so
            // both cases look alike.
            Picasso.with(getContext()).load(R.drawable.logo).transform(
                    new TrombinoscopeTransf(15, 0, Color.WHITE, 5)
            ).into(ivProfil);
        }

        // Nothing is shown while loading, so the ImageView keeps its previous image.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Target pour image de couverture
     */
    private Target couvertureTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            couverture.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The default cover is used only while the fragment has a view; otherwise the failure
            // leaves the cover as it was.
            if (getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // Resized to the measured view width, as in the first load, so the
                        // fallback fills the same width.
                        Picasso.with(getContext())
                                .load(R.drawable.couv_default)
                                .resize(getView().getWidth(), 0)
                                .into(couverture);
                    }
                });
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
}
