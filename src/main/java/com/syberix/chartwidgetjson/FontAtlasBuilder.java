/*
 * Renders a font's glyphs into an ARGB bitmap and packs the pixels and a glyph table into one byte
 * array for the native chart. buildFontTexture parses a family-style-size name and lays the
 * character string out in lines at most 512 pixels wide. It draws those lines, copies the pixels
 * to the start of a buffer, then writes a header and one record per glyph backwards from the
 * buffer's end. The result goes to KLChartLib.CreateFTFont.
 */
package com.syberix.chartwidgetjson;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class FontAtlasBuilder {
	/**
	 * Smears the highest set bit of v-1 into every lower bit and adds one: 40 gives 39, then 63,
	 * then 64, while 64 stays 64 and 0 returns 0.
	 */
	private static int roundUpPowerOfTwo(int v) {
		v--;
		v |= v >> 1;
		v |= v >> 2;
		v |= v >> 4;
		v |= v >> 8;
		v |= v >> 16;
		v++;
		return v;
	}

	/**
	 * Writes n at indices i down to i-3 with the most significant byte at i and returns i-4, so
	 * ints read backwards from the end are big-endian; 512 at capacity-1 fills the four highest
	 * bytes with 0x00, 0x00, 0x02, 0x00.
	 */
	private static int writeIntBigEndian(ByteBuffer data, int n, int i) {
		data.put(i--, (byte) ((n >> 24) & 0xFF));
		data.put(i--, (byte) ((n >> 16) & 0xFF));
		data.put(i--, (byte) ((n >> 8) & 0xFF));
		data.put(i--, (byte) (n & 0xFF));
		return i;
	}

	public final void buildFontTexture(String fontName, KLChartLib chart) {
		// String param format : familyName-style-size (size is clamped to 0..80)
		final int textureWidth = 512;

		// For "Arial-BOLD-12" the parts are Arial, BOLD and 12; shorter names produce no atlas.
		String[] parts = fontName.split("-");
		Boolean isFont = true;

		if (parts.length < 3) {
			return;
		}

		// Create the xCoord,yCoord,width,height and list of all supported characters.
		float charXCoord[] = new float[256 * 2];
		// Tables are indexed by character code, so codes up to 255 fit directly, while the rupee
		// sign, whose code is far above 511, uses slot 336.
		float charYCoord[] = new float[256 * 2];
		float charWidth[] = new float[256 * 2];
		float charHeight[] = new float[256 * 2];

		Typeface font = null;
		String alphabets = " A B C D E F G H I J K L M N O P Q R S T U V W X Y Z a b c d e f g h i j k l m n o p q r s t u v w x y z 0 1 2 3 4 5 6 7 8 9 ~ ! @ # $ % ^ & * ( ) _ + { } | : \" < > ? ` - = [ ] \\ ; ' , . / ";
		int typefaceStyle = Typeface.NORMAL;
		Boolean bLatinAlphabets = chart.GetLatinaAlphabets();
		if (isFont) {
			String familyName = parts[0];
			String style = parts[1];

			// An unrecognised style leaves typefaceStyle at NORMAL.
			if (style.compareToIgnoreCase("NORMAL") == 0)
				typefaceStyle = Typeface.NORMAL;
			else if (style.compareToIgnoreCase("BOLD") == 0)
				typefaceStyle = Typeface.BOLD;
			else if (style.compareToIgnoreCase("BOLD_ITALIC") == 0)
				typefaceStyle = Typeface.BOLD_ITALIC;
			else if (style.compareToIgnoreCase("ITALIC") == 0)
				typefaceStyle = Typeface.ITALIC;
			font = Typeface.create(familyName, typefaceStyle);
			if (bLatinAlphabets) {
				for (int i = 192; i < 256; i++) {
					char ch = (char) i;
					alphabets = alphabets + ch;
					alphabets = alphabets + " ";
				}
			}
			alphabets = alphabets + '\u20B9';
			alphabets += " ";
		}

		Paint paint = new Paint();
		Paint mOutlinePaint = new Paint();
		mOutlinePaint.setColor(Color.RED);
		mOutlinePaint.setStyle(Paint.Style.STROKE);

		paint.setAntiAlias(true);

		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		int fontHeight = 0;
		try {
			// Sizes at or below 0 become 0 and sizes above 80 become 80, and parts[2] is rewritten
			// so setTextSize uses the clamped value; a non-number gives text size 0 with
			// fontHeight 0.
			fontHeight = Integer.parseInt(parts[2]);
			if (fontHeight <= 0) {
				fontHeight = 0;
				parts[2] = "0";
			} else if (fontHeight > 80) {
				fontHeight = 80;
				parts[2] = "80";
			}
		} catch (Exception e) {
			parts[2] = "0";
		}
		paint.setTextSize(Integer.parseInt(parts[2]));

		paint.getFontMetricsInt();
		final float textWidth = paint.measureText(alphabets);
		final float[] charWidthTable = new float[alphabets.length()];
		paint.getTextWidths(alphabets, charWidthTable);
		final float textHeight = paint.getFontSpacing() + 1.0f;

		final char[] chars = alphabets.toCharArray();
		final List<String> lines = new ArrayList<String>();
		final List<Integer> lineStarts = new ArrayList<Integer>();
		lineStarts.add(0);
		if (textWidth > textureWidth) {
			int start = 0;
			while (start < chars.length) {
				// breakText counts the characters from start that fit in 512 pixels; each break
				// index goes into lineStarts so the coordinate pass starts a new row there.
				final int charCount = paint.breakText(chars, start, chars.length
						- start, textureWidth, null);
				lineStarts.add(start + charCount);
				lines.add(alphabets.substring(start, start + charCount));
				start += charCount;
			}
		} else {
			lines.add(alphabets);
		}
		final float tHeight = lines.size() * textHeight;
		// Rows of 512 pixels after the atlas for the header (20 bytes) and 20 bytes per glyph;
		// every other character of alphabets is a space, which has no entry.
		final int tableRows = (alphabets.length() * 10 + 20) / (textureWidth * 4) + 1;

		Canvas tempCanvas = new Canvas();
		// Example: three lines of 20.5 pixels give tHeight 61.5, which is truncated to 61 and
		// rounded up to 64 rows.
		Bitmap tempBitmap = Bitmap.createBitmap(textureWidth, roundUpPowerOfTwo((int) (tHeight)), Bitmap.Config.ARGB_8888);
		tempCanvas.setBitmap(tempBitmap);
		for (int i = 0; i < lines.size(); i++) {
			// A baseline at minus ascent plus i line heights puts the top of line i at
			// i*textHeight, which is the y the coordinate pass assigns.
			tempCanvas.drawText(lines.get(i), 0, (-paint.ascent() + i * textHeight), paint);
		}

        // 4 bytes per ARGB pixel, plus tableRows rows after the pixels for the header and glyph table.
        // copyPixelsToBuffer fills from position 0.
        ByteBuffer data = ByteBuffer.allocate(roundUpPowerOfTwo((int) (tHeight)) * textureWidth * 4 + tableRows * textureWidth * 4);

		tempBitmap.copyPixelsToBuffer(data);

		tempBitmap.recycle();

		// Calculate coordinates
		float tempX = 0;
		float tempY = 0;

		for (int i = 0; i < alphabets.length(); i++) {
			for (int j = 1; j < lineStarts.size(); j++) {
				if (lineStarts.get(j) == i) {
					tempX = 0;
					tempY += textHeight;
					break;
				}
			}
			char currentChar = alphabets.charAt(i);
			if (currentChar == '\u20B9') {
				charXCoord[336] = tempX;
				charYCoord[336] = tempY;
				charWidth[336] = charWidthTable[i];
				charHeight[336] = textHeight;
			} else {
				charXCoord[currentChar] = tempX;
				charYCoord[currentChar] = tempY;
				charWidth[currentChar] = charWidthTable[i];
				charHeight[currentChar] = textHeight;
			}
			tempX += charWidthTable[i];
		}

		// Header and glyph table are written backwards from the end of the buffer
		int pos = writeIntBigEndian(data, textureWidth, data.capacity() - 1);
		// Following the width come the rounded height, 32, the clamped fontHeight and the
		// alphabets length counting spaces.
		pos = writeIntBigEndian(data, roundUpPowerOfTwo((int) (tHeight)), pos);
		pos = writeIntBigEndian(data, 32, pos);
		pos = writeIntBigEndian(data, fontHeight, pos);
		pos = writeIntBigEndian(data, alphabets.length(), pos);

		for (int i = 0; i < alphabets.length(); i++) {

			char currentChar = alphabets.charAt(i);
			// Each non-space character gets five ints: its code, then x, y, width and height
			// truncated to int.
			if (currentChar != ' ') {
				if (currentChar == '\u20B9') {
					pos = writeIntBigEndian(data, 226, pos); // code used for the rupee sign
					pos = writeIntBigEndian(data, (int) charXCoord[336], pos);
					pos = writeIntBigEndian(data, (int) charYCoord[336], pos);
					pos = writeIntBigEndian(data, (int) charWidth[336], pos);
					pos = writeIntBigEndian(data, (int) charHeight[336], pos);

				} else {
					if (currentChar >= 192) {
						pos = writeIntBigEndian(data, currentChar - 64,
								pos); // Latin-1 letters are shifted down by 64
					} else {
						pos = writeIntBigEndian(data, currentChar, pos);
					}
					pos = writeIntBigEndian(data, (int) charXCoord[currentChar],
							pos);
					pos = writeIntBigEndian(data, (int) charYCoord[currentChar],
							pos);
					pos = writeIntBigEndian(data, (int) charWidth[currentChar],
							pos);
					pos = writeIntBigEndian(data,
							(int) charHeight[currentChar], pos);

				}

			}
		}
		// Width 512 times this height times 4 bytes equals the buffer capacity, since the table
		// rows were allocated at the same row size as the pixels.
		chart.CreateFTFont(fontName, data.array(), textureWidth, roundUpPowerOfTwo((int) (tHeight)) + tableRows);

		((Buffer) data).clear();
	}
}
