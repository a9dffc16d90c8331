package fr.calvevik.baie.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Window;

/**
 * Dialog showing a message with an indeterminate progress indicator; the user cannot dismiss it.
 */
public class ProgressDialogFragment extends DialogFragment
{
    // Clé de l'argument contenant le message à afficher dans le ProgressDialog boite de dialogue
    private static final String ARG_MESSAGE = "message";

    /**
     * Crée, initialise et renvoie un ProgressDialogFragment
     * @param message nom du message à afficher dans le ProgressDialogFragment
     * @return ProgressDialogFragment un nouveau Fragment.
     */
    public static ProgressDialogFragment newInstance(String message)
    {
        // The message is passed through arguments so that it survives the fragment being
        // recreated.
        ProgressDialogFragment pf = new ProgressDialogFragment();

        // Fournir l'argument requis
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        pf.setArguments(args);

        return pf;
    }

    /**
     * Initialise le dialog
     *
     * @param savedInstanceState Si le fragment est recréé à partir d'un précédent état sauvegardé,
     *                           ceci est l'état. Sinon il s'agit d'une création
     * @return Dialog La boite de dialogue
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog pd = new ProgressDialog(getActivity());
        // The title is removed before any content is set; requestFeature fails once content is
        // added.
        pd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pd.setMessage(getArguments().getString(ARG_MESSAGE));
        // Makes the DialogFragment itself non-cancelable, which blocks back and outside touches.
        setCancelable(false);
        return pd;
    }

    /**
     * Only valid while the dialog exists; getDialog() is null before onCreateDialog.
     */
    public void setMessage(String message)
    {
        ((ProgressDialog) getDialog()).setMessage(message);
    }
}
