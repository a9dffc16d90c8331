/*
 * Shows one member's profile, taken from an Adherent parcel in the host activity's intent. init
 * runs after the views are bound: it sets the custom fonts, fills the name, company, job, email
 * and phone fields, and loads the avatar and cover images with Picasso, falling back to bundled
 * drawables. It also stores adherent and url, which the click handlers read; each handler does
 * nothing while adherent is null. The handlers turn taps into email, SMS, call, add-contact or
 * company-page intents. Calls and the add action first pass through isCheckingPermissionRequired,
 * which on Android 6+ requests any missing permission and stops the action, so it only runs on a
 * later tap.
 */
package fr.calvevik.baie.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.calvevik.baie.EntrepriseActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.TrombinoscopeTransf;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Profil adherent
 */

@EFragment(R.layout.layout_fiche_jd_fragment)
public class ProfilAdherentFragment extends Fragment implements Constante{

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * where only the phone code has a case.
     */
    private final static int REQUEST_PHONE_PERMISSION_CODE = 1;
    private final static int REQUEST_STORAGE_PERMISSION_CODE = 2;
    /*
     * Component Views
     */
    @ViewById
    protected ImageView avatar;
    @ViewById(R.id.couverture)
    protected ImageView couverture;
    @ViewById(R.id.jd_nom)
    protected TextView jdNom;
    @ViewById(R.id.jd_entreprise)
    protected TextView jdEntreprise;
    @ViewById(R.id.jd_poste)
    protected TextView jdPoste;
    @ViewById(R.id.jd_entreprise_2)
    protected TextView jdEntreprise2;
    @ViewById(R.id.jd_email_label)
    protected TextView jdEmailLabel;
    @ViewById
    protected TextView tvEntrepriseHeader;


    @ViewById(R.id.jd_email)
    protected TextView jdEmail;
    @ViewById(R.id.jd_entreprise_3)
    protected TextView jdEntreprise3;
    @ViewById(R.id.entreprise_desc)
    protected TextView jdEntrepriseDescript;
    @ViewById
    protected TextView tvJdtHeader;
    @ViewById(R.id.tv_voir_fiche_entreprise)
    protected TextView tvVoirFiche;
    @ViewById(R.id.rl_copuverture)
    protected RelativeLayout rlImageCouverture;
    @ViewById(R.id.tv_tel_portable_label)
    protected TextView tvTelPortableLabel;
    @ViewById(R.id.tv_tel_portable_value)
    TextView tvTelPortableValue;
    @ViewById(R.id.tv_tel_fixe)
    TextView tvTelFixe;
    @ViewById(R.id.tv_tel_fixe_value)
    protected TextView tvTelFixeValue;
    @ViewById
    LinearLayout ll_tel_interne;

    @ViewById(R.id.tv_tel_interne_label)
    TextView tvTelInterneLabel;
    @ViewById(R.id.tv_tel_interne_value)
    TextView tvTelInternevalue;
    @ViewById(R.id.ll_tel_portable)
    LinearLayout llTelPort;
    @ViewById(R.id.progress_bar_commission)
    View progressCommission;


    /**
     * Set once in init; stays null when the intent carries no parcel, which turns every click
     * handler into a no-op.
     */
    private Adherent adherent;
    /**
     * Resolved avatar URL, or null when Utils.getImage gives none; entrepriseAdd forwards it
     * unchanged to MessageFragment.
     */
    String url=null;
    @SuppressWarnings("all")
    @AfterViews
    public void init() {
        // createFromAsset reads these from the app's assets folder, so each name must match an
        // asset file exactly, including case and extension.
        Typeface MYRIAD_ROMAN_ITALIC = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Myriad Roman Italic.ttf");
        Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
        Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

        tvTelFixe.setTypeface(MYRIADPRO_BOLD);

        tvTelFixeValue.setTypeface(MYRIAD_ROMAN_ITALIC);
        tvTelPortableLabel.setTypeface(MYRIADPRO_BOLD);
        tvTelPortableValue.setTypeface(MYRIAD_ROMAN_ITALIC);
        tvTelInterneLabel.setTypeface(MYRIADPRO_BOLD);
        tvTelInternevalue.setTypeface(MYRIAD_ROMAN_ITALIC);
        tvVoirFiche.setTypeface(MYRIAD_ROMAN_ITALIC);
        jdNom.setTypeface(MYRIADPRO_BOLD);
        jdEntreprise.setTypeface(MYRIADPRO_BOLD);
        jdEntreprise3.setTypeface(MYRIADPRO_BOLD);
        jdPoste.setTypeface(MYRIADPRO_REGULAR);
        jdEntreprise2.setTypeface(MYRIADPRO_BOLD);
        jdEmailLabel.setTypeface(MYRIADPRO_REGULAR);
        jdEmail.setTypeface(MYRIAD_ROMAN_ITALIC);
        // Runs after the bold face set on jdEntreprise2 above, so this view ends up with the
        // regular face.
        jdEntreprise2.setTypeface(MYRIADPRO_REGULAR);
        jdEntrepriseDescript.setTypeface(MYRIAD_ROMAN_ITALIC);
        tvEntrepriseHeader.setTypeface(MYRIADPRO_BOLD);
        tvJdtHeader.setTypeface(MYRIADPRO_BOLD);

        // The extra key must be the same one the launching activity used when it put the Adherent
        // parcel.
        adherent = getActivity().getIntent().getParcelableExtra("fr.calvevik.trombinoscope.tag");
        if (adherent != null) {
            url= Utils.getImage(adherent.getImgProfil());
            if (url!=null){
                // Loads into avatarTarget rather than straight into avatar, so that a failed
                // download can fall back to the default drawable in onBitmapFailed.
                Picasso.with(getContext()).load(url).transform(new TrombinoscopeTransf(15, 0, Color.WHITE, 5)).into(avatarTarget);
            } else {
                Picasso.with(getContext()).load(R.drawable.profil_adherent).transform(new TrombinoscopeTransf(15, 0, Color.WHITE, 5)).into(avatar);
            }


            String urlImgCouverture = Utils.getCouvImgUrl(getActivity(), adherent.getImgCouverture());
            if (urlImgCouverture != null) {
                // Before the fragment view exists the cover loads at its natural size; otherwise
                // the load is posted so it runs after layout, when getWidth returns the measured
                // width.
                if (getView()==null)
                    Picasso.with(getContext()).load(urlImgCouverture).into(couvertureTarget);
                else {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            // resize(width, 0) lets Picasso pick the height from the aspect ratio,
                            // so a 400x200 image in a 1080-pixel-wide view is decoded at 1080x540.
                            Picasso.with(getContext()).load(urlImgCouverture).resize(getView().getWidth(),0).into(couvertureTarget);
                        }
                    });
                }

            } else {
                if (getView()==null) {
                    Picasso.with(getContext()).load(R.drawable.couv_default).into(couverture);
                }
                else {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(getContext()).load(R.drawable.couv_default).resize(getView().getWidth(),0).into(couverture);
                        }
                    });
                }

            }

            jdNom.setText(adherent.getPrenom() + " " + adherent.getNom());
            jdEntreprise.setText(adherent.getAdherentEntrepriseNom());
            // A job of "-" shows as empty; any other value gets a trailing space. getPoste must
            // not return null, because equals is called on it directly.
            jdPoste.setText(adherent.getPoste().equals("-") ? "" : adherent.getPoste() + " ");

            if (!TextUtils.isEmpty(adherent.getAdherentEntrepriseNom()))
                jdEntreprise2.setText(adherent.getAdherentEntrepriseNom().trim());
            else jdEntreprise2.setText("-");

            // getEmail must not be null here, because trim is called on it; a blank address shows
            // "-".
            if (!TextUtils.isEmpty(adherent.getEmail().trim()))
                jdEmail.setText(adherent.getEmail());
            else jdEmail.setText("-");

            jdEntrepriseDescript.setText(adherent.getActivitePrincipale());

            jdEntreprise3.setText(adherent.getAdherentEntrepriseNom());


            System.out.println("cp "+adherent.getCp()+" ville "+adherent.getVille()+"addresse "+adherent.getAdresse());



            String portable = adherent.getTel();
            if (!TextUtils.isEmpty(portable)) {
                // Only numbers starting with 06 or 07 count as mobile: "0612345678" is shown,
                // while "0145678900" shows "-".
                if (portable.startsWith("06") || portable.startsWith("07")) {
                    tvTelPortableValue.setText(portable);
                } else tvTelPortableValue.setText("-");
            } else tvTelPortableValue.setText("-");
            // When empty, the internal and fixed numbers are not set, so those views keep the text
            // from the layout.
            if (!TextUtils.isEmpty(adherent.getTelInterne())) {
                tvTelInternevalue.setText(adherent.getTelInterne());
            }
            if (!TextUtils.isEmpty(adherent.getTelFixe())) {
                tvTelFixeValue.setText(adherent.getTelFixe());

            }

        }
    }


    /*
     * User interaction
     */

    @Click(R.id.btn_email)
    protected void onEmailClick() {
        if (adherent == null) return;
        if (TextUtils.isEmpty(adherent.getEmail()))
            Toast.makeText(getActivity(), "E-mail non renseigné", Toast.LENGTH_LONG).show();
        else {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; if
            // resolveActivity finds none, the tap does nothing.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{adherent.getEmail()});
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }
    @Click(R.id.btn_sms)
    protected  void onSmsClick(){
        if (adherent == null) return;
        String portableAdherent = adherent.getTel();
        Log.i("AdherentProfil", "CallClick: " + portableAdherent);
        // Applies the same 06/07 mobile rule as init, so a landline gets the toast instead of an
        // SMS screen.
        if (TextUtils.isEmpty(portableAdherent) || portableAdherent.equals("-") || !(portableAdherent.startsWith("06") || portableAdherent.startsWith("07")))
            Toast.makeText(getActivity(), "Téléphone non renseigné", Toast.LENGTH_LONG).show();
        else {
            // Tries the mms-sms content type first; if no activity handles it, it retries with an
            // smsto: URI, and if that also fails it only prints the stack trace.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", portableAdherent);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + portableAdherent));
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Click(R.id.btn_call)
    protected void onCallClick() {
        if (adherent == null) return;
        Log.i("AdherentProfil", "CallClick: " + adherent.getTel());
        // Unlike the SMS handler, any non-empty number other than "-" is passed to initiateCall,
        // landlines included.
        if (TextUtils.isEmpty(adherent.getTel()) || adherent.getTel().equals("-"))
            Toast.makeText(getActivity(), "Téléphone non renseigné", Toast.LENGTH_LONG).show();
        else {
            initiateCall(adherent.getTel());

        }
    }

    @Click(R.id.btn_add)
    protected void entrepriseAdd() {
        if (adherent == null) return;
        // If any of the four permissions is missing, they are requested and the method returns;
        // the dialog opens only on a tap after they are granted.
        String[] permissionsRequiered = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (isCheckingPermissionRequired(permissionsRequiered,REQUEST_STORAGE_PERMISSION_CODE))return;

        // url may be null here when the member has no profile image.
        MessageFragment msg = MessageFragment.newInstance(adherent.getPrenom() + " " + adherent.getNom(), adherent.getEmail(), adherent.getTel(), adherent.getImgProfil(),url);
        msg.show(getFragmentManager(), "Dialog Fragment");
    }

    @Click(R.id.ll_txt_nom_entreprise)
    protected void clickEntreprise() {
        if (adherent == null) return;

        // Uses the company already carried in the parcel; only when it is absent is it read from
        // the database by entreprise id, and the connection is closed straight after.
        Entreprise entreprise = adherent.getEntreprise();

        if (entreprise == null) {
            DatabaseManager databaseManager = new DatabaseManager(getActivity());
            entreprise = databaseManager.getEntreprise(adherent.getEntrepriseId());
            databaseManager.close();
            // An id with no row in the database makes the tap do nothing, with no message.
            if (entreprise == null)
                return;
        }

        Intent intent = new Intent(getActivity(), EntrepriseActivity_.class);
        intent.putExtra("fr.calvevik.trombinoscope.entreprise", entreprise);
        intent.putExtra(BACK, "fromAdherent");
        startActivity(intent);
        // Called right after startActivity so that the slide animations replace the default
        // activity transition.
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    }

    @Click(R.id.ll_tel_fixe)
    protected void onTelFixClicked(){
        // Reads the displayed text rather than the model, so the "-" placeholder written by init
        // is rejected by initiateCall.
        initiateCall(tvTelFixeValue.getText().toString());
    }

    @Click(R.id.ll_tel_portable)
    protected void onTelPortableClicked(){
        initiateCall(tvTelPortableValue.getText().toString());
    }


    /**
     * Empty numbers and "-" are ignored. ACTION_CALL dials without the dialer screen and needs
     * CALL_PHONE; if that permission is missing, it is requested and this call is dropped.
     */
    private void initiateCall(String phoneNumber){
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("-")){
            String[] permissionsRequiered = {Manifest.permission.CALL_PHONE};
            if (isCheckingPermissionRequired(permissionsRequiered,REQUEST_PHONE_PERMISSION_CODE))return;
            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
            startActivity(intent);
        }
    }


    /**
     * Handle image loading
     */

    private Target avatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The Target callbacks run on the main thread, so the bitmap can be set on the view
            // directly.
            avatar.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Uses the same default image and transform as the no-URL branch in init, so failed
            // and missing avatars look the same.
            Picasso.with(getContext()).load(R.drawable.profil_adherent).transform(new TrombinoscopeTransf(15, 0, Color.WHITE, 5)).into(avatar);

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
    /**
     * Held as a field, as avatarTarget is, because Picasso keeps only a weak reference to a Target:
     * the cover callback survives until the load finishes.
     */
    private Target couvertureTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            couverture.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The fallback is only posted while the fragment still has a view, because it needs
            // the view's width for the resize.
            if (getView()!=null)
            getView().post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(getContext()).load(R.drawable.couv_default).resize(getView().getWidth(),0).into(couverture);
                }
            });
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Returns true when at least one permission is not granted, and requests only the missing
     * ones. For example, with READ_CONTACTS granted but WRITE_CONTACTS denied, the request holds
     * only WRITE_CONTACTS and the result is true. Below Android 6 permissions are granted at
     * install, so it always returns false.
     */
    public boolean isCheckingPermissionRequired(String[] requiredPermissions,int reqCode){
        boolean isRequired = false;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            ArrayList<String> permissionList = new ArrayList<>();
            for (String requiredPermission:requiredPermissions){
                if(ContextCompat.checkSelfPermission(getActivity(),
                        requiredPermission)!= PackageManager.PERMISSION_GRANTED){
                    permissionList.add(requiredPermission);
                    isRequired = true;
                }
            }
            if (isRequired)
                requestPermissions(permissionList.toArray(new String[0]),
                        reqCode);
        }
        return isRequired;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone code is handled; the storage and contacts code falls through with no
        // action.
        switch (requestCode){
            case REQUEST_PHONE_PERMISSION_CODE:
                boolean isPermitted = true;
                // An empty results array, which Android gives when the request is interrupted,
                // counts as refused; otherwise isPermitted stays true only if every entry is
                // PERMISSION_GRANTED. The flag starts no call, so the user has to tap again.
                if (grantResults.length>0){
                    for (int grantResult : grantResults) {
                        if (grantResult!=PackageManager.PERMISSION_GRANTED){
                            isPermitted = false;
                            break;
                        }
                    }
                } else isPermitted = false;


        }
    }
}
