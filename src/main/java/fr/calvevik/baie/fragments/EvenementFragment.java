/*
 * Declares an empty platform fragment with no layout or behaviour of its own.
 */
package fr.calvevik.baie.fragments;

import android.app.Fragment;

public class EvenementFragment extends Fragment {
}
