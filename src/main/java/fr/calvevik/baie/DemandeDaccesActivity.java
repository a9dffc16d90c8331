package fr.calvevik.baie;

import android.support.v4.app.FragmentActivity;

import org.androidannotations.annotations.EActivity;

/**
 * Layout-only screen; the generated DemandeDaccesActivity_ inflates it.
 */
@EActivity(R.layout.layout_attentes_activity)
public class DemandeDaccesActivity extends FragmentActivity {

}
