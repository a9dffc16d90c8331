package fr.calvevik.baie.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Transformation Picasso : recadre l'image au centre en carre (cote = plus petite dimension)
 * et la decoupe en cercle.
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());

		Matrix matrix = new Matrix();
		// Integer division centres the square: a 300x200 source gives size 200 and a shift of
		// (-50, 0), so the middle square starts at the output's origin.
		matrix.setTranslate(-(source.getWidth() - size) / 2, -(source.getHeight() - size) / 2);
		return circle(source, size, matrix);
	}

	/**
	 * Dessine la source, placee par matrix, dans un cercle de diametre size, et recycle la source.
	 */
	static Bitmap circle(Bitmap source, int size, Matrix matrix) {
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		// getConfig() can return null for some bitmaps, so ARGB_8888 is used instead.
		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(size, size, config);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		// The source is recycled here, so callers must not use it after this returns.
		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		// Picasso caches by this key, so it must differ from that of any other transformation.
		return "circle";
	}
}
