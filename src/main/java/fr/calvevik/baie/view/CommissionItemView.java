/*
 * Row showing a commission's name in bold and its description rendered from HTML. The constructor
 * inflates the layout and sets the fonts, and bind then copies both fields from the model.
 */
package fr.calvevik.baie.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calvevik.baie.R;
import fr.calvevik.baie.models.Commission;

/**
 * Classe representant une commission
 *
 */
public class CommissionItemView extends RelativeLayout {

	private TextView tvCommissionName;
	private TextView tvCommissionDesc;

	public CommissionItemView(Context context) {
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

		// The layout is attached to this RelativeLayout, so the lookups below must come after this
		// call.
		inflate(getContext(), R.layout.layout_item_commision, this);
		tvCommissionName = (TextView) findViewById(R.id.tv_commissionName);
		tvCommissionName.setTypeface(MYRIADPRO_BOLD);
		tvCommissionDesc = (TextView) findViewById(R.id.tv_commissionDesc);
		tvCommissionDesc.setTypeface(MYRIADPRO_REGULAR);
	}

	/**
	 * Methode assignant les valeurs aux composants
	 * 
	 * @param commission
	 */
	public void bind(Commission commission) {
		tvCommissionName.setText(commission.getNom());
		// The description goes through Html.fromHtml so its markup appears as styled text rather
		// than raw tags, whereas the name is set as plain text.
		tvCommissionDesc.setText(Html.fromHtml(commission.getDescription()));
	}
}
