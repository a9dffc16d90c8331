/*
 * Row for a member shown as a responsable: a round picture, the full name in bold and the company
 * name in regular type. init inflates the layout and caches the views, and bind loads the image
 * and copies the names.
 */
package fr.calvevik.baie.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.calvevik.baie.R;
import fr.calvevik.baie.models.Adherent;

/**
 * Classe representant un responsable
 *
 */
public class ResponsableView extends LinearLayout {

	private ImageView avatar;
	private TextView tvNom;
	private TextView tvEntreprise;

	public ResponsableView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Methode initialisant les composants
	 * 
	 * @param context
	 *            Le contexte applicatif
	 */
	private void init(Context context) {
		Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(
				context.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(context.getAssets(),
				"fonts/MYRIADPRO-BOLD.OTF");
		inflate(getContext(), R.layout.responsable_view, this);
		avatar = (ImageView) findViewById(R.id.avatar_resp);
		tvNom = (TextView) findViewById(R.id.tv_nom_resp);
		tvNom.setTypeface(MYRIADPRO_BOLD);

		tvEntreprise = (TextView) findViewById(R.id.tv_entreprise_resp);
		tvEntreprise.setTypeface(MYRIADPRO_REGULAR);
	}

	/**
	 * Methode assignant les valeurs aux composants
	 * 
	 * @param adherent
	 */
	public void bind(Adherent adherent) {
		// Unlike in the member row, the url is built by appending the profile image name to a
		// fixed upload path, and Picasso is given no placeholder or error drawable.
		String url = "http://annuaire.example/img/upload/"
				+ adherent.getImgProfil();
		Picasso.with(getContext()).load(url)
				.transform(new CircleTransform()).into(avatar);
		// The name is formed as first name, one space, then last name.
		tvNom.setText(adherent.getPrenom() + " " + adherent.getNom());
		tvEntreprise.setText(adherent.getAdherentEntrepriseNom());
	}
}
