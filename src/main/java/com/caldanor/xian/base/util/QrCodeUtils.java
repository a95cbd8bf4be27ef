/*
 * Renders text as a square QR code bitmap through ZXing's QRCodeWriter, encoding with UTF-8 and
 * mapping each matrix pixel to opaque black or white in an ARGB_8888 bitmap. The logo variants
 * also request the highest error-correction level and paint a scaled logo over a central square.
 * Each method returns null when encoding throws WriterException. The logo half-size lives in the
 * static logoSize field, which each logo call sets before reading it.
 */
package com.caldanor.xian.base.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码生成工具类 可生成二维码 可向二维码中添加logo
 */

public class QrCodeUtils {
	/**
	 * Holds half the side of the logo square in pixels; every createQRCodeWithLogo call overwrites
	 * it with sizePixel/10, so the initial 50 matches the 500-pixel default.
	 */
	private static int logoSize = 50;

	/**
	 * 生成二维码
	 * @param content
	 * @return
	 */
	public static Bitmap createQRCode(String content) {
		return createQRCode(content,500);
	}

	/**
	 * 生成二维码
	 * @param content
	 * @param sizePixel
	 * @return
	 */
	public static Bitmap createQRCode(String content,int sizePixel) {
		try {
			Hashtable hints = new Hashtable();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,sizePixel, sizePixel, hints);
			// Fills a row-major buffer, index y*sizePixel + x, with set modules opaque black and
			// the rest opaque white.
			int[] pixels = new int[sizePixel*sizePixel];
			for (int y = 0; y < sizePixel; y++) {
				for (int x = 0; x < sizePixel; x++) {
							if (matrix.get(x, y)) {
								pixels[y * sizePixel + x] = 0xff000000;
							} else {
								pixels[y * sizePixel + x] = 0xffffffff;
							}

				}
			}
			Bitmap bitmap = Bitmap.createBitmap(sizePixel, sizePixel, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, sizePixel, 0, 0, sizePixel, sizePixel);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap createQRCodeWithLogo(String content, Bitmap logo) {
		return createQRCodeWithLogo(content, 500, logo);
	}

	public static Bitmap createQRCodeWithLogo(String content,int sizePixel ,Bitmap logo) {
		try {
			// The logo square spans middle ± logoSize, so at 500 pixels logoSize is 50 and the
			// logo is scaled to about 100×100.
			logoSize = sizePixel/10;
			Hashtable hints = new Hashtable();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H lets a scanner recover the modules that the logo hides.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,sizePixel, sizePixel, hints);
			int matrixWidth = matrix.getWidth();
			int matrixHeight = matrix.getHeight();
			int middleWidth = matrixWidth / 2;
			int middleHeight = matrixHeight / 2;

			Matrix m = new Matrix();
			float sx = (float) 2 * logoSize / logo.getWidth();
			float sy = (float) 2 * logoSize / logo.getHeight();
			m.setScale(sx, sy);// 设置缩放信息
			// 将logo图片按martix设置的信息缩放
			Bitmap scaledLogo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);

			int[] pixels = new int[ sizePixel * sizePixel];
			for (int y = 0; y < sizePixel; y++) {
				for (int x = 0; x < sizePixel; x++) {
					// The strict bounds make x run from middle-logoSize+1 to middle+logoSize-1,
					// for example 201 to 299 at 500 pixels, so the logo coordinate stays within 1
					// to 99 of the scaled logo.
					if (x > middleWidth - logoSize && x < middleWidth + logoSize && y > middleHeight - logoSize && y < middleHeight + logoSize) {
						pixels[y * matrixWidth + x] = scaledLogo.getPixel(x - middleWidth + logoSize, y - middleHeight + logoSize);
					} else {
						if (matrix.get(x, y)) {
							pixels[y * sizePixel + x] = 0xff000000;
						} else {
							pixels[y * sizePixel + x] = 0xffffffff;
						}
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(sizePixel, sizePixel, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, sizePixel, 0, 0, sizePixel, sizePixel);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

}
