/*
 * Shows the commissions layout and titles its action-bar fragment after view binding. It makes
 * Back navigate up to the generated TrombinoscopeActivity_ with a left-slide transition, consuming
 * the key.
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

@EActivity(R.layout.layout_les_commissions_activity)
public class LesCommissionsActivity extends FragmentActivity {

    @FragmentById(R.id.action_bar_id)
    protected TrombinoscopeActionBarFragment actionBarFragment;

	@AfterViews
	protected void init() {
		actionBarFragment.setTitle("LES COMMISSIONS","LesCommissionsActivity");
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean keyHandled = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK: {
				Intent upIntent = new Intent(this, TrombinoscopeActivity_.class);
				upIntent.putExtra("fr.calvevik.trombinoscope.tag", "ArticleActivity");
				// navigateUpTo finishes this screen as it moves up; the transition override right
				// after it replaces the default animation.
				NavUtils.navigateUpTo(this, upIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);	
				keyHandled = true;

			}
		}
		// True only for Back; other keys return false without reaching super.onKeyDown.
		return keyHandled;
	}
	

}
