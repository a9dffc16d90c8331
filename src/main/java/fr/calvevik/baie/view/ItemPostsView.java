/*
 * Row built on the same post layout as the article row, with the same two fonts applied to the
 * description and date views. It only inflates and styles; no method here fills its views, so they
 * keep whatever content the layout defines.
 */
package fr.calvevik.baie.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calvevik.baie.R;

public class ItemPostsView extends RelativeLayout {
	private TextView tvDescription, tvDate;
	private ImageView avatar;

	public ItemPostsView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(
				context.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(
				context.getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");
		inflate(getContext(), R.layout.layout_item_post, this);
		avatar = (ImageView) findViewById(R.id.avatar);
		tvDescription = (TextView) findViewById(R.id.tv_descr);
		tvDescription.setTypeface(MYRIADPRO_REGULAR);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setTypeface(MYRIADPRO_SEMIBOLDIT);
	}
}
