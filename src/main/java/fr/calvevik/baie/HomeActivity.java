/*
 * Layout-only activity; the generated HomeActivity_ inflates layout_home_activity and adds no
 * behaviour.
 */
package fr.calvevik.baie;

import android.support.v4.app.FragmentActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.layout_home_activity)
public class HomeActivity extends FragmentActivity {

}
