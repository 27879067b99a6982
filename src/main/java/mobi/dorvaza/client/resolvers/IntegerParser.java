/*
 * Reads an integer from a number subtree written either in digits or as number words.
 */
package mobi.dorvaza.client.resolvers;

import mobi.dorvaza.base.Token;

public final class IntegerParser implements TokenParser {

	private static final TokenParser<Integer> INSTANCE = new IntegerParser();
	
	@Override
	public Object parse(Token token) {
		return parseInteger(token);
	}
	
	private IntegerParser() {
	}
	
	public static TokenParser<Integer> getInstance() {
		return INSTANCE;
	}

	public Integer parseInteger(Token d) {
		Integer result = null;
		
		// A null or leaf token returns null, and so does a first child with any other name.
		if (d != null && !d.isLeaf()) {
			d = d.getToken(0);
			String name = d.getName();
			if ("NumberDigit".equals(name)) {
				// Non-digit characters are stripped first, so "1 200" parses as 1200. Text with no
				// digits makes Integer.parseInt throw NumberFormatException.
				String value = extractDigits(d.getSource());
				result = Integer.parseInt(value);
			} else if ("NumberWord".equals(name)) {
				result = parseNumberWord(d);
			}
		}
		
		return result;
	}

	public static Integer parseNumberWord(Token dc) {
		int result = 0;
		
		// Every part is added, so parts valued 20 and 5 give 25; digit parts are read from their
		// source text.
		for (int i=0, count=dc.getTokenCount(); i<count; ++i) {
			Token localToken = dc.getToken(i);
			if ("NumberDigit".equals(localToken.getName())) {
				result += Integer.parseInt(localToken.getSource()); 
			} else {
				result += localToken.getIntValue();
			}
		}

		return result;
	}
	
	private static String extractDigits(String input) {
		char[] chars = input.toCharArray();
		String result = "";
		for (char c : chars) {
			if (c >= '0' && c <= '9') {
				result += c;
			}
		}
		return result;
	}
	
}
