/*
 * Turns a token stream for a matching pattern into a sequence of calls on a PatternCompiler held
 * in the public builder field, which must be set before parsing starts. parseStart drives start,
 * which parses one sequence. Each rule recognises one construct and brackets its children between
 * paired builder calls, such as beginChoice and endChoice or beginTag and endTag. Nesting works
 * through sequence, which is called back from the choice, tag, group, angle and repeat rules.
 * Every rule catches its own RecognitionException, reports it and resyncs with the ANTLR runtime,
 * so syntax errors are printed rather than thrown, and the builder may still receive a partial set
 * of calls.
 */
package mobi.dorvaza.spl.matcher.parser;

import mobi.dorvaza.spl.matcher.pattern.PatternCompiler;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

public class PatternParser extends Parser
{
    /**
     * A token's position in this array is its type number, and the rules below test those numbers
     * as literals (19 for WORD, 5 for COL and so on), so this order must stay in step with the
     * lexer's numbering.
     */
    public static final String[] tokenNames = new String[]{
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "BUCK", "COL", "FLEXY", 
        "GT", "LB", "LB_C", "LB_S", "LT", "PUNCTUATION", "RB", "RB_C", "RB_S", 
        "STAR", "TOK", "V", "WORD", "WS", "'repeat('"
    };
    /**
     * Each bitset below is a follow set: the token types allowed after one particular match or
     * rule call. These sets are passed to match or pushed with pushFollow, and ANTLR's recovery
     * uses them to decide which tokens to skip after an error, so their bits depend on the same
     * type numbering.
     */
    public static final BitSet followStart = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followElement = new BitSet(new long[]{0x00000000002B1772L});
    public static final BitSet followColumn = new BitSet(new long[]{0x00000000002B1752L});
    public static final BitSet followColumnMark = new BitSet(new long[]{0x0000000000080000L});
    public static final BitSet followColumnWord = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followElementWord = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followEscapedWord = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followFlexy = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followStar = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followCapture = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followBlock = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followLbCase = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followLbSCase = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followLbOpenCase = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followLbCBody = new BitSet(new long[]{0x00000000002F3750L});
    public static final BitSet followSeqBody = new BitSet(new long[]{0x0000000000042000L});
    public static final BitSet followPipe = new BitSet(new long[]{0x00000000002F3750L});
    public static final BitSet followPipeBody = new BitSet(new long[]{0x0000000000042000L});
    public static final BitSet followRbCEnd = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followTok = new BitSet(new long[]{0x0000000000080100L});
    public static final BitSet followLbAfterTok = new BitSet(new long[]{0x0000000000080000L});
    public static final BitSet followTokBody = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet followRbAfterTok = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followTokName = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followNameEnd = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followBuck = new BitSet(new long[]{0x0000000000080200L});
    public static final BitSet followLbOpen = new BitSet(new long[]{0x0000000000080000L});
    public static final BitSet followBuckWord = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet followBuckColon = new BitSet(new long[]{0x00000000002B5750L});
    public static final BitSet followBuckBody = new BitSet(new long[]{0x0000000000004000L});
    public static final BitSet followBuckRbC = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followBuckName = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet followBuckColon2 = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet followBuckColon3 = new BitSet(new long[]{0x0000000000080000L});
    public static final BitSet followBuckTarget = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followBuckAlias = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followAltOpen = new BitSet(new long[]{0x00000000002B1F50L});
    public static final BitSet followAltElement = new BitSet(new long[]{0x00000000002B5F50L});
    public static final BitSet followAltAngle = new BitSet(new long[]{0x00000000002B5F50L});
    public static final BitSet followAltEnd = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followSubOpen = new BitSet(new long[]{0x00000000002B9750L});
    public static final BitSet followSubBody = new BitSet(new long[]{0x0000000000008000L});
    public static final BitSet followSubEnd = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followAngleOpen = new BitSet(new long[]{0x00000000002B17D0L});
    public static final BitSet followAngleBody = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet followAngleEnd = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet followRepeatOpen = new BitSet(new long[]{0x00000000002B3750L});
    public static final BitSet followRepeatBody = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet followRepeatEnd = new BitSet(new long[]{0x0000000000000002L});

    /**
     * Receives every semantic action. It starts as null and is dereferenced without a check, so it
     * must be assigned before any rule runs.
     */
    public PatternCompiler builder = null;

    public PatternParser(TokenStream input)
    {
        // Starts with a fresh shared state, which holds the follow stack and the error flags, so
        // one parser does not share recovery state with any other recognizer.
        this(input, new RecognizerSharedState());
    }
    public PatternParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    @Override
    public String[] getTokenNames() { return PatternParser.tokenNames; }
    @Override
    public String getGrammarFileName() { return "mobi\\dorvaza\\spl\\matcher\\parser\\Pattern.g"; }


    /**
     * Parses the whole pattern: input left over after the start rule is a syntax error too.
     */
    public void parseStart() {
        // start reports and recovers from its own errors, so it returns normally even on bad
        // input.
        start();
        // sequence stops quietly at any token that cannot begin an element, such as a stray RB or
        // GT at top level. This check turns such leftover input into a reported error instead of
        // ignoring it.
        if (input.LA(1) != Token.EOF) {
            emitErrorMessage("unexpected '" + input.LT(1).getText() + "'");
        }
    }

    // $ANTLR start "start"
    // start : sequence ;
    public final void start() {
        try {
            // Every rule call sits between pushFollow and state._fsp--. Because each callee
            // catches its own exceptions and returns normally, the pop always runs and the follow
            // stack stays balanced.
            pushFollow(followStart);
            sequence();

            state._fsp--;
        }
        catch (RecognitionException e) {
            reportError(e);
            // recover consumes tokens up to one in the combined follow sets, so parsing can
            // continue after a reported error.
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "start"


    // $ANTLR start "sequence"
    // sequence : ( element ( column )? )* ;
    public final void sequence() throws RecognitionException {
        try {
            loop1:
            do {
                int alt1=2;
                // Only tokens that can begin an element keep the loop going. Anything else, such
                // as V, RB, GT, RB_C, RB_S or EOF, ends the sequence and is left for the enclosing
                // rule to match, which is how choice, tag, group, angle and repeat rules share
                // this one rule.
                switch ( input.LA(1) ) {
                case 4:  // BUCK
                case 6:  // FLEXY
                case 8:  // LB
                case 9:  // LB_C
                case 10: // LB_S
                case 12: // PUNCTUATION
                case 16: // STAR
                case 17: // TOK
                case 19: // WORD
                case 21: // 'repeat('
                    {
                    alt1=1;
                    }
                    break;
                default:
                    alt1=2;
                    break;
                }

                switch (alt1) {
            	case 1 :
            	    {
            	    pushFollow(followElement);
            	    element();

            	    state._fsp--;

            	    // An element may be followed by one column suffix, which names the builder
            	    // item just added.
            	    int alt2=2;
            	    switch ( input.LA(1) ) {
            	    case 5: // COL
            	        {
            	        alt2=1;
            	        }
            	        break;
            	    default:
            	        alt2=2;
            	        break;
            	    }

            	    switch (alt2) {
            	    case 1 :
            	        {
            	        pushFollow(followColumn);
            	        column();

            	        state._fsp--;
            	        }
            	        break;
            	    default :
            	        break;
            	    }
            	    }
            	    break;

            	default :
            	    // An empty sequence is allowed: with no starting token the loop exits at once
            	    // and the builder gets no calls.
            	    break loop1;
                }
            } while (true);
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "sequence"


    // $ANTLR start "column"
    // column : COL WORD ;
    public final void column() throws RecognitionException {
        try {
            // column is only entered when COL is the next token, so this match only fails if the
            // WORD after it is missing.
            match(input,5,followColumnMark); 
            Token WORD1=(Token)match(input,19,followColumnWord); 
            // Applies the name to whatever the builder added last. For tokens WORD COL WORD,
            // addWord gets the first text and setLastName the second.
            builder.setLastName(WORD1.getText());
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "column"


    // $ANTLR start "element"
    // element : WORD | PUNCTUATION | FLEXY | STAR | capture | block | alternatives | subPattern | repeat
    //         | LB sequence ( V sequence )* RB ;
    public final void element() throws RecognitionException {
        try {
            // The initial 4 is the STAR alternative, which is why the STAR case below only breaks.
            int alt3=4;
            switch ( input.LA(1) ) {
            case 4: // BUCK
                {
                alt3=6;
                }
                break;
            case 6: // FLEXY
                {
                alt3=3;
                }
                break;
            case 8: // LB
                {
                alt3=10;
                }
                break;
            case 9: // LB_C
                {
                alt3=7;
                }
                break;
            case 10: // LB_S
                {
                alt3=8;
                }
                break;
            case 12: // PUNCTUATION
                {
                alt3=2;
                }
                break;
            case 16: // STAR
                break;
            case 17: // TOK
                {
                alt3=5;
                }
                break;
            case 19: // WORD
                {
                alt3=1;
                }
                break;
            case 21: // 'repeat('
                {
                alt3=9;
                }
                break;
            default:
                // Cannot be reached from sequence or alternatives, which only call element on the
                // tokens listed here. It is caught by this method's own handler.
                NoViableAltException nvae =
                    new NoViableAltException("", 4, 0, input);

                throw nvae;
            }

            switch (alt3) {
                case 1 :
                    {
                    Token WORD2=(Token)match(input,19,followElementWord); 
                    builder.addWord(WORD2.getText());
                    }
                    break;
                case 2 :
                    {
                    // Punctuation text that starts with a backslash loses just that first
                    // character before it is added as a word: a token text of backslash followed
                    // by a period becomes a single period. Any other punctuation is added
                    // unchanged.
                    Token PUNCTUATION3=(Token)match(input,12,followEscapedWord); 
                    // a leading backslash escapes the punctuation character
                    if (PUNCTUATION3.getText().startsWith("\\"))
                      				builder.addWord(PUNCTUATION3.getText().substring(1));
                      			else 
                      				builder.addWord(PUNCTUATION3.getText());
                    }
                    break;
                case 3 :
                    {
                    Token FLEXY4=(Token)match(input,6,followFlexy); 
                    // The whole FLEXY token text goes to the builder as one phrase.
                    builder.addPhrase(FLEXY4.getText());
                    }
                    break;
                case 4 :
                    {
                    match(input,16,followStar); 
                    builder.addWildcard();
                    }
                    break;
                case 5 :
                    {
                    pushFollow(followCapture);
                    capture();

                    state._fsp--;
                    }
                    break;
                case 6 :
                    {
                    pushFollow(followBlock);
                    block();

                    state._fsp--;
                    }
                    break;
                case 7 :
                    {
                    pushFollow(followLbCase);
                    alternatives();

                    state._fsp--;
                    }
                    break;
                case 8 :
                    {
                    pushFollow(followLbSCase);
                    subPattern();

                    state._fsp--;
                    }
                    break;
                case 9 :
                    {
                    pushFollow(followLbOpenCase);
                    repeat();

                    state._fsp--;
                    }
                    break;
                case 10 :
                    {
                    // Parses a bracketed list of choices. For LB WORD a V WORD b RB the builder
                    // gets beginChoice, addWord a, nextChoice, addWord b, endChoice. Any choice
                    // may be an empty sequence.
                    match(input,8,followLbCBody); 
                    builder.beginChoice();
                    pushFollow(followSeqBody);
                    sequence();

                    state._fsp--;

                    // further choices are separated by V
                    loop3:
                    do {
                        int alt4=2;
                        switch ( input.LA(1) ) {
                        case 18: // V
                            {
                            alt4=1;
                            }
                            break;
                        default:
                            alt4=2;
                            break;
                        }

                        switch (alt4) {
                    	case 1 :
                    	    {
                    	    // Each V starts the next choice before its sequence is parsed, so the
                    	    // builder always sees nextChoice between the calls of two neighbouring
                    	    // choices.
                    	    match(input,18,followPipe); 
                    	    builder.nextChoice();
                    	    pushFollow(followPipeBody);
                    	    sequence();

                    	    state._fsp--;
                    	    }
                    	    break;

                    	default :
                    	    break loop3;
                        }
                    } while (true);

                    // endChoice runs only if the closing RB matches. On a mismatch the exception
                    // skips it and goes to the catch below.
                    match(input,13,followRbCEnd); 
                    builder.endChoice();
                    }
                    break;
                default :
                    break;
            }
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "element"


    // $ANTLR start "capture"
    // capture : TOK ( LB name RB | name ) ;
    public final void capture() {
        try {
        	// rule stays null if name fails. The initial alt5 of 1 selects the bracketed form for
        	// LB, which the LB case leaves as is.
        	String rule = null;
            int alt5=1;
            match(input,17,followTok); 
            switch ( input.LA(1) ) {
            case 8: // LB
                break;
            case 19: // WORD
                {
                alt5=2;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 5, 0, input);

                throw nvae;
            }

            switch (alt5) {
                case 1 :
                    {
                    match(input,8,followLbAfterTok); 
                    pushFollow(followTokBody);
                    rule=name();

                    state._fsp--;

                    match(input,13,followRbAfterTok); 
                    }
                    break;
                case 2 :
                    {
                    pushFollow(followTokName);
                    rule=name();

                    state._fsp--;
                    }
                    break;
                default :
                    break;
            }

            	// Every capture adds a pair whose second value is null. When name recovered from
            	// an error, the first value is null too.
            	builder.addPair(rule, null);
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "capture"



    // $ANTLR start "name"
    // name returns [String rule] : WORD ;
    public final String name() {
        String rule;

        try {
            // Returns the WORD text. The caller must pushFollow before calling, as all callers
            // here do.
            rule = ((Token)match(input,19,followNameEnd)).getText();
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
            // A failed name yields null rather than throwing, so callers carry on and pass null to
            // the builder.
            rule = null;
        }
        return rule;
    }
    // $ANTLR end "name"


    // $ANTLR start "block"
    // block : BUCK ( LB_C WORD COL sequence RB_C | name COL COL WORD | name ) ;
    public final void block() {
        // The initial 2 is the "name COL COL WORD" alternative, chosen when the third token is a
        // second COL.
        int alt6=2;
        try {
            match(input,4,followBuck); 
            switch ( input.LA(1) ) {
            case 9: // LB_C
                {
                alt6=1;
                }
                break;
            case 19: // WORD
                {
                // After BUCK WORD, two more tokens of lookahead decide the form. Any token except
                // COL or WORD's unused WS means a bare name, alternative 3.
                switch ( input.LA(2) ) {
                // -1 is EOF, so a bare name can end the input.
                case -1:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                    {
                    alt6=3;
                    }
                    break;
                case 5: // COL
                    {
                    // a second COL means "name COL COL WORD"
                    switch ( input.LA(3) ) {
                    // BUCK WORD COL COL keeps alternative 2.
                    case 5:
                        break;
                    case 19:
                        {
                        // BUCK WORD COL WORD is a bare name: only BUCK WORD is consumed here, and
                        // the following COL WORD is left for sequence to parse as a column that
                        // renames the pair just added.
                        alt6=3;
                        }
                        break;
                    default:
                        NoViableAltException nvae =
                            new NoViableAltException("", 6, 3, input);

                        throw nvae;
                    }
                    }
                    break;
                default:
                    NoViableAltException nvae =
                        new NoViableAltException("", 6, 2, input);

                    throw nvae;
                }

                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 6, 0, input);

                throw nvae;
            }

            switch (alt6) {
                case 1 :
                    {
                    match(input,9,followLbOpen); 
                    Token WORD8=(Token)match(input,19,followBuckWord); 
                    match(input,5,followBuckColon); 
                    // The tag opens only after BUCK LB_C WORD COL have all matched, with the WORD
                    // text as its name. The nested sequence's calls then land inside it.
                    builder.beginTag(WORD8.getText());
                    pushFollow(followBuckBody);
                    sequence();

                    state._fsp--;

                    // endTag runs before RB_C is matched, so the tag is closed even when the
                    // closing token is missing and an error is reported.
                    builder.endTag();
                    match(input,14,followBuckRbC); 
                    }
                    break;
                case 2 :
                    {
                    pushFollow(followBuckName);
                    String name15=name();

                    state._fsp--;

                    match(input,5,followBuckColon2); 
                    match(input,5,followBuckColon3); 
                    Token WORD14=(Token)match(input,19,followBuckTarget); 
                    // For BUCK a COL COL b the builder gets beginTag a, then addPair with b as
                    // both values, then endTag: a tag holding a single pair.
                    builder.beginTag(name15);builder.addPair(WORD14.getText(), WORD14.getText());builder.endTag();
                    }
                    break;
                case 3 :
                    {
                    pushFollow(followBuckAlias);
                    String name13=name();

                    state._fsp--;

                    // A bare name is added as a pair whose two values are the same name.
                    builder.addPair(name13, name13);
                    }
                    break;
                default :
                    break;
            }
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "block"


    // $ANTLR start "alternatives"
    // alternatives : LB_C ( element | angle )+ RB_C ;
    public final void alternatives() {
        try {
            match(input,9,followAltOpen); 
            // Everything up to RB_C is built inside one optional, with each angle-bracketed part
            // becoming a choice within it.
            builder.beginOptional();
            // Counts the parts parsed. At least one element or angle is required before RB_C.
            int cnt7=0;
            loop7:
            do {
                int alt7=3;
                switch ( input.LA(1) ) {
                case 4:  // BUCK
                case 6:  // FLEXY
                case 8:  // LB
                case 9:  // LB_C
                case 10: // LB_S
                case 12: // PUNCTUATION
                case 16: // STAR
                case 17: // TOK
                case 19: // WORD
                case 21: // 'repeat('
                    {
                    alt7=1;
                    }
                    break;
                case 11: // LT
                    {
                    alt7=2;
                    }
                    break;
                default:
                    break;
                }

                switch (alt7) {
            	case 1 :
            	    {
            	    pushFollow(followAltElement);
            	    element();

            	    state._fsp--;
            	    }
            	    break;
            	case 2 :
            	    {
            	    pushFollow(followAltAngle);
            	    angle();

            	    state._fsp--;
            	    }
            	    break;

            	default :
            	    // With no part parsed, the early-exit error is thrown and caught below, so
            	    // endOptional is never called for this optional.
            	    if ( cnt7 >= 1 ) break loop7;
                        EarlyExitException eee =
                            new EarlyExitException(7, input);
                        throw eee;
                }
                cnt7++;
            } while (true);

            // Ending on any token other than RB_C, such as a stray RB or GT, makes this match
            // fail, which also skips endOptional.
            match(input,14,followAltEnd); 
            builder.endOptional();
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "alternatives"


    // $ANTLR start "subPattern"
    // subPattern : LB_S sequence RB_S ;
    public final void subPattern() {
        try {
            match(input,10,followSubOpen); 
            // Opens a group and closes it with endMaybe once RB_S has matched. The group's
            // contents are whatever calls the nested sequence makes.
            builder.beginGroup();
            pushFollow(followSubBody);
            sequence();

            state._fsp--;

            match(input,15,followSubEnd); 
            builder.endMaybe();
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "subPattern"


    // $ANTLR start "angle"
    // angle : LT sequence GT ;
    public final void angle() {
        try {
            match(input,11,followAngleOpen); 
            // An angle's contents form one choice, closed by endChoice after GT. Several angles in
            // a row inside alternatives give several separate choice blocks.
            builder.beginChoice();
            pushFollow(followAngleBody);
            sequence();

            state._fsp--;

            match(input,7,followAngleEnd); 
            builder.endChoice();
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "angle"


    // $ANTLR start "repeat"
    // repeat : 'repeat(' sequence RB ;
    public final void repeat() {
        try {
            match(input,21,followRepeatOpen); 
            // The body repeats until the plain RB that ends the 'repeat(' token's group. A nested
            // bracketed choice inside it consumes its own RB first, so only the outer RB closes
            // the repeat.
            builder.beginRepeat();
            pushFollow(followRepeatBody);
            sequence();

            state._fsp--;

            match(input,13,followRepeatEnd); 
            // endRepeat only runs if RB matched. Otherwise the error is reported and the repeat is
            // left open in the builder.
            builder.endRepeat();
        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        return ;
    }
    // $ANTLR end "repeat"

}
