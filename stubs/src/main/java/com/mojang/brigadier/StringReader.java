// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** A cursor over a command line, with readers for the plain kinds of token. */
public class StringReader {
	private static final DynamicCommandExceptionType EXPECTED = new DynamicCommandExceptionType(what -> new LiteralMessage("Expected " + what));
	private static final DynamicCommandExceptionType INVALID = new DynamicCommandExceptionType(what -> new LiteralMessage("Invalid " + what));

	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public StringReader(StringReader other) {
		this.string = other.string;
		this.cursor = other.cursor;
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public int getTotalLength() {
		return string.length();
	}

	public int getRemainingLength() {
		return string.length() - cursor;
	}

	/** The text before the cursor. */
	public String getRead() {
		return string.substring(0, cursor);
	}

	/** The text from the cursor on. */
	public String getRemaining() {
		return string.substring(cursor);
	}

	public boolean canRead(int length) {
		return cursor + length <= string.length();
	}

	public boolean canRead() {
		return canRead(1);
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public char peek(int offset) {
		return string.charAt(cursor + offset);
	}

	public char read() {
		return string.charAt(cursor++);
	}

	public void skip() {
		cursor++;
	}

	public static boolean isAllowedNumber(char c) {
		return c >= '0' && c <= '9' || c == '.' || c == '-';
	}

	public static boolean isQuotedStringStart(char c) {
		return c == '"' || c == '\'';
	}

	public static boolean isAllowedInUnquotedString(char c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
	}

	private String readNumber() {
		int start = cursor;
		while (canRead() && isAllowedNumber(peek())) cursor++;
		return string.substring(start, cursor);
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber();
		if (number.isEmpty()) throw EXPECTED.createWithContext(this, "integer");
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw INVALID.createWithContext(this, "integer '" + number + "'");
		}
	}

	public float readFloat() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber();
		if (number.isEmpty()) throw EXPECTED.createWithContext(this, "float");
		try {
			return Float.parseFloat(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw INVALID.createWithContext(this, "float '" + number + "'");
		}
	}

	public boolean readBoolean() throws CommandSyntaxException {
		int start = cursor;
		String word = readString();
		// Empty input reports "Expected true or false" here, where Brigadier reports "Expected
		// bool".
		if (word.isEmpty()) throw EXPECTED.createWithContext(this, "true or false");
		if (word.equals("true")) return true;
		if (word.equals("false")) return false;
		cursor = start;
		// The wording differs from Brigadier's, which reads "Invalid bool, expected true or false
		// but found" followed by the quoted word.
		throw INVALID.createWithContext(this, "bool '" + word + "', expected true or false");
	}

	/** A run of the characters allowed without quotes; may be empty. */
	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
		return string.substring(start, cursor);
	}

	/** A string in double or single quotes, where a backslash escapes the quote or a backslash. */
	public String readQuotedString() throws CommandSyntaxException {
		if (!canRead()) return "";
		char quote = peek();
		if (!isQuotedStringStart(quote)) throw EXPECTED.createWithContext(this, "a quote to start a string");
		cursor++;
		StringBuilder out = new StringBuilder();
		boolean escaped = false;
		while (canRead()) {
			char c = read();
			if (escaped) {
				if (c != quote && c != '\\') {
					cursor--;
					throw INVALID.createWithContext(this, "escape '\\" + c + "' in a quoted string");
				}
				out.append(c);
				escaped = false;
			} else if (c == '\\') {
				escaped = true;
			} else if (c == quote) {
				return out.toString();
			} else {
				out.append(c);
			}
		}
		// Input that ends before the closing quote reports "Expected a closing quote" here, where
		// Brigadier reports "Unclosed quoted string"; in both, the cursor is left at the end of
		// the input.
		throw EXPECTED.createWithContext(this, "a closing quote");
	}

	/** A quoted string when it starts with a quote, otherwise an unquoted one. */
	public String readString() throws CommandSyntaxException {
		if (canRead() && isQuotedStringStart(peek())) return readQuotedString();
		return readUnquotedString();
	}
}
