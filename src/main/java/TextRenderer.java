import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	// Alpha ORed into every glyph pixel
	private static int glyphAlpha = 0xFF000000;
	private static int outlineWidth = 1;
	// Pixel buffer for one glyph
	private static int[] glyphPixels;
    private static boolean outlineEnabled; private static int[] outlinePixels; private static int gradientStart = 0xD6EBFF; private static int gradientEnd = 0x4488CC; private static int reserved=0;
	private static int outlineArgb;

	// Draw string of font
	public static final void drawText(Graphics canvas, int size, String string, int screenPosX, int screenPosY, int anchorFlags) {
		// A null or empty string draws nothing.
		if (string == null || string.equals("")) return;

		// Line height is size plus 4 and only serves vertical anchoring; size 12 with VCENTER
		// moves y up 8.
		int strH = size + 4;
		if ((anchorFlags & Graphics.VCENTER )== Graphics.VCENTER )
			screenPosY -= strH >> 1;
		else if ((anchorFlags & Graphics.BOTTOM)== Graphics.BOTTOM)
			screenPosY -= strH;
				
		// Width is the sum of advances; "Ab" at size 12 is 12 wide, so HCENTER moves x left 6.
		int strW = measureText(string, size);
		if ((anchorFlags & Graphics.HCENTER)==Graphics.HCENTER)
			screenPosX -= strW >> 1;
		else if ((anchorFlags & Graphics.RIGHT)==Graphics.RIGHT)
			screenPosX -= strW;

		int offsetX = 0;
		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int x = screenPosX + offsetX;
			int y = screenPosY;
			// Character code 1 is drawn with the bits of each row in reverse order
			boolean mirrored = chars[i] == 1;

			int glyphSize = FontLoader.size;
			final byte[] data = FontLoader.getBitmap(chars[i]);
			if (data != null) {
				// Each glyph row is glyphSize >> 3 bytes, high bit first, over glyphSize rows; size
				// 16 gives 2 bytes per row and 256 pixels.
				int bytesPerRow = glyphSize >> 3;
				final int len = bytesPerRow * glyphSize * 8;
				// The glyph buffer is reused while the size stays the same; the outline buffer is
				// made anew for every glyph while outlines are on.
				if (glyphPixels == null || glyphPixels.length != len ) {
					glyphPixels = new int[len];
				}
				if (outlineEnabled) {
					outlinePixels = new int[len];
				}
				
				int pixel = 0;
				for (int row = 0; row < glyphSize; row++) {
					// One color per row, so the fill fades from top to bottom.
					int rowColor = gradientColor(glyphSize, row);
					for (int d = 0; d < bytesPerRow; d++) {
						for (int inc = 0; inc < 8; inc++) {
							int byteIndex = mirrored ? bytesPerRow - 1 - d : d;
							int bit = mirrored ? 7 - inc : inc;
							final byte val = data[row * bytesPerRow + byteIndex];
							final byte key = (byte) (128 >> bit);
							if ((val & key) != 0) {
								glyphPixels[pixel] = glyphAlpha | rowColor;
								if (outlineEnabled) outlinePixels[pixel] = outlineArgb;
							} else {
								glyphPixels[pixel] = 0;
								if (outlineEnabled) outlinePixels[pixel] = 0;
							}
							pixel++;

						}
						
					}
				}
				// Draw the outline copies around the glyph, then the glyph
				if (outlineEnabled && outlineWidth > 0) {
					int startXShadow = x - outlineWidth;
					int endXShadow   = x + outlineWidth;				
					int startYShadow = y - outlineWidth;
					int endYShadow   = y + outlineWidth;				
					for (int dx = startXShadow; dx <= endXShadow; dx++) {
						for (int dy = startYShadow; dy <= endYShadow; dy++) {
							if (dx == x && dy == y) {
								continue;
							}
							
							// With outlineWidth 1 the outline is drawn at the 8 surrounding
							// offsets, before the glyph so the glyph stays on top. Glyphs are
							// drawn square, glyphSize wide and high.
							canvas.drawRGB(outlinePixels, 0, bytesPerRow * 8, dx, dy, glyphSize, glyphSize, true);
						}
					}
				}
				canvas.drawRGB(glyphPixels, 0, bytesPerRow * 8, x, y, glyphSize, glyphSize, true);
			}

			// The pen advances even for characters with no bitmap.
			offsetX += charAdvance(chars[i], size);
		}
	}
/** returns the width of the character glyph */
	public static int charAdvance(char pChar, int size) {
		// '$' takes no space; ASCII takes half the size, other characters the full size.
		if (pChar=='$')return 0;
		return (pChar < 0x80) ? (size >> 1) : size;
	}
	// Color of the given glyph row, between gradientStart and gradientEnd
	private static int gradientColor(int size, int position) {
        int startR = (gradientStart >> 16) & 0xFF, startG = (gradientStart >> 8) & 0xFF, startB = (gradientStart) & 0xFF;
        int endR = (gradientEnd >> 16) & 0xFF, endG = (gradientEnd >> 8) & 0xFF, endB = (gradientEnd) & 0xFF;
        return
           (lerpChannel(size, startR, endR, position) << 16) |
           (lerpChannel(size, startG, endG, position) << 8) |
             lerpChannel(size, startB, endB, position);
        }
	private static int lerpChannel(int size, int start, int end, int position) {
        // Equal channels return at once, so a single fill color never divides.
        if(start == end) return start;
        final int diff = start > end ? start - end : end - start;
        // Divides before multiplying, so the step truncates: from 0xD6 to 0x44 at size 16 the step
        // is 9 and the last row reaches 79, not 68. A difference below size gives no change.
        final int step = (diff / size) * position;
        return
           start > end ?
           start - step :
           start + step;
	}
	
	
	
	
/** returns the width of the string */
	private static int measureText(String text, int size) {
		int w = 0;
		// On any exception the width summed so far is returned.
		try {
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				w += charAdvance(chars[i], size);
			}
		} catch (Exception e) {}

		return w;
	}

	public static void setGradient(int startColor, int endColor) {
        TextRenderer.gradientStart = startColor;
        TextRenderer.gradientEnd = endColor;
    } 
	public static void setFill(int fillColor) {
        TextRenderer.gradientStart = fillColor;
        TextRenderer.gradientEnd  = TextRenderer.gradientStart; // same as start
    } 

	public static void setOutline(boolean enabled, int outlineColor) {
        TextRenderer.outlineEnabled = enabled;
        // The outline is always drawn fully opaque.
        TextRenderer.outlineArgb=outlineColor | 0xFF000000;
        
    } 	
}
