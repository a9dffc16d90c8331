package fr.calvevik.baie.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Ferme le clavier virtuel quand l'utilisateur touche l'ecran en dehors d'un champ de saisie.
 */
public class HideSoftKeyboardHelper {

	/**
	 * Only static helpers; no instance is made.
	 */
	private HideSoftKeyboardHelper() {
	}

	/**
	 * Pose sur chaque vue de l'arborescence qui n'est pas un EditText un listener qui ferme le
	 * clavier au toucher (le toucher n'est pas consomme).
	 *
	 * @param view racine de l'arborescence (peut etre null)
	 * @param activity activite dont la fenetre porte le clavier
	 */
	public static void setupUI(View view, final Activity activity) {
		if (view == null)
			return;

		// EditTexts get no listener, so touching a field keeps the keyboard open.
		if (!(view instanceof EditText)) {
			// setOnTouchListener replaces any touch listener the view already had.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					// Returning false leaves the touch to the view, so clicks and scrolls still
					// work.
					return false;
				}
			});
		}

		// Only views present at this call are covered; children added later get no listener.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setupUI(group.getChildAt(i), activity);
			}
		}
	}

	private static void hideSoftKeyboard(Activity activity) {
		if (activity == null)
			return;
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if (focus == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
