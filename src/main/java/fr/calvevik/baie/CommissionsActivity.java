/*
 * Shows one commission's layout and titles its action-bar fragment once views are bound. It maps
 * the Back key to up-navigation toward the generated LesCommissionsActivity_, with a left-slide
 * transition, and reports the key as consumed.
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

@EActivity(R.layout.layout_commisions_activity)
public class CommissionsActivity extends FragmentActivity {
	
	public static final String DETAIL_COMMISSION = "detailCommission";
    @FragmentById(R.id.action_bar_id)
    protected TrombinoscopeActionBarFragment actionBarFragment;

	@AfterViews
	protected void init() {
		actionBarFragment.setTitle("COMMISSION","CommissionsActivity");
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean keyHandled = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK: {
				Intent upIntent = new Intent(this, LesCommissionsActivity_.class);
				upIntent.putExtra("fr.calvevik.trombinoscope.tag", "CommissionsActivity");
				// navigateUpTo finishes this activity as it moves up; the tag extra names this
				// screen as the origin of the return.
				NavUtils.navigateUpTo(this, upIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);	
				keyHandled = true;

			}
		}
		// Only Back yields true; every other key returns false here without calling super.
		return keyHandled;
	}
	

}
