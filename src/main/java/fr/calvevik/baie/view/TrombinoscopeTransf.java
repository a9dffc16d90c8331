package fr.calvevik.baie.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Transformation Picasso : cadre aux coins arrondis entoure d'une bordure.
 * Les appels passent (rayon des coins, marge, couleur de la bordure, epaisseur de la bordure),
 * par exemple new TrombinoscopeTransf(15, 0, Color.WHITE, 5).
 */
public class TrombinoscopeTransf implements Transformation {

	private final int radius;
	private final int margin;
	private final int borderColor;
	private final int borderWidth;

	/**
	 * @param radius rayon des coins en pixels
	 * @param margin marge laissee transparente autour du cadre, en pixels
	 * @param borderColor couleur ARGB de la bordure
	 * @param borderWidth epaisseur de la bordure en pixels (0 : pas de bordure)
	 */
	public TrombinoscopeTransf(int radius, int margin, int borderColor, int borderWidth) {
		this.radius = radius;
		this.margin = margin;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();

		// ARGB_8888 is always used so the corners and the margin outside the frame can stay
		// transparent.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		RectF frame = new RectF(margin, margin, width - margin, height - margin);

		// l'image, decoupee aux coins arrondis
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The shader is not offset, so with a margin the image is cut by the frame, not shrunk
		// into it.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(frame, radius, radius, paint);

		// la bordure, tracee a l'interieur du cadre
		if (borderWidth > 0) {
			Paint border = new Paint();
			border.setAntiAlias(true);
			border.setStyle(Paint.Style.STROKE);
			border.setColor(borderColor);
			border.setStrokeWidth(borderWidth);
			// The stroke is centred on its path, so the frame is inset by half the width to keep
			// the whole border inside it. For width 5 the inset is 2.5 px, and a corner radius of
			// 15 becomes 12.5 so the border follows the image's corners.
			float half = borderWidth / 2f;
			RectF borderFrame = new RectF(frame.left + half, frame.top + half, frame.right - half, frame.bottom - half);
			float borderRadius = Math.max(0f, radius - half);
			canvas.drawRoundRect(borderFrame, borderRadius, borderRadius, border);
		}

		// The source is recycled, so callers must not use it afterwards.
		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		// Every parameter is in the key, so Picasso caches each setting apart.
		return "trombinoscope(radius=" + radius + ", margin=" + margin + ", color=" + borderColor
				+ ", border=" + borderWidth + ")";
	}
}
