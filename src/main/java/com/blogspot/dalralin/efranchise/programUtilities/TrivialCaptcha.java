/*
 * Produces a simple captcha: a random 5- or 6-character code is stored in the static letters field
 * and drawn with random jitter over the program icon, scaled to the image size. Compare user input
 * against getLetters after generateCaptcha, since each render replaces the code.
 */
package com.blogspot.dalralin.efranchise.programUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class TrivialCaptcha {
	
	private static final int IMAGE_WIDTH = ProgramWideSettings.getInt(
										   "CaptchaImageWidth", 150);
	private static final int IMAGE_HEIGHT = ProgramWideSettings.getInt(
			   							   "CaptchaImageHeight", 50);
	
	static char[] english = 
		"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ123456789".
		toCharArray();
	
	static String letters;
	
	static public String generateRandomLetters() {
		// Math.random() * 2 + 5 lies in [5, 7), so the cast gives a length of 5 or 6.
		int length = (int) (Math.random() * 2 + 5);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			char ch = english[(int) (Math.random() * english.length)];
			sb.append(ch);
		}
		return sb.toString();
	}
	
	public static BufferedImage generateCaptcha() {
		return generateCaptcha(true);
	}
	
	/**
	 * With forceNew false, an existing code of at least four characters is reused.
	 */
	private static BufferedImage generateCaptcha(boolean forceNew) {
		if (forceNew) {
			letters = generateRandomLetters();
		} else if (letters == null || letters.length() < 4) {
			letters = generateRandomLetters();
		}
		BufferedImage img = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = img.createGraphics();

		Image iconImage = ((ImageIcon) ProgramUtilities.getProgramIcon2()).
														getImage();
		graphics.drawImage(iconImage, 0, 0, img.getWidth(), img.getHeight(), null);

		Font font = new Font(ProgramWideSettings.getString("CaptchaFont", "arial"), Font.BOLD,
				ProgramWideSettings.getInt("CaptchaFontSize", 20));
		graphics.setFont(font);
		graphics.setStroke(new BasicStroke(2));
		graphics.setColor(Color.BLACK);
		RenderingHints hints = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHints(hints);
		
		int y = 0;
		int x = 0;
		
		FontMetrics metrics = graphics.getFontMetrics();
		int extraSpace = IMAGE_WIDTH - metrics.stringWidth(letters);
		// Leftover width is shared among the characters, less 2 pixels each: with a 150-pixel
		// image, a 90-pixel string and 6 letters, (150 - 90) / 6 - 2 = 8; a string wider than the
		// image makes this negative.
		int spacePerChar = extraSpace / letters.length() - 2;
		int offset = 10;
		for (char ch : letters.toCharArray()) {
			// randomly shift each character up/down and left/right
			int choice = (int)(Math.random() * 3);
			// Baseline is centre minus 5, centre or centre plus 5: 20, 25 or 30 at the default
			// height of 50.
			switch (choice) {
			case 0:
				y = IMAGE_HEIGHT / 2 - 5;
				break;
			case 1:
				y = IMAGE_HEIGHT / 2;
				break;
			case 2:
				y = IMAGE_HEIGHT / 2 + 5;
				break;
			}
			int spaceForThisChar = metrics.charWidth(ch) + spacePerChar;
			choice = (int) (Math.random() * 2);
			switch (choice) {
			case 0:
				x = offset + 5;
				break;
			case 1:
				x = offset - 5;
			}
			// x is offset plus or minus 5, while offset advances by the character's own width plus
			// the shared spacing.
			offset += spaceForThisChar;
			graphics.drawString(ch + "", x, y);
		}
		graphics.dispose();
		
		return img;
		
	}

	public static String getLetters() {
		return letters;
	}

	public void setLetters(String letters) {
		TrivialCaptcha.letters = letters;
	}

}
