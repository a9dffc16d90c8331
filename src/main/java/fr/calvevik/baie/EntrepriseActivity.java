/*
 * Shows the enterprise layout and picks its Back target from how it was opened. onCreate stores
 * the Constante.BACK extra, and onKeyDown navigates up to ProfilAdherentActivity_ when that value
 * is non-empty, or to ListEntrepriseActivity_ otherwise, each with a left-slide transition.
 */
package fr.calvevik.baie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.KeyEvent;

import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.fragments.TrombinoscopeActionBarFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.layout_entreprise_activity)
public class EntrepriseActivity extends FragmentActivity {

	@FragmentById(R.id.action_bar_fragment_id)
	protected TrombinoscopeActionBarFragment actionBarFragment;

	/**
	 * Null until onCreate runs; stays null when the extra is absent. Any non-empty text, whatever
	 * it says, selects the profile route.
	 */
	private String back = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// Read in onCreate so the value is in place before any key event can arrive.
		back = getIntent().getStringExtra(Constante.BACK);
		System.out.println("back back = "+back);
	}
	
	@AfterViews
	protected void init() {
		actionBarFragment.setTitle("ENTREPRISE","EntrepriseActivity");

	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean keyHandled = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK: {
			    System.out.println("entreprise back = "+back);
			    // TextUtils.isEmpty covers both null and "", so a missing extra and an empty one
			    // both lead to the list branch.
			    if(!TextUtils.isEmpty(back)) {
			        Intent upIntent = new Intent(this, ProfilAdherentActivity_.class);
			        upIntent.putExtra("fr.calvevik.trombinoscope.tag", "ProfilAdherentActivity");
			        // Each branch tags the intent with a screen name before navigateUpTo, which
			        // finishes this activity while moving up.
			        NavUtils.navigateUpTo(this, upIntent);
			        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    }else{
			        Intent upIntent = new Intent(this, ListEntrepriseActivity_.class);
			        upIntent.putExtra("fr.calvevik.trombinoscope.tag", "EntrepriseActivity");
                NavUtils.navigateUpTo(this, upIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    }

				// The key is consumed on both branches; other keys return false without calling
				// super.
				keyHandled = true;

			}
		}
		return keyHandled;
	}
	

}
