/*
 * Member directory screen built through AndroidAnnotations; its only work is titling the shared
 * action bar fragment and passing its own tag.
 */
package fr.calvevik.baie;

import android.support.v4.app.FragmentActivity;

import fr.calvevik.baie.fragments.TrombinoscopeActionBarFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.activity_trombinoscope)
public class TrombinoscopeActivity extends FragmentActivity
{
	@FragmentById(R.id.action_bar_fragment_id)
	protected TrombinoscopeActionBarFragment actionBarFragment;

    /**
     * Runs after view injection, so actionBarFragment is already bound.
     */
    @AfterViews
    protected void init()
	{
        actionBarFragment.setTitle("ANNUAIRE DES MEMBRES", "TrombinoscopeActivity");
    }
}
