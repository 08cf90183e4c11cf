import java.util.Vector;

/**
 * String helpers that CLDC lacks.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Splits text at each occurrence of separator, as String.split would.
	 *
	 * @param separator The text between the pieces
	 * @param text The text to split
	 */
	public static String[] split(String separator, String text) {

		Vector pieces = new Vector();
		int start = 0;
		int end;

		while ((end = text.indexOf(separator, start)) != -1) {

			pieces.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		// The piece after the last separator is always kept: "a,b," gives "a", "b" and "", and
		// text with no separator gives one piece.
		pieces.addElement(text.substring(start));

		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
