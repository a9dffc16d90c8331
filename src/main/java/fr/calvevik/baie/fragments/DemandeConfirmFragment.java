/*
 * Builds an alert confirming that an access request was recorded and that a confirmation email
 * will follow. Pressing Ok finishes the hosting activity, and HomeFragment shows this dialog when
 * the registration reply reports success.
 */
package fr.calvevik.baie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DemandeConfirmFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        /** Creating an alert dialog */
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())

                // Set title of the dialog
                .setTitle("Demande d'accès")

                        // Set message to be displayed
                .setMessage("Votre demande d'inscription a été prise en compte, un e-mail de confirmation" +
                        " vous parviendra après réception de celle-ci.")

                        // Set Ok Button action
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Finishing closes the request form along with the dialog, so it cannot be
                        // submitted again from this screen.
                        getActivity().finish();

                    }
                }).create();

        return alertDialog;
    }



}
