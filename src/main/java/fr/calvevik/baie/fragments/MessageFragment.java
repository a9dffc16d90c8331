/*
 * Shows a yes/no dialog offering to save a member or company as a phone contact, then writes the
 * contact off the main thread. newInstance packs the five values into the fragment's arguments.
 * onCreateDialog reads the name for its message and, on the positive button, hands the whole
 * bundle to AddContactTask together with the application context. The task builds one batch of
 * contacts-provider inserts: a raw contact first, then data rows that point back to it, with
 * phone, e-mail and photo rows added only when their value is usable. onPostExecute reports the
 * outcome with a toast.
 */
package fr.calvevik.baie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Asks whether to add a member or a company to the phone's contacts, and adds it on "Oui":
 * name, phone, e-mail and, when the image at url loads, the photo.
 */
public class MessageFragment extends DialogFragment {

    /**
     * Argument keys shared by newInstance and AddContactTask, which reads the same keys back from
     * the bundle, so both sides must use these constants.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_TEL = "tel";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_URL = "url";

    /**
     * @param name  display name of the contact
     * @param email e-mail address ("-" or empty: none)
     * @param tel   phone number ("-" or empty: none)
     * @param image image name as stored on the member or company (not read: url is its address)
     * @param url   full address of the image, null when there is none
     */
    public static MessageFragment newInstance(String name, String email, String tel, String image, String url) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_TEL, tel);
        args.putString(ARG_IMAGE, image);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the arguments set by newInstance; the same bundle object is later passed whole
        // to the task.
        final Bundle args = getArguments();
        final String name = args.getString(ARG_NAME);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Ajouter aux contacts")
                .setMessage("Voulez-vous ajouter " + name + " à vos contacts ?")
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context outlives this dialog, which closes right away.
                        new AddContactTask(getActivity().getApplicationContext(), args).execute();
                    }
                })
                .setNegativeButton("Non", null)
                .create();
    }

    /**
     * True only for a real value: null, empty and a lone dash (surrounding spaces ignored) all
     * count as missing, so " - " gives false while "0612" gives true.
     */
    private static boolean isRenseigne(String value) {
        return !TextUtils.isEmpty(value) && !value.trim().equals("-");
    }

    /**
     * Insert of a data row of the contact's raw contact, the first operation of the batch.
     */
    private static ContentProviderOperation.Builder dataRow(String mimeType) {
        // The back reference to index 0 is why the raw contact insert must stay the first element
        // of ops; each data row receives the id that insert produces.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /**
     * Static nested class, so it holds no reference to the fragment or its activity, only the
     * application context and the arguments bundle.
     */
    private static class AddContactTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final Bundle args;

        AddContactTask(Context context, Bundle args) {
            this.context = context;
            this.args = args;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String name = args.getString(ARG_NAME);
            String email = args.getString(ARG_EMAIL);
            String tel = args.getString(ARG_TEL);
            String url = args.getString(ARG_URL);

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Null account type and name, so the raw contact is not tied to any account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            // The name row is added unconditionally, unlike the phone, e-mail and photo rows
            // below.
            ops.add(dataRow(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());

            // tel is trimmed only after isRenseigne has ruled out null, so trim never meets a null
            // here.
            if (isRenseigne(tel)) {
                ops.add(dataRow(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tel.trim())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        .build());
            }

            if (isRenseigne(email)) {
                ops.add(dataRow(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.trim())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .build());
            }

            // The photo is optional: a failed load only leaves it out.
            if (!TextUtils.isEmpty(url)) {
                try {
                    // Picasso's get() loads synchronously, which is allowed because doInBackground
                    // runs off the main thread.
                    Bitmap photo = Picasso.with(context).load(url).get();
                    if (photo != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Re-encoded as JPEG at quality 90 so the photo row holds bytes whatever
                        // format the server sent.
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        ops.add(dataRow(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                                .build());
                    }
                } catch (Exception e) {
                    Log.i("MessageFragment", "photo non chargée " + url + " : " + e.toString());
                }
            }

            try {
                // One call sends every collected insert; any exception from the provider becomes a
                // false result instead of escaping the worker thread.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread, where the toast is shown with the application context since
            // the dialog is already gone.
            if (success) {
                Toast.makeText(context, "Contact ajouté", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Le contact n'a pas pu être ajouté", Toast.LENGTH_LONG).show();
            }
        }
    }
}
