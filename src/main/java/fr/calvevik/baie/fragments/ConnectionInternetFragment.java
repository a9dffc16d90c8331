/*
 * Builds an alert that reports a connection error. Its only button, Ok, finishes the hosting
 * activity instead of just dismissing the dialog, so the user leaves the screen that could not
 * load its data.
 */
package fr.calvevik.baie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConnectionInternetFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /** Creating an alert dialog */
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())

                // Set title of the dialog
                .setTitle("Erreur de connexion")

                        // Set message to be displayed
                .setMessage("Vérifiez votre connexion internet et recommencez")

                        // Set Ok Button action
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       // getActivity() is the activity that showed the dialog, so that whole
                       // screen closes.
                       getActivity().finish();
                    }
                }).create();

        return alertDialog;
    }


}
