/*
 * Immutable parse-tree node: a required source text, an optional name and value, and a fixed array
 * of children. Lookups walk the tree depth-first, checking a node before its children and the
 * children in array order. writeToParcel writes a node's three strings, its child count, and then
 * each child recursively.
 */
package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Token implements Parcelable {
	
	public static final Parcelable.Creator<Token> CREATOR = new TokenCreator();
	public static final Token[] EMPTY = new Token[] {};
	
	private final String source;
	private final String name;
	private final String value;
	
	final Token[] tokens;
	
	public Token(String source, String name, String value) {
		this(source, name, value, 0);
	}
	
	public Token(String source, String name, String value, Token... tokens) {
		this(source, name, value, tokens.length);
		// Copies the children so later changes to the caller's array don't alter this token.
		System.arraycopy(tokens, 0, this.tokens, 0, tokens.length);
	}

	private Token(String source, String name, String value, int count) {
		if(source != null) {
			this.source = source;
		} else {
			throw new NullPointerException("Source cannot be null");
		}
		this.name = name;
		this.value = value;
		// CREATOR only allocates an all-null array of this length, which the varargs constructor
		// then fills.
		this.tokens = CREATOR.newArray(count);
	}
	
	public String getName() {
		return name;
	}
	
	public String getSource() {
		return source;
	}

	public String getText() {
		return getSource();
	}
	
	// Falls through to a single child that spans the same source text.
	public String getValue() {
		final String result;
		if(value != null) {
			result = value;
		} else if(tokens.length == 1 && tokens[0].source.equals(source)) {
			result = tokens[0].getValue();
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Throws NumberFormatException when value is null or not a decimal integer.
	 */
	public int getIntValue() {
		return Integer.parseInt(value);
	}
	
	public int getIntOrSource() {
		final int result;
		if(value != null) {
			// Value "7" gives 7; with no value, source "42" gives 42.
			result = Integer.parseInt(value);
		} else {
			result = Integer.parseInt(source);
		}
		return result;
	}
	
	public boolean isLeaf() {
		return tokens.length == 0;
	}
	
	public Token getToken(int index) {
		return tokens[index];
	}
	
	public int getTokenCount() {
		return tokens.length;
	}
	
	public List<Token> findAll(String name) {
		final List<Token> tokens = new ArrayList<>();
		// A match adds itself and still searches its children, so nested same-name tokens all
		// appear, the outer one first.
		if(name.equals(this.name)) {
			tokens.add(this);
		}
		for(Token token : this.tokens) {
			tokens.addAll(token.findAll(name));
		}
		return tokens;
	}
	
	public Token find(String name) {
		Token result = null;
		// Stops at the first match, so a matching node hides any same-name descendant.
		if(name.equals(this.name)) {
			result = this;
		} else {
			for(Token token : tokens) {
				result = token.find(name);
				if(result != null) {
					break;
				}
			}
		}
		return result;
	}
	
	public Token findToken(String name) {
		return find(name);
	}

	public Token getToken(String name) {
		return find(name);
	}

	public boolean contains(String name) {
		return find(name) != null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(source);
		dest.writeString(name);
		dest.writeString(value);
		dest.writeInt(tokens.length);
		for(Token token : tokens) {
			token.writeToParcel(dest, flags);
		}
	}

	@Override
	public String toString() {
		return "Token = {" +
				"source='" + source + '\'' +
				", name='" + name + '\'' +
				", value='" + value + '\'' +
				", tokens=" + Arrays.deepToString(tokens) +
				'}';
	}

}
