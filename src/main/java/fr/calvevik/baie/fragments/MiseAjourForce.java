package fr.calvevik.baie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Forced update: the published version must be installed. The dialog cannot be cancelled and its
 * only button opens the store page; it stays on screen, so the app goes no further.
 */
public class MiseAjourForce extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Neither the back key nor a touch outside the dialog closes it.
        setCancelable(false);

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Mise à jour obligatoire")
                .setMessage("Une nouvelle version de l'application est obligatoire. Veuillez l'installer pour continuer.")
                .setPositiveButton("Mettre à jour", null)
                .create();

        // The listener is set once the dialog is shown so that a tap does not dismiss it.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog is shown. A listener set on
                // the button view replaces the builder's handling, which would dismiss the dialog.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The installed package name is also the id of the store listing.
                        final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                        // The market: scheme needs a store app; without one, the https
                        // store page opens in a browser.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
            }
        });

        return alertDialog;
    }

}
