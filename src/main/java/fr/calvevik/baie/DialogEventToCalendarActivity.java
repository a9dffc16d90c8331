/*
 * Shows one event, received as a JSON string extra, and lets the user copy it into the device
 * calendar through Utils. onCreate parses title, description and two five-field date arrays,
 * renders them as HTML, and hides the insert button if Utils finds the event already present. That
 * lookup runs only when calendar permissions are already held; otherwise a permission request is
 * fired and onRequestPermissionsResult repeats the lookup once every permission is granted. Both
 * View handlers end by optionally opening ReceiveEmailDialogActivity with the same JSON and then
 * finishing.
 */
package fr.calvevik.baie;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import fr.calvevik.baie.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogEventToCalendarActivity extends AppCompatActivity {

    /**
     * Each holds {year, zero-based month, day, hour, minute}, filled in onCreate and passed as is
     * to Utils.createEvent.
     */
    private int[] beginDateTime;
    private int[] endDateTime;
    private String titre;
    private String desc;
    /**
     * Decimal text of the JSON "id"; optLong yields 0 when the field is missing or not numeric, so
     * such an event gets id "0".
     */
    private String eventId;

    public static final String EXTRA_NO_TITLE_FEAT = "noTitleFeature";
    public static final String EXTRA_SHOW_RECEIVE_EMAIL_DIALOG = "show_dialog_receive_email";
    public static final String EXTRA_DATA = "extra_data_event";
    public static final String EXTRA_NO_INSERT_SUGGESTION = "noInsertSuggestion";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the calendar permission
     * request.
     */
    private static final int REQUEST_PERMISSION_CODE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of the extra counts, whatever its value; the feature must be requested
        // before setContentView, which the window requires.
        if(getIntent().hasExtra(EXTRA_NO_TITLE_FEAT)) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.activity_dialog_event_to_calendar);

        String event = getIntent().getStringExtra(EXTRA_DATA);
        Log.i("Dialog", "event = " + event);

        TextView tvEventContent = (TextView) findViewById(R.id.event_content);
        JSONObject eventJSON;
        try {
            // Only a JSONException from this parse is caught; it leaves the fields unset and the
            // text view untouched.
            eventJSON = new JSONObject(event);
            eventId = String.valueOf(eventJSON.optLong("id"));
            titre = eventJSON.optString("titre");
            // optString gives "" for a missing field, so an absent or empty description is shown
            // as the fallback text.
            desc = eventJSON.optString("description");
            if (TextUtils.isEmpty(desc)) {
                desc = "Aucune description";
            }
            String debut = eventJSON.optString("debut");
            String fin = eventJSON.optString("fin");

            // Expects text shaped "YYYY-MM-DDTHH:MM" with optional seconds: for example, a month
            // part "03" and a time part "18:30:00" give index 2, hour 18 and minute 30. Anything
            // after the colon that follows the minutes is ignored.
            String[] dateTimeDebut = debut.split("T");
            String dateDebut = dateTimeDebut[0];
            String timeDebut = dateTimeDebut[1];
            String[] hourMinDebut = timeDebut.split(":");
            String[] dateDebutOnly = dateDebut.split("-");
            beginDateTime = new int[5];
            beginDateTime[0] = Integer.parseInt(dateDebutOnly[0]);
            // Minus one stores the month zero-based, so January is 0 and December is 11.
            beginDateTime[1] = Integer.parseInt(dateDebutOnly[1]) - 1;
            beginDateTime[2] = Integer.parseInt(dateDebutOnly[2]);
            beginDateTime[3] = Integer.parseInt(hourMinDebut[0]);
            beginDateTime[4] = Integer.parseInt(hourMinDebut[1]);

            // The end time is parsed exactly like the start, into the same five-field layout.
            String[] dateTimeFin = fin.split("T");
            String dateFin = dateTimeFin[0];
            String timeFin = dateTimeFin[1];
            String[] hourMinFin = timeFin.split(":");
            String[] dateFinOnly = dateFin.split("-");
            endDateTime = new int[5];
            endDateTime[0] = Integer.parseInt(dateFinOnly[0]);
            endDateTime[1] = Integer.parseInt(dateFinOnly[1]) - 1;
            endDateTime[2] = Integer.parseInt(dateFinOnly[2]);
            endDateTime[3] = Integer.parseInt(hourMinFin[0]);
            endDateTime[4] = Integer.parseInt(hourMinFin[1]);

            // The display reuses the raw text parts, so the month appears one-based as DD/MM/YYYY
            // HH:MM even though the arrays hold it zero-based. Title and description go into
            // Html.fromHtml as they are, so any markup in them is rendered.
            tvEventContent.setText(Html.fromHtml("<b>" + titre + "</b>"
                                                        + "<br/>" + desc
                                                        + "<br/><br/>Début: " + dateDebutOnly[2] + "/" + dateDebutOnly[1] + "/" + dateDebutOnly[0] + " " + hourMinDebut[0] + ":" + hourMinDebut[1]
                                                        + "<br/>Fin: " + dateFinOnly[2] + "/" + dateFinOnly[1] + "/" + dateFinOnly[0] + " " + hourMinFin[0] + ":" + hourMinFin[1]
            ));

            // The order of the && matters. On API 23+ with a permission missing, the first call
            // fires the request and returns true, so the calendar is only queried later in
            // onRequestPermissionsResult.
            if (!isCheckingPermissionRequired() && Utils.isEventInCalendar(this, eventId, titre)) {
                setEventIsAddedInCalendar();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the prompt text and hides the insert button so the event is not offered again;
     * called from onCreate and after permissions are granted.
     */
    public void setEventIsAddedInCalendar() {
        ((TextView)findViewById(R.id.label_insert)).setText("L'événement est dans votre calendrier");
        findViewById(R.id.insert_button).setVisibility(View.GONE);
    }

    /**
     * Leaves without touching the calendar but still runs the optional follow-up screen before
     * finishing.
     */
    public void skipSavingToCalendar(View v) {
        showReceiveEmailDialog();
        finish();
    }

    public void saveToCalendar(View v) {
        // A result of -1 from Utils.createEvent counts as failure; any other value counts as
        // success and shows the confirmation toast.
        if (-1L != Utils.createEvent(this, eventId, titre, desc, beginDateTime, endDateTime)) {
            Toast.makeText(this, "Événement ajouté au calendrier", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "L'événement n'a pas pu être ajouté au calendrier", Toast.LENGTH_SHORT).show();
        }
        // Runs whatever the outcome, so the follow-up screen is started before this one finishes.
        showReceiveEmailDialog();
        finish();
    }

    public void showReceiveEmailDialog() {
        // Defaults to true, so the follow-up opens unless the caller passes false explicitly; it
        // receives the raw JSON string this screen was started with.
        if(getIntent().getBooleanExtra(EXTRA_SHOW_RECEIVE_EMAIL_DIALOG, true)) {
            Intent intent = new Intent(getBaseContext(), ReceiveEmailDialogActivity.class);
            intent.putExtra(ReceiveEmailDialogActivity.EXTRA_DATA, getIntent().getStringExtra(EXTRA_DATA));
            startActivity(intent);
        }
    }

    /**
     * Returns true only on API 23 or later when at least one of the three permissions is not yet
     * granted, and then also asks for just the missing ones. On older versions permissions are
     * granted at install and it returns false without a request.
     */
    public boolean isCheckingPermissionRequired() {
        boolean isRequired = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<>();
            String[] requiredPermissions = {
                    android.Manifest.permission.READ_CALENDAR,
                    android.Manifest.permission.WRITE_CALENDAR,
                    android.Manifest.permission.GET_ACCOUNTS
            };

            for (String permission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                    isRequired = true;
                }
            }

            if (isRequired) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), REQUEST_PERMISSION_CODE);
            }
        }
        return isRequired;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                boolean isAllRequiredPermissionGranted = true;
                // An empty result array, which the platform delivers when the request is
                // interrupted, is treated as a refusal.
                if(grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isAllRequiredPermissionGranted =  false;
                            break;
                        }
                    }
                } else {
                    isAllRequiredPermissionGranted =  false;
                }

                // Only if every permission is granted is the lookup from onCreate repeated; a
                // denial leaves the insert button visible.
                if (isAllRequiredPermissionGranted) {
                    if (Utils.isEventInCalendar(this, eventId, titre)) {
                        setEventIsAddedInCalendar();
                    }
                }
                break;
        }
    }
}
