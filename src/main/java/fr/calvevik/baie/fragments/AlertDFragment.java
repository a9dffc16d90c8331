/*
 * Builds a dialog that offers an app update. The positive button opens this app's store listing,
 * first through the store app's scheme and, when no activity can handle that, through the store's
 * web page. The negative button picks one of three screens from two stored flags, opens it and
 * finishes the current activity.
 */
package fr.calvevik.baie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import fr.calvevik.baie.DemandeDaccesActivity_;
import fr.calvevik.baie.HomeActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.TrombinoscopeActivity_;

public class AlertDFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle("Mise à jour disponible")
                .setMessage("Une nouvelle version de l'application existe. Voulez-vous l'installer ?")
                .setPositiveButton("Mise à jour disponible",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The package name identifies this app's listing in both store
                                // addresses.
                                final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }

                            }
                        }
                )
                .setNegativeButton("Annuler",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                boolean demande_acces = sharedPreferences.getBoolean("demande_acces", false);
                                boolean enregistree = sharedPreferences.getBoolean("enregistree", false);

                                Intent i;
                                // Registration is checked before the access request. With both
                                // flags true, the member list screen opens; with both false, the
                                // home screen opens.
                                if (enregistree) {
                                    i = new Intent(getActivity(), TrombinoscopeActivity_.class);
                                } else if (demande_acces) {
                                    i = new Intent(getActivity(), DemandeDaccesActivity_.class);
                                } else {
                                    i = new Intent(getActivity(), HomeActivity_.class);
                                }

                                startActivity(i);
                                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                // The host activity is finished so Back does not return to it.
                                getActivity().finish();

                            }
                        }
                )
                .create();
    }

}
