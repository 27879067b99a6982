package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a token tree in the order Token.writeToParcel writes it: source, name, value, the child
 * count, then each child the same way.
 */
class TokenCreator implements Parcelable.Creator<Token> {
	
	@Override
	public Token createFromParcel(Parcel source) {
		return readToken(source);
	}

	/**
	 * Must return a Token array: the Token constructor makes its children array here.
	 */
	@Override
	public Token[] newArray(int size) {
		return createArray(size);
	}

	public Token readToken(Parcel in) {
		final String source = in.readString();
		final String name = in.readString();
		final String value = in.readString();
		// The child count comes before the children. A negative count throws
		// NegativeArraySizeException.
		final Token[] children = new Token[in.readInt()];
		for(int i = 0; i < children.length; i++) {
			// Recursion goes as deep as the tree, one frame per level.
			children[i] = readToken(in);
		}
		return new Token(source, name, value, children);
	}

	public Token[] createArray(int size) {
		return new Token[size];
	}
	
}
