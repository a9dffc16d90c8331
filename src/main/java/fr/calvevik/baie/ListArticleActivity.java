/*
 * Shows the article list and titles its action-bar fragment after view binding. The fragment's
 * home flag decides whether Back leaves: setEnableHome and setEnableBack both forward to
 * actionBarFragment.setEnableHome, and onKeyDown navigates up to TrombinoscopeActivity_ only while
 * isHomeEnable returns true.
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

@EActivity(R.layout.list_article_activity)
public class ListArticleActivity extends FragmentActivity {
	
    @FragmentById(R.id.action_bar_id)
    protected TrombinoscopeActionBarFragment actionBarFragment;

	@AfterViews
	protected void init() {
		actionBarFragment.setTitle("ACTUS","ListArticleActivity");
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean keyHandled = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK: {
				// When home is disabled the key is still reported as handled, so Back does nothing
				// on this screen in that state.
				if(actionBarFragment.isHomeEnable()){
					Intent upIntent = new Intent(this, TrombinoscopeActivity_.class);
					upIntent.putExtra("fr.calvevik.trombinoscope.tag", "ListActivity");
					NavUtils.navigateUpTo(this, upIntent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);	
				}
				keyHandled = true;
			}
		}
		return keyHandled;
	}
	
	/**
	 * Public so that code holding this activity can toggle the fragment's home flag, which
	 * onKeyDown later reads.
	 */
	public void setEnableHome(boolean enable){
		actionBarFragment.setEnableHome(enable);
	}
	
	public void setEnableBack(boolean enable){
		actionBarFragment.setEnableHome(enable);
	}

	

}
