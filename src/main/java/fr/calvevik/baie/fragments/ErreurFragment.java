package fr.calvevik.baie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Reports a wrong access code; Ok only dismisses, leaving the user on the current screen to retry.
 */
public class ErreurFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        /** Creating an alert dialog */
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())

                // Set title of the dialog
                .setTitle("Erreur de code d'accès")


                        // Set message to be displayed
                .setMessage("Veuillez vérifiez votre code d'accès")

                        // Set Ok Button action
                .setPositiveButton("Ok", null).create();

        return alertDialog;
    }

}
