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

/**
 * Builds a node tree with a scope stack: each begin call saves current and starts a new list, and
 * the matching end call wraps that list into one node of the outer list. Not thread-safe, and the
 * calls must be balanced.
 */
public class PatternBuilder {
    private final static Logger log = LoggerFactory.getLogger(PatternBuilder.class);

    /**
     * Nodes of the innermost open scope.
     */
    private NodeList2 current = new NodeList2();
    private Stack<NodeList2> savedStates = new Stack<NodeList2>();
    private Stack<String> tagStack = new Stack<String>();
    /**
     * First strings of every addPair call, in call order; this same list is handed to each built
     * result.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private Stack<ArrayList<SequenceNode>> alternativeStack = new Stack<ArrayList<SequenceNode>>();

    private void pushScope() {
        savedStates.push(current);
        current = new NodeList2();
    }

    public PatternBuilder addWord(String word) {
        // Lowercased so that matching can assume lowercase words.
        word = word.toLowerCase();

        current.add(new WordNode(word));

        return this;
    }

    public PatternBuilder addPhrase(String word) {
        word = word.toLowerCase();
        current.add(new PhraseNode(word));
        return this;
    }


        public PatternBuilder addMatcher(MatchFinder matcher) {
            if (log.isTraceEnabled()) {
                log.trace("rule: {}, {}", matcher.getClass().getCanonicalName(), matcher.toString());
            }

            current.add(new MatcherNode(matcher));

            return this;
        }

    public PatternBuilder addRule(WordLocator rule) {
        current.add(new RuleNode(rule));
        return this;
    }

    public PatternBuilder addWildcard() {
        current.add(new AnyNode());
        return this;
    }

    /**
     * Opens a new scope plus a list for its alternatives; endAlternative and endAlternatives close
     * each branch.
     */
    public PatternBuilder beginAlternatives() {
        pushScope();
        alternativeStack.push(new ArrayList<SequenceNode>());
        return this;
    }

    /**
     * Closes one branch and starts an empty list for the next, staying in the same scope.
     */
    public PatternBuilder endAlternative() {
        alternativeStack.peek().add(new SequenceNode(current.toArray(new PatternNode[current.size()])));
        current = new NodeList2();
        return this;
    }

    /**
     * Adds the last open branch, even if empty, then restores the outer scope and adds the
     * ChoiceNode.
     */
    public PatternBuilder endAlternatives() {
        alternativeStack.peek().add(new SequenceNode(current.toArray(new PatternNode[current.size()])));

        NodeList2 last = current;
        current = savedStates.pop();

        ArrayList<SequenceNode> lastAlt = alternativeStack.pop();
        current.add(new ChoiceNode(lastAlt.toArray(new SequenceNode[lastAlt.size()])));
        return this;
    }

    /**
     * Closed by endMaybe; nothing else pops this scope.
     */
    public PatternBuilder beginGroup() {
        pushScope();
        return this;
    }

    // closes a group as a choice between its content and an empty sequence
    public PatternBuilder endMaybe() {
        NodeList2 last = current;
        current = savedStates.pop();
        current.add(new ChoiceNode(new SequenceNode[]{
                new SequenceNode(last.toArray(new PatternNode[last.size()])),
                new SequenceNode(new PatternNode[]{})
        }));

        return this;
    }

    public PatternBuilder addPair(String first, String second) {
        current.add(new PairNode(first, second));
        names.add(first);// add name
        return this;
    }

    /**
     * Tag is pushed before the scope so endTag can pop both in reverse.
     */
    public PatternBuilder beginTag(String tag) {
        tagStack.push(tag);
        pushScope();
        return this;
    }

    public PatternBuilder endTag() {
        NodeList2 last = current;
        current = savedStates.pop();
        String tag = tagStack.pop();
        current.add(new TagNode(last.toArray(new PatternNode[last.size()]), tag));
        return this;

    }

    public PatternBuilder beginOptional() {
        pushScope();
        return this;
    }

    public PatternBuilder endOptional() {
        NodeList2 last = current;
        current = savedStates.pop();
        current.add(new OptionalNode(last.toArray(new PatternNode[last.size()])));
        return this;
    }

    public PatternBuilder beginRepeat() {
        pushScope();
        return this;
    }

    public PatternBuilder endRepeat() {
        NodeList2 last = current;
        current = savedStates.pop();
        current.add(new RepeatNode(last.toArray(new PatternNode[last.size()])));
        return this;
    }

    /**
     * Only the last node of the innermost scope can be named; an empty scope or a node that is not
     * a LabeledNode throws IllegalStateException.
     */
    public PatternBuilder setLastName(String name) {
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

    public PatternBuilder parse(String pattern) {
        if (log.isTraceEnabled()) {
            log.trace("parse: {}", pattern);
        }

        try {
            // Uses the platform default charset, so non-ASCII patterns depend on it.
            ByteArrayInputStream bai = new ByteArrayInputStream(pattern.getBytes());
            ANTLRInputStream ain = new ANTLRInputStream(bai);
            PatternLexer lexer = new PatternLexer(ain);
            CommonTokenStream cts = new CommonTokenStream();
            cts.setTokenSource(lexer);

            PatternParser parser = new ThrowingParser(this, cts, pattern);
            // ThrowingParser stores this builder too, in its own field.
            parser.builder = this;

            // Syntax errors are reported through emitErrorMessage, which ThrowingParser turns into
            // a PatternParseException.
            parser.parseStart();

            // Other failures are only printed, and the builder is still returned.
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

    public <P> CompiledPattern build(P value) {
        if (log.isTraceEnabled()) {
            log.trace("buildPattern: {}", value.toString());
        }

        // Open alternatives, groups, options and repeats leave saved scopes, so this also catches
        // them despite the message.
        if (!savedStates.isEmpty() || !tagStack.isEmpty()) {
            throw new IllegalStateException("some tags not closed");
        }

        return new CompiledPattern(value, current.toArray(new PatternNode[current.size()]), names);
    }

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
