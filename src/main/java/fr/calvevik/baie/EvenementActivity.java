/*
 * Layout-only activity; the generated EvenementActivity_ inflates activity_evenement and adds no
 * behaviour.
 */
package fr.calvevik.baie;

import android.support.v4.app.FragmentActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_evenement)
public class EvenementActivity extends FragmentActivity{

}
