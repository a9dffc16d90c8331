/*
 * Row for a member: a round profile picture, the full name in bold, and the company name and
 * building label in italics. init inflates the layout and caches the views. bind loads the picture
 * and joins the first and last names. It also maps the building id to its label through
 * Entreprise.getIdValueBatiment, the same lookup the company row uses.
 */
package fr.calvevik.baie.view;

import java.util.Map;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.calvevik.baie.R;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.utils.Utils;

/**
 * Classe representant un Adherent
 *
 */
public class ItemAdherentView extends LinearLayout implements Constante {

	private ImageView avatar;
	private TextView tvNom;
	private TextView tvEntreprise;
	private TextView tvBatimentEntreprise;

	public ItemAdherentView(Context context) {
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
		inflate(getContext(), R.layout.layout_item_adherent, this);
		avatar = (ImageView) findViewById(R.id.avatar);
		tvNom = (TextView) findViewById(R.id.tv_nom);
		tvNom.setTypeface(MYRIADPRO_BOLD);

		tvEntreprise = (TextView) findViewById(R.id.tv_entreprise);
		tvEntreprise.setTypeface(MYRIAD_ROMAN_ITALIC);

		tvBatimentEntreprise = (TextView) findViewById(R.id.tv_entreprise_batiment);
		tvBatimentEntreprise.setTypeface(MYRIAD_ROMAN_ITALIC);
	}

	/**
	 * Methode assignant les valeurs aux composants
	 * 
	 * @param adherent
	 */
	public void bind(Adherent adherent) {
		String url = Utils.getImage(adherent.getImgProfil());
		// Without a url, the default profile drawable is set directly. With one, Picasso shows
		// that drawable while loading and after a failed download, and crops the loaded image with
		// CircleTransform.
		if (url != null) {
			Picasso.with(getContext()).load(url)
					.placeholder(R.drawable.profil_adherent_2)
					.error(R.drawable.profil_adherent_2)
					.transform(new CircleTransform()).into(avatar);
		} else {
			avatar.setImageResource(R.drawable.profil_adherent_2);
		}
		// First and last names are joined with a single space, so a first name A and a last name B
		// give "A B".
		tvNom.setText(adherent.getPrenom() + " " + adherent.getNom());
		tvEntreprise.setText(adherent.getAdherentEntrepriseNom());

		Map<Integer, String> hmBatiments = Entreprise
				.getIdValueBatiment(getContext());
		tvBatimentEntreprise.setText(hmBatiments.get(adherent
				.getBatimentId()));
	}
}
