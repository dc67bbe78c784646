/*
 * Makes image captchas. createBitmap draws a new random four-character code on a 160×64 bitmap and
 * stores it, and getCode returns the code of the latest bitmap, or null before the first one.
 */
package com.privoto.def.sdk.code.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：每次生成新的随机码并画在图片上
 */
public class Code {
	/**
	 * 31 symbols: the digits 2 to 9 and the lower-case letters without i, l and o, so 0/o and 1/l
	 * never appear together.
	 */
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 160, HEIGHT = 64;

	private static Code instance;
	private Random random = new Random();
	private String code;

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			text.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = text.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(40);
		paint.setFakeBoldText(true);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// Characters sit at x = 16, 52, 88 and 124, with baselines from 38 to 49, because
			// nextInt(12) − 6 gives −6 to 5.
			canvas.drawText(code.substring(i, i + 1), 16 + i * 36, 44 + random.nextInt(12) - 6, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < 3; i++) { // 干扰线
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel stays below 160, which keeps the text and lines dark against the white
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
