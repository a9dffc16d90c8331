/*
 * Shows the events layout and sets the action-bar fragment's title once views are bound and the
 * fragment is injected. Back keeps its default handling because onKeyDown is not overridden.
 */
package fr.calvevik.baie;

import android.support.v4.app.FragmentActivity;

import fr.calvevik.baie.fragments.TrombinoscopeActionBarFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.activity_evenements)
public class EvenementsActivity extends FragmentActivity {

    @FragmentById(R.id.action_bar_id)
    protected TrombinoscopeActionBarFragment actionBarFragment;

	@AfterViews
	protected void init() {
		actionBarFragment.setTitle("LES ÉVÉNEMENTS","EvenementsActivity");
		
	}
}
