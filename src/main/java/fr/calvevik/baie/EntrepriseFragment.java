/*
 * Empty framework Fragment; the generated EntrepriseFragment_ inflates layout_entreprise_fragment
 * as its view.
 */
package fr.calvevik.baie;

import android.app.Fragment;

import org.androidannotations.annotations.EFragment;

@EFragment (R.layout.layout_entreprise_fragment)
public class EntrepriseFragment extends Fragment {


}
