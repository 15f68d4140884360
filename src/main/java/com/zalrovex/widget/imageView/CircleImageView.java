/*
 * Paints the drawable as a circle. The drawable is turned into a bitmap, scaled to cover a circle
 * whose diameter is the shorter inner side, centred in the padded area, and drawn through a
 * clamped BitmapShader. Remote addresses load through the parent class.
 */
package com.zalrovex.widget.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 圆形头像：图片按中心裁剪后绘制在圆内（网络地址的加载同 MyImageView）
 */
public class CircleImageView extends MyImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or before layout has given the view any inner
		// size.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);

		// 圆的直径取宽高中较小者，图片按比例放大到铺满圆并居中
		float size = Math.min(width, height);
		// Taking the larger ratio makes the bitmap cover the circle. A 200x100 bitmap in a 100 px
		// circle gives max(0.5, 1) = 1, so the height fits exactly and the sides are cut off.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		matrix.setScale(scale, scale);
		// After scaling, this shift puts the bitmap's centre on the circle's centre.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);

		// CLAMP repeats edge pixels wherever the bitmap would not reach.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, size / 2f, paint);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 非位图（如形状、颜色）先画到一张位图上
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
