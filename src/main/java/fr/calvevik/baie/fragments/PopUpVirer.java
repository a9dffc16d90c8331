package fr.calvevik.baie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import fr.calvevik.baie.HomeActivity_;

/**
 * Cette classe represente la pop up qui indique à l'utilisateur(adherent) que l'admin lui à retiré son acces.
 */
public class PopUpVirer extends DialogFragment {

    /**
     *
     * @param savedInstanceState the saved instance
     * @return renvoie la pop up contenant le msg et un bouton (qui redirige d'acceuil).
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle("Accès refusé")
                .setMessage("L’administrateur de l’application a retiré votre accès.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences sharedPreferences = PreferenceManager.
                                getDefaultSharedPreferences(getActivity());
                        // Setting "virer" back to false keeps the dialog from reappearing once the
                        // user has acknowledged it, provided the prompting code checks this flag.
                        sharedPreferences.edit().putBoolean("virer", false).apply();

                        // Starts the home screen without finishing the current activity, so that
                        // activity stays on the back stack.
                        Intent demande = new Intent(getActivity(), HomeActivity_.class);
                        startActivity(demande);
                    }
                })

                .create();
    }
}
