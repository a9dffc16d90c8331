/*
 * Shows the article layout and titles its action-bar fragment after view binding. On Back it
 * starts the generated ListArticleActivity_ with tag "back" and then finishes itself, instead of
 * using up-navigation like the sibling screens.
 */
package fr.calvevik.baie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import fr.calvevik.baie.fragments.TrombinoscopeActionBarFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.layout_article_activity)
public class ArticleActivity extends FragmentActivity {

	public static final String EXTRA_LOAD_ARTICLE = "loadArticle";
	public static final String EXTRA_POST_DATA = "fr.calvevik.baie.post";
    @FragmentById(R.id.action_bar_id)
    protected TrombinoscopeActionBarFragment actionBarFragment;

	@AfterViews
	protected void init() {		
		actionBarFragment.setTitle("ACTU","ArticleActivity");
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean keyHandled = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK: {
				System.out.println("KeyEvent.KEYCODE_BACK ArticleActivity");
				Intent upIntent = new Intent(this, ListArticleActivity_.class);
				upIntent.putExtra("fr.calvevik.trombinoscope.tag", "back");
				// A new list instance is launched rather than an existing one being returned to,
				// so the list is built again each time Back is pressed here.
				startActivity(upIntent);
				// overridePendingTransition must follow startActivity to replace the default
				// animation for this switch; finish then removes the article screen from the
				// stack.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);	
				finish();
				keyHandled = true;

			}
		}
		return keyHandled;
	}

	

}
