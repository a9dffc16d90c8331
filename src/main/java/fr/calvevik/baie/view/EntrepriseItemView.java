/*
 * Row for a company, with a round logo, the name in bold, the main activity rendered from HTML and
 * the building name in italics. init inflates the layout and caches the views, and bind fills
 * them. bind turns the building id into a label through the map that Entreprise.getIdValueBatiment
 * returns.
 */
package fr.calvevik.baie.view;

import java.util.Map;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.calvevik.baie.R;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.utils.Utils;

/**
 * Classe represemtant une entreprise
 *
 */
public class EntrepriseItemView extends LinearLayout implements Constante {
	private ImageView avatar;
	private TextView tvNom;
	private TextView tvEntreprise;
	private TextView tvBatiment;

	public EntrepriseItemView(Context context) {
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
		Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(context.getAssets(),
				"fonts/MYRIADPRO-BOLD.OTF");
		Typeface MYRIAD_ROMAN_ITALIC = Typeface.createFromAsset(
				context.getAssets(), "fonts/Myriad_Roman_Italic.ttf");
		inflate(getContext(), R.layout.layout_item_entreprise, this);
		avatar = (ImageView) findViewById(R.id.avatar);
		tvNom = (TextView) findViewById(R.id.tv_entreprise_nom);
		tvNom.setTypeface(MYRIADPRO_BOLD);

		tvEntreprise = (TextView) findViewById(R.id.tv_entreprise_descript);
		tvEntreprise.setTypeface(MYRIAD_ROMAN_ITALIC);

		tvBatiment = (TextView) findViewById(R.id.tv_entreprise_batiment);
		tvBatiment.setTypeface(MYRIAD_ROMAN_ITALIC);
	}

	/**
	 * Methode assignant les valeurs aux composants
	 * 
	 * @param entreprise
	 */
	public void bind(Entreprise entreprise) {
		String url = Utils.getImage(entreprise.getLogo());
		// A null url from Utils.getImage sets the bundled logo at once. Otherwise Picasso shows
		// that same logo while loading and again if the download fails, so the logo drawable fills
		// the slot in both cases.
		if (url != null) {
			Picasso.with(getContext()).load(url)
					.placeholder(R.drawable.logo_2).error(R.drawable.logo_2)
					.transform(new CircleTransform()).into(avatar);
		} else {
			avatar.setImageResource(R.drawable.logo_2);
		}

		tvNom.setText(entreprise.getNom());
		// A null or empty activity shows a dash instead, so the field always holds some visible
		// text.
		if (entreprise.getActivitePrincipale() != null
				&& entreprise.getActivitePrincipale().length() > 0) {
			tvEntreprise.setText(Html.fromHtml(entreprise
					.getActivitePrincipale()));
		} else {
			tvEntreprise.setText("-");
		}

		Map<Integer, String> hmBatiments = Entreprise
				.getIdValueBatiment(getContext());
		// Map.get returns null for a building id that is missing from the map.
		tvBatiment.setText(hmBatiments.get(entreprise.getBatimentId()));
	}
}
