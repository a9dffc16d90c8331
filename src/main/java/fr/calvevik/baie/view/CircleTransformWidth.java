package fr.calvevik.baie.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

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
		float dx = (size - source.getWidth() * scale) / 2f;
		float dy = (size - height * scale) / 2f;

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);

		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(size, size, config);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		return "circle_width";
	}
}
