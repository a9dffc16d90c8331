package fr.calvevik.baie.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

/**
 * Transformation Picasso : cercle dont le diametre est la largeur de l'image. L'image est
 * centree (et agrandie si elle est moins haute que large) pour remplir tout le cercle.
 */
public class CircleTransformWidth implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = source.getWidth();
		int height = source.getHeight();

		// Agrandissement seulement quand la hauteur ne suffit pas a couvrir le cercle
		float scale = height < size ? (float) size / height : 1f;
		// A 200x100 source gets scale 2 and is drawn at 400x200 with dx -100 and dy 0, so its
		// middle fills the circle. With height at least size, scale is 1, dx is 0 and dy centres
		// vertically.
		float dx = (size - source.getWidth() * scale) / 2f;
		float dy = (size - height * scale) / 2f;

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);

		return CircleTransform.circle(source, size, matrix);
	}

	@Override
	public String key() {
		// This key differs from CircleTransform's, so their cached results stay apart.
		return "circle_width";
	}
}
