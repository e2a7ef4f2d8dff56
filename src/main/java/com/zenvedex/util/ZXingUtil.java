/*
 * Renders text as a 400 by 400 QR code bitmap with the ZXing encoder, one pixel per matrix cell.
 */
package com.zenvedex.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ZXingUtil {
	private static final int QR_SIZE = 400;

	// 生成二维码图片，失败时返回 null
	public Bitmap createQRImage(String content) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// Fills row by row at index y * 400 + x, with set cells black and unset cells
					// white, which is the layout createBitmap expects.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			// An encoding failure is printed and returned as null, so callers must check the
			// result.
			return null;
		}
	}
}
