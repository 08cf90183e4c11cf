import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text in one device font.
 */
public final class GameFont {

	private Font font;
	private int color;

	// Height of one line of text
	public int lineHeight;

	public GameFont(int style, int size, int color) {

		this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
		this.color = color;
		lineHeight = font.getHeight();
	}

	/**
	 * Draws text with its top-left corner at x, y.
	 */
	public final void drawText(Graphics g, String text, int x, int y) {

		g.setColor(color);
		g.setFont(font);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final int stringWidth(String text) {

		return font.stringWidth(text);
	}

	/**
	 * Returns the text with a '\n' wherever a line must break to fit
	 * the width; breaks come between words, and '\n' in the text stays.
	 */
	public final String wrapText(String text, int width) {

		StringBuffer wrapped = new StringBuffer();
		String[] paragraphs = StringUtils.split("\n", text);

		for (int p = 0; p < paragraphs.length; p++) {

			if (p > 0) {
				wrapped.append('\n');
			}

			String[] words = StringUtils.split(" ", paragraphs[p]);
			String line = "";

			// A word wider than the width is never split; it gets a line of its own that
			// overflows.
			for (int w = 0; w < words.length; w++) {

				if (line.length() == 0) {
					line = words[w];
				} else if (font.stringWidth(line + " " + words[w]) <= width) {
					line = line + " " + words[w];
				} else {
					wrapped.append(line).append('\n');
					line = words[w];
				}
			}
			wrapped.append(line);
		}

		return wrapped.toString();
	}

	/**
	 * Draws the text wrapped to the width, one line under the other,
	 * at most maxLines lines (all of them when maxLines is negative).
	 *
	 * @return the number of lines drawn
	 */
	public final int drawWrappedText(Graphics g, String text, int x, int y, int maxLines, int width) {

		String[] lines = StringUtils.split("\n", wrapText(text, width));
		// Lines are spaced by lineHeight alone, with no gap. A maxLines of 0 draws nothing and
		// returns 0.
		int count = (maxLines < 0 || maxLines > lines.length) ? lines.length : maxLines;

		for (int i = 0; i < count; i++) {
			drawText(g, lines[i], x, y + i * lineHeight);
		}
		return count;
	}
}
