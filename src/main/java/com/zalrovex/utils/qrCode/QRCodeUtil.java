/*
 * Encodes text as a QR code with ZXing, paints the module matrix into a black-and-white bitmap,
 * optionally draws a logo in its centre, and writes the result to a JPEG file. createQRImage
 * builds and saves the image, calling addLogo only when a logo is given; addLogo returns a new
 * composited bitmap and leaves the source untouched.
 */
package com.zalrovex.utils.qrCode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

	/**
	 * 生成二维码图片（可在中间加logo），保存为JPEG文件
	 *
	 * @param content   二维码内容
	 * @param widthPix  图片宽度
	 * @param heightPix 图片高度
	 * @param logo      中间的logo，可为null
	 * @param filePath  保存路径
	 * @return 是否生成并保存成功
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath)
			throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 加logo时用高容错级别，遮住的部分仍可识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A margin of one module keeps the code large within the requested size.
		hints.put(EncodeHintType.MARGIN, 1);

		// QRCodeWriter scales the matrix up to the requested width and height, so each pixel can
		// be read directly from bitMatrix.
		BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
		int[] pixels = new int[widthPix * heightPix];
		for (int y = 0; y < heightPix; y++) {
			for (int x = 0; x < widthPix; x++) {
				// Row-major index: pixel (x, y) goes to y * widthPix + x; set modules become
				// opaque black and the rest opaque white.
				pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

		if (logo != null) {
			bitmap = addLogo(bitmap, logo);
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			// Writes at quality 100 and returns compress's own success flag; the finally block
			// closes the stream on success and on failure.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 在二维码中间画logo，logo宽为二维码宽的1/5
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		// A logo with zero width would make the scale divide by zero, so the plain code is
		// returned instead.
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		// Example: a 500 px code and a 200 px logo give scale 500 / 5 / 200 = 0.5, so the logo is
		// drawn 100 px wide.
		float scale = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		// Scaling about the bitmap centre and then drawing the logo at its centred offset keeps
		// the shrunken logo in the middle; width and height share the scale, so the logo keeps its
		// aspect ratio.
		canvas.scale(scale, scale, srcWidth / 2, srcHeight / 2);
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
		return bitmap;
	}
}
