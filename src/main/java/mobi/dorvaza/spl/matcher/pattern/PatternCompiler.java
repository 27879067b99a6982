/*
 * Builds a tree of pattern nodes from chained builder calls, made either directly or during parse,
 * which runs the ANTLR lexer and parser with this compiler set as the parser's builder. Leaf
 * adders append to the current list. Each begin call saves that list on savedStates and starts a
 * fresh one. The matching end call wraps the inner list into a group node and appends it to the
 * restored outer list. Choices keep their finished branches on alternativeStack and tags keep
 * their names on tagStack. build and buildToken refuse to finish while a scope is open and return
 * the top-level nodes with the recorded group names.
 */
package mobi.dorvaza.spl.matcher.pattern;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Stack;

import mobi.dorvaza.spl.matcher.parser.PatternLexer;
import mobi.dorvaza.spl.matcher.parser.PatternParser;
import mobi.dorvaza.spl.matcher.strategy.MatchFinder;
import mobi.dorvaza.spl.matcher.strategy.WordLocator;
import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternCompiler {
    private final static Logger log = LoggerFactory.getLogger(PatternCompiler.class);

    /**
     * Nodes of the innermost open scope; leaf adders and end calls append here.
     */
    private NodeList current = new NodeList();
    /**
     * Outer scope lists waiting to be restored, one per open begin call.
     */
    private Stack<NodeList> savedStates = new Stack<NodeList>();
    /**
     * Names from open beginTag calls, popped by endTag in reverse order.
     */
    private Stack<String> tagStack = new Stack<String>();
    /**
     * Group names from addPair in call order; duplicates are kept.
     */
    private ArrayList<String> names = new ArrayList<String>();
    /**
     * One list of finished branches per open beginChoice; the top list belongs to the innermost
     * choice.
     */
    private Stack<ArrayList<SequenceNode>> alternativeStack = new Stack<ArrayList<SequenceNode>>();

    /**
     * Every end method pops exactly one list saved here, so begin and end calls must pair up.
     */
    private void pushScope() {
        savedStates.push(current);
        current = new NodeList();
    }

    public PatternCompiler addWord(String word) {
        // Lowercased, with "ё" folded into "е" as the input is, so that matching can assume
        // lowercase words.
        word = word.toLowerCase().replace("ё", "е");

        current.add(new WordNode(word));

        return this;
    }

    /**
     * Normalized like addWord, so "Ёлка" is stored as "елка".
     */
    public PatternCompiler addPhrase(String word) {
        word = word.toLowerCase().replace("ё", "е");
        current.add(new PhraseNode(word));
        return this;
    }


        /**
         * The class name and toString are computed only when trace logging is on.
         */
        public PatternCompiler addMatcher(MatchFinder matcher) {
            if (log.isTraceEnabled()) {
                log.trace("rule: {}, {}", matcher.getClass().getCanonicalName(), matcher.toString());
            }

            current.add(new MatcherNode(matcher));

            return this;
        }

    public PatternCompiler addRule(WordLocator rule) {
        current.add(new RuleNode(rule));
        return this;
    }

    public PatternCompiler addWildcard() {
        current.add(new AnyNode());
        return this;
    }

    /**
     * Opens a new scope plus a list for its alternatives; nextChoice and endChoice close each
     * branch.
     */
    public PatternCompiler beginChoice() {
        pushScope();
        alternativeStack.push(new ArrayList<SequenceNode>());
        return this;
    }

    /**
     * Closes the current branch of the innermost choice as a SequenceNode and starts the next one
     * empty, leaving the outer list saved; without a preceding beginChoice, peek throws
     * EmptyStackException.
     */
    public PatternCompiler nextChoice() {
        alternativeStack.peek().add(new SequenceNode(current.toArray(new PatternNode[current.size()])));
        current = new NodeList();
        return this;
    }

    /**
     * Adds the last branch, restores the outer list and appends one ChoiceNode with all branches
     * in order; for example beginChoice, addWord a, nextChoice, addWord b, endChoice appends a
     * ChoiceNode of two one-word sequences, and an empty branch becomes an empty SequenceNode.
     */
    public PatternCompiler endChoice() {
        alternativeStack.peek().add(new SequenceNode(current.toArray(new PatternNode[current.size()])));

        NodeList last = current;
        current = savedStates.pop();

        ArrayList<SequenceNode> lastAlt = alternativeStack.pop();
        current.add(new ChoiceNode(lastAlt.toArray(new SequenceNode[lastAlt.size()])));
        return this;
    }

    /**
     * Opens a scope with no node of its own; endMaybe is the closing call that turns it into a
     * choice.
     */
    public PatternCompiler beginGroup() {
        pushScope();
        return this;
    }

    // closes a group as a choice between its content and an empty sequence
    public PatternCompiler endMaybe() {
        // Example: beginGroup, addWord x, endMaybe appends a ChoiceNode whose branches are [x] and
        // an empty sequence.
        NodeList last = current;
        current = savedStates.pop();
        current.add(new ChoiceNode(new SequenceNode[]{
                new SequenceNode(last.toArray(new PatternNode[last.size()])),
                new SequenceNode(new PatternNode[]{})
        }));

        return this;
    }

    /**
     * first is recorded in names even if the same name was added before.
     */
    public PatternCompiler addPair(String first, String second) {
        current.add(new PairNode(first, second));
        names.add(first);// add name
        return this;
    }

    /**
     * The tag is pushed alongside the scope and endTag pops both, so nested tags close innermost
     * first.
     */
    public PatternCompiler beginTag(String tag) {
        tagStack.push(tag);
        pushScope();
        return this;
    }

    public PatternCompiler endTag() {
        NodeList last = current;
        current = savedStates.pop();
        String tag = tagStack.pop();
        current.add(new TagNode(last.toArray(new PatternNode[last.size()]), tag));
        return this;

    }

    public PatternCompiler beginOptional() {
        pushScope();
        return this;
    }

    public PatternCompiler endOptional() {
        NodeList last = current;
        current = savedStates.pop();
        current.add(new OptionalNode(last.toArray(new PatternNode[last.size()])));
        return this;
    }

    public PatternCompiler beginRepeat() {
        pushScope();
        return this;
    }

    public PatternCompiler endRepeat() {
        NodeList last = current;
        current = savedStates.pop();
        current.add(new RepeatNode(last.toArray(new PatternNode[last.size()])));
        return this;
    }

    /**
     * Names the last node of the current scope; throws IllegalStateException when the scope is
     * empty or that node is not a LabeledNode, such as an AnyNode, RuleNode, MatcherNode or any
     * NodeGroup.
     */
    public PatternCompiler setLastName(String name) {
        if (current.isEmpty()) {
            throw new IllegalStateException();
        } else {
            PatternNode pn = current.get(current.size() - 1);
            if (pn instanceof LabeledNode) {
                ((LabeledNode) pn).setName(name);
            } else {
                throw new IllegalStateException();
            }
        }

        return this;
    }

    public PatternCompiler parse(String pattern) {
        if (log.isTraceEnabled()) {
            log.trace("parse: {}", pattern);
        }

        try {
            // The pattern is encoded with the platform default charset before ANTLR reads it.
            ByteArrayInputStream bai = new ByteArrayInputStream(pattern.getBytes());
            ANTLRInputStream ain = new ANTLRInputStream(bai);
            PatternLexer lexer = new PatternLexer(ain);
            CommonTokenStream cts = new CommonTokenStream();
            cts.setTokenSource(lexer);

            // ThrowingParser turns every reported syntax error into a PatternParseException,
            // ending the parse at the first one.
            PatternParser parser = new ThrowingParser(this, cts, pattern);
            parser.builder = this;

            parser.parseStart();

            // Errors the parser records without calling emitErrorMessage only print the pattern to
            // standard error and do not throw.
            if (parser.failed() || parser.getNumberOfSyntaxErrors() != 0) {
                System.err.println("failed pattern: " + pattern);
            }
        } catch (PatternParseException pe) {
            throw pe;
        } catch (Throwable ex) {
            throw new PatternParseException(pattern, ex);
        }


        return this;
    }

    /**
     * value must not be null when trace logging is on, because its toString is called.
     */
    public <P> CompiledPattern build(P value) {
        if (log.isTraceEnabled()) {
            log.trace("buildPattern: {}", value.toString());
        }

        // alternativeStack is not checked, but each beginChoice also pushes onto savedStates, so
        // an open choice still fails this test.
        if (!savedStates.isEmpty() || !tagStack.isEmpty()) {
            throw new IllegalStateException("some tags not closed");
        }

        return new CompiledPattern(value, current.toArray(new PatternNode[current.size()]), names);
    }

    /**
     * Same open-scope check as build, but the result carries the token text in place of a source
     * value.
     */
    public CompiledToken buildToken(String text) {
        if (log.isTraceEnabled()) {
            log.trace("buildToken: {}", text);
        }

        if (!savedStates.isEmpty() || !tagStack.isEmpty()) {
            throw new IllegalStateException("some tags not closed, token: " + text);
        }

        return new CompiledToken(text, current.toArray(new PatternNode[current.size()]), names);
    }
}
