/*
 * Shows the adherent layout, sets the title of its injected action-bar fragment once
 * AndroidAnnotations has bound the views, and turns the Back key into an up-navigation to the
 * generated TrombinoscopeActivity_ with a left-slide transition.
 */
package fr.calvevik.baie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;

import fr.calvevik.baie.fragments.TrombinoscopeActionBarFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.layout_adherent_activity)
public class AdherentActivity extends FragmentActivity {
	
    @FragmentById(R.id.action_bar_fragment_id)
    protected TrombinoscopeActionBarFragment actionBarFragment;

	@AfterViews
	protected void init() {
		actionBarFragment.setTitle("LES JD DE LA SECTION","AdherentActivity");
		
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean keyHandled = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK: {
				Intent upIntent = new Intent(this, TrombinoscopeActivity_.class);
				upIntent.putExtra("fr.calvevik.trombinoscope.tag", "AdherentActivity");
				// navigateUpTo moves up to the target and finishes this activity, and the tag
				// extra carries this screen's name; the transition override comes right after so
				// it applies to this switch.
				NavUtils.navigateUpTo(this, upIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);	
				keyHandled = true;
			}
		}
		// True only for Back; other keys return false without reaching super.onKeyDown.
		return keyHandled;
	}
	

}
