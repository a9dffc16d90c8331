/*
 * Empty fragment whose generated subclass only inflates the activity_main layout.
 */
package fr.calvevik.baie.fragments;

import android.support.v4.app.Fragment;

import fr.calvevik.baie.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.activity_main)
public class Sommaire extends Fragment {
}
