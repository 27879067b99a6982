package mobi.dorvaza.spl.matcher.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;

/**
 * Splits a pattern text into the token types PatternParser expects (see PatternParser.tokenNames).
 * Whitespace is skipped. A WORD runs up to whitespace or one of the characters below and keeps its
 * case; a star at its start or end makes it FLEXY ("прив*", "*ово*"), a lone star is STAR.
 * PUNCTUATION is one of , . ! ? ; " or a backslash and any character ("\(" stands for "("), the
 * backslash kept in the text. "repeat(" is one token. TOK, a token reference without a tag of its
 * own ("%Number" or "%(Number)"), is the character '%'.
 */
public class PatternLexer extends Lexer {
    public static final int EOF = -1;
    public static final int BUCK = 4;
    public static final int COL = 5;
    public static final int FLEXY = 6;
    public static final int GT = 7;
    public static final int LB = 8;
    public static final int LB_C = 9;
    public static final int LB_S = 10;
    public static final int LT = 11;
    public static final int PUNCTUATION = 12;
    public static final int RB = 13;
    public static final int RB_C = 14;
    public static final int RB_S = 15;
    public static final int STAR = 16;
    public static final int TOK = 17;
    public static final int V = 18;
    public static final int WORD = 19;
    public static final int WS = 20;
    /**
     * Token type of the literal "repeat("; all these numbers must match the types PatternParser
     * uses.
     */
    public static final int T__21 = 21;

    /**
     * Single characters with a token type of their own, "\\" opening an escape; TOK is the '%'.
     */
    private static final String SPECIAL = "$:*()[]{}<>|%\\,.!?;\"";
    /**
     * The subset of SPECIAL that becomes PUNCTUATION without a backslash.
     */
    private static final String PUNCTUATIONS = ",.!?;\"";

    public PatternLexer(CharStream input) {
        super(input);
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
    }

    private static boolean isWordChar(int c) {
        // EOF (-1) is never a word character, so the word loops stop at the end of the pattern.
        return c != EOF && !isSpace(c) && SPECIAL.indexOf(c) == -1;
    }

    private boolean lookingAt(String text) {
        for (int i = 0; i < text.length(); i++) {
            // LA looks ahead without consuming, so a failed test leaves the input where it was.
            if (input.LA(i + 1) != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void mTokens() throws RecognitionException {
        // One character of lookahead picks the branch, and the order of the tests settles
        // overlaps. "repeat(" is tested before words, or it would lex as WORD "repeat" followed by
        // LB.
        int c = input.LA(1);
        if (isSpace(c)) {
            while (isSpace(input.LA(1))) {
                input.consume();
            }
            state.type = WS;
            // skip() drops the token, so whitespace never reaches the parser.
            skip();
        } else if (lookingAt("repeat(")) {
            match("repeat(");
            state.type = T__21;
        } else if (c == '\\') {
            input.consume();
            // any character, but not the end of the pattern
            matchRange(Character.MIN_VALUE, Character.MAX_VALUE);
            state.type = PUNCTUATION;
        } else if (PUNCTUATIONS.indexOf(c) != -1) {
            input.consume();
            state.type = PUNCTUATION;
        } else if (c == '*') {
            input.consume();
            // Example: "*ово*" gives FLEXY, while a "*" followed by a space gives STAR.
            state.type = isWordChar(input.LA(1)) ? FLEXY : STAR;
            matchWord();
        } else if (isWordChar(c)) {
            state.type = WORD;
            matchWord();
        } else {
            input.consume();
            switch (c) {
                case '$': state.type = BUCK; break;
                case ':': state.type = COL; break;
                case '(': state.type = LB; break;
                case ')': state.type = RB; break;
                case '[': state.type = LB_S; break;
                case ']': state.type = RB_S; break;
                case '{': state.type = LB_C; break;
                case '}': state.type = RB_C; break;
                case '<': state.type = LT; break;
                case '>': state.type = GT; break;
                case '|': state.type = V; break;
                default: state.type = TOK; break; // '%'
            }
        }
    }

    /**
     * Consumes the word characters that follow, and a star right after them, which makes a FLEXY.
     */
    private void matchWord() {
        while (isWordChar(input.LA(1))) {
            input.consume();
        }
        // A STAR never absorbs a second star, so "**" lexes as two STAR tokens; "прив*" turns WORD
        // into FLEXY.
        if (state.type != STAR && input.LA(1) == '*') {
            input.consume();
            state.type = FLEXY;
        }
    }
}
