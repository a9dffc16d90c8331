package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.calvevik.baie.AdherentActivity_;
import fr.calvevik.baie.EntrepriseActivity_;
import fr.calvevik.baie.LesCommissionsActivity_;
import fr.calvevik.baie.ListArticleActivity_;
import fr.calvevik.baie.ListEntrepriseActivity_;
import fr.calvevik.baie.ProfilAdherentActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.TrombinoscopeActivity_;
import fr.calvevik.baie.constante.Constante;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Action bar fragment
 * 
 * 
 */
@EFragment(R.layout.layout_action_bar_fragment)
public class TrombinoscopeActionBarFragment extends Fragment {
	/** TextView Titre of pages */
	@ViewById(R.id.tv_action_bar)
	TextView tvActionBar;
	/** ImageButton home and back */
	@ViewById(R.id.iv_home)
	ImageButton ivHome;
	/** ImageButton home and back */
	@ViewById(R.id.iv_back)
	ImageButton ivBack;
	/** The tag to identified current view */
	private String tag;
	private String back = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the launching activity's intent; any non-empty value switches the back target
		// in goBack between the profile and company screens.
		back = getActivity().getIntent().getStringExtra(Constante.BACK);
	}

	/**
	 * Init method
	 */
	@AfterViews
	protected void init() {
		// load fonts
		final Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
		tvActionBar.setTypeface(MYRIADPRO_BOLD);
	}

	/**
	 * set title into tvActionBar
	 * 
	 * @param title
	 *            The title to me set
	 * @param tag
	 *            Current tag for activity dasplayed
	 */
	public void setTitle(String title, String tag) {
		// tag must be non-null, since equals is called on it directly.
		tvActionBar.setText(title);
		// set current tag for activity
		this.tag = tag;

		// Show back for intent come from Articles and entreprise
		if (tag.equals("ArticleActivity")
				|| tag.equals("EntrepriseActivity")
				|| tag.equals("ProfilAdherentActivity")
				|| tag.equals("CommissionsActivity")) {
			System.out.println("tag dans article");
			ivBack.setVisibility(View.VISIBLE);
		} else {
			if(!tag.equals("TrombinoscopeActivity")){
				ivHome.setVisibility(View.VISIBLE);
			}
		}
	}

	@Click(R.id.iv_home)
	protected void goHome() {

		// navigate to parent activity
		final Intent upIntent = new Intent(getActivity(),
				TrombinoscopeActivity_.class);
		// The "back" tag lets the parent activity know it was reached by navigating up.
		upIntent.putExtra("fr.calvevik.trombinoscope.tag", "back");
		NavUtils.navigateUpTo(getActivity(), upIntent);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	@Click(R.id.iv_back)
	protected void goBack() {
		Intent upIntent = null;
		// Articles are reopened with startActivity and the current screen is finished, instead of
		// navigating up like the other tags.
		if (tag.equals("ArticleActivity")) {
			upIntent = new Intent(getActivity(), ListArticleActivity_.class);
			upIntent.putExtra("fr.calvevik.trombinoscope.tag", "back");
			startActivity(upIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			getActivity().finish();
		} else {
			// A non-empty back extra means the company screen was opened from a member profile, so
			// back returns there.
			if (tag.equals("EntrepriseActivity")) {
				if (!TextUtils.isEmpty(back)) {
					upIntent = new Intent(getActivity(),
							ProfilAdherentActivity_.class);
				} else {
					upIntent = new Intent(getActivity(),
							ListEntrepriseActivity_.class);
				}
			} else {
				// Likewise a profile opened from a company returns to that company when back is
				// set.
				if (tag.equals("ProfilAdherentActivity")) {
					if (!TextUtils.isEmpty(back)) {
						upIntent = new Intent(getActivity(),
								EntrepriseActivity_.class);
					} else {
						upIntent = new Intent(getActivity(),
								AdherentActivity_.class);
					}
				} else {
					if (tag.equals("CommissionsActivity")) {
						upIntent = new Intent(getActivity(),
								LesCommissionsActivity_.class);
					}
				}
			}
			// upIntent is still null here for any tag other than the four handled, so goBack is
			// bound to iv_back, which setTitle shows only on those screens.
			upIntent.putExtra("fr.calvevik.trombinoscope.tag", "back");
			NavUtils.navigateUpTo(getActivity(), upIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}

	}

	/**
	 * Set home enable
	 * 
	 * @param enable
	 */
	public void setEnableHome(boolean enable) {
		ivHome.setEnabled(enable);
	}

	/**
	 * Set back enable
	 * 
	 * @param enable
	 *            true or false
	 */
	public void setEnableBack(boolean enable) {
		ivBack.setEnabled(enable);
	}

	/**
	 * enable of disable home button
	 * 
	 * @return true if enable else false
	 */
	public boolean isHomeEnable() {
		return ivHome.isEnabled();
	}

	/**
	 * enable of disable back button
	 * 
	 * @return true if enable else false
	 */
	public boolean isBackEnable() {
		return ivBack.isEnabled();
	}
}
