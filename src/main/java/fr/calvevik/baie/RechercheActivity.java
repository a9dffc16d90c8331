/*
 * Screen laid out through AndroidAnnotations that titles the shared action bar fragment once its
 * views are bound. It intercepts Back to navigate up to the generated directory activity with a
 * tag extra and a slide transition.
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

@EActivity(R.layout.layout_recherche_activity)
public class RechercheActivity extends FragmentActivity
{
	@FragmentById(R.id.action_bar_fragment_id)
	protected TrombinoscopeActionBarFragment actionBarFragment;

    @AfterViews
    protected void init()
	{
        // The second argument, "AdherentActivity", is the same tag that Back puts in the intent
        // extra.
        actionBarFragment.setTitle("LES JD DE LA SECTION", "AdherentActivity");
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;

		// Only Back is handled here; every other key returns false as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent upIntent = new Intent(this, TrombinoscopeActivity_.class);
			upIntent.putExtra("fr.calvevik.trombinoscope.tag", "AdherentActivity");

			NavUtils.navigateUpTo(this, upIntent);
			// Applied right after navigating up, so the transition plays as this screen closes.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			handled = true;
		}
		else
			handled = false;
		return handled;
	}

}
