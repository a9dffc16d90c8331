/*
 * Row for an event: the title in bold, the description in regular type, and the start and end
 * dates in semibold italic, each with a French label in front. init inflates the layout and caches
 * the five views, and bind fills the texts through Utils helpers and shows the arrow.
 */
package fr.calvevik.baie.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calvevik.baie.R;
import fr.calvevik.baie.models.Event;
import fr.calvevik.baie.utils.Utils;

/**
 * Classe representant un evenement
 *
 */
public class EventView extends LinearLayout {

	private TextView tvEventTitle;
	private TextView tvEventDescr;
	private TextView tvEventDebut;
	private TextView tvEventFin;
	private View arrow;

	public EventView(Context context) {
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
		Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(
				context.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(
				context.getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");
		inflate(getContext(), R.layout.layout_item_event, this);
		tvEventTitle = (TextView) findViewById(R.id.tv_event_title);
		tvEventDescr = (TextView) findViewById(R.id.tv_event_desc);
		tvEventDebut = (TextView) findViewById(R.id.tv_event_debut);
		tvEventFin = (TextView) findViewById(R.id.tv_event_fin);
		arrow = findViewById(R.id.arrow_event);

		tvEventTitle.setTypeface(MYRIADPRO_BOLD);
		tvEventDescr.setTypeface(MYRIADPRO_REGULAR);
		tvEventDebut.setTypeface(MYRIADPRO_SEMIBOLDIT);
		tvEventFin.setTypeface(MYRIADPRO_SEMIBOLDIT);
	}

	/**
	 * Methode assignant les valeurs aux composants
	 * 
	 * @param event
	 */
	public void bind(Event event) {
		if (event != null) {

			// Utils.getTitre is passed null as its second argument here, whereas the article row
			// passes the thumbnail.
			tvEventTitle.setText(Utils.getTitre(event.getTitre(), null));
			tvEventDescr.setText(Utils.getTitre(event.getDescription(), null));

			// Both dates go through Utils.getFormatedDateEvent, a different formatter from the one
			// the article row uses for its creation date.
			String debut = "Début: "
					+ Utils.getFormatedDateEvent(event.getDebut());
			String fin = "Fin: " + Utils.getFormatedDateEvent(event.getFin());
			tvEventDebut.setText(debut);
			tvEventFin.setText(fin);
			// A null event skips the whole block, so the texts and the arrow's visibility stay as
			// they were.
			arrow.setVisibility(View.VISIBLE);

		}
	}

}
