/*
 * List row for one Article: the constructor inflates the post layout into this LinearLayout and
 * caches its child views with their fonts, and bind later fills them from an article. bind relies
 * on the fields that init sets, so it works only on a constructed row.
 */
package fr.calvevik.baie.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.calvevik.baie.R;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.utils.Utils;

/**
 * Classe representant un article
 *
 */
public class ArticleItemView extends LinearLayout implements Constante {

	private TextView tvDescription, tvDate;
	public ImageView avatar;
	private ImageView ivFleche;

	public ArticleItemView(Context context) {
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
		Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(
				context.getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");
		// Inflating with this as root attaches the layout's children to this row, which is why the
		// findViewById calls below can find them.
		inflate(getContext(), R.layout.layout_item_post, this);
		avatar = (ImageView) findViewById(R.id.avatar);

		tvDescription = (TextView) findViewById(R.id.tv_descr);
		tvDescription.setTypeface(MYRIADPRO_REGULAR);

		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setTypeface(MYRIADPRO_SEMIBOLDIT);

		ivFleche = (ImageView) findViewById(R.id.fleche);

	}

	/**
	 * Methode assignant les valeurs aux composants
	 * 
	 * @param article
	 */
	public void bind(Article article) {
		if (article != null) {
			String thumb = article.getThumb();
			// TextUtils.isEmpty is true for both null and an empty string, so either case hides
			// the avatar and takes no space for it.
			if (TextUtils.isEmpty(thumb)) {
				avatar.setVisibility(View.GONE);
			} else {
				avatar.setVisibility(View.VISIBLE);
				String url = Utils.getImage(thumb);
				// fit() waits until the avatar has been measured and then scales the image to its
				// bounds; the load itself runs asynchronously.
				Picasso.with(getContext()).load(url)
						.transform(new CircleTransformWidth()).fit()
						.into(avatar);
			}
			tvDescription.setText(Html.fromHtml(Utils.getTitre(
					article.getTitre(), article.getThumb())));
			tvDate.setText(Utils.getDateFornmated(article.getCreated()));
			// The arrow is shown for each bound article, while a null article skips the whole
			// block and leaves every view as it was.
			ivFleche.setVisibility(View.VISIBLE);
		}
	}

}
