/*
 * Compiles patterns and named tokens into a graph of MatchNodes that the matcher walks. Each rule
 * becomes a chain that hangs from a fresh null-labelled start node and ends in a FinishNode
 * carrying the pattern source; the start node's children are then merged into root. Tokens compile
 * the same way but end in an InterimFinishNode and are kept by text in tokens, so a token must
 * exist before a rule refers to it. Any change clears built, and build() then optionally minimizes
 * the graph and computes the per-node minimum costs used for pruning.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.pattern.ChoiceNode;
import mobi.dorvaza.spl.matcher.pattern.CompiledPattern;
import mobi.dorvaza.spl.matcher.pattern.CompiledToken;
import mobi.dorvaza.spl.matcher.pattern.LabeledNode;
import mobi.dorvaza.spl.matcher.pattern.MatcherNode;
import mobi.dorvaza.spl.matcher.pattern.OptionalNode;
import mobi.dorvaza.spl.matcher.pattern.PairNode;
import mobi.dorvaza.spl.matcher.pattern.PatternNode;
import mobi.dorvaza.spl.matcher.pattern.PhraseNode;
import mobi.dorvaza.spl.matcher.pattern.RuleNode;
import mobi.dorvaza.spl.matcher.pattern.SequenceNode;
import mobi.dorvaza.spl.matcher.pattern.TagNode;
import mobi.dorvaza.spl.matcher.strategy.IndexedMatchFinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Grammar implements Serializable {
    /**
     * Set once build() has run; every mutating method resets it so that the next build()
     * recomputes.
     */
    private boolean built = false;

    /**
     * When true a permutation compiles to one PermutationsNode; when false every ordering of its
     * elements is spelled out as its own path.
     */
    private boolean flatPermutations = true;
    private boolean optimize = true;
    public boolean ignorePunctuation = true;
    /**
     * MatchIterator seeds the search with this node's children, not with the root itself.
     */
    public MatchNode root = new MatchNode(new NullNode("root"));
    /**
     * Compiled token subgraphs keyed by token text; token references are resolved against this map
     * when a rule is compiled.
     */
    public final HashMap<String, MatchNode> tokens = new HashMap<>();

    public Grammar() {

    }

    public Grammar(boolean flatPermutations, boolean optimize, boolean ignorePunctuation) {
        this();
        this.flatPermutations = flatPermutations;
        this.optimize = optimize;
        this.ignorePunctuation = ignorePunctuation;
    }

    /**
     * Does work at most once per change: minimizing replaces root with a deduplicated graph, and
     * computing costs fills minWords and minChars, which SearchBuckets.add needs for pruning.
     */
    public void build() {
        if (!built) {
            if (optimize) {
                root = NodeMerger.minimize(root, new HashMap<NodeKey, MatchNode>());
            }
            NodeMerger.computeCosts(root, new HashSet<MatchNode>());
        }
        built = true;
    }

    /**
     * The new root takes other's root label, with other's children ahead of this grammar's among
     * equal maxLength; tokens from other with the same text overwrite these.
     */
    public void merge(Grammar other) {
        root = NodeMerger.mergeNodes(other.root,root);
        tokens.putAll(other.tokens);
        built = false;
    }

    public void includeTokens(Grammar other) {
        tokens.putAll(other.tokens);
        built = false;
    }

    /**
     * Replaces any earlier token with the same text; rules compiled before this keep the subgraph
     * their TokenNode was given at compile time.
     */
    public void addToken(CompiledToken token) {
        MatchNode tokenNode = buildToken(token);
        tokens.put(token.text, tokenNode);
        built = false;
    }

    /**
     * The new rule's own start node is dropped; only its children join root's children, which are
     * re-sorted by descending label maxLength.
     */
    public void addRule(CompiledPattern pattern) {
        root = NodeMerger.mergeNodes(root, buildRule(pattern));
        built = false;
    }


    private MatchNode buildRule(CompiledPattern pattern) {
        MatchNode parent = new MatchNode(new NullNode("root"));
        MatchNode finish = new MatchNode(new FinishNode(pattern.source));
        compileAll(pattern.nodes, parent).children.add(finish);
        return parent;
    }

    private MatchNode buildToken(CompiledToken token) {
        MatchNode parent = new MatchNode(new NullNode("token " + token.text));
        MatchNode finish = new MatchNode(new InterimFinishNode());
        compileAll(token.nodes, parent).children.add(finish);
        return parent;
    }

    /**
     * Threads the elements into a chain, attaching each one after the node the previous one
     * returned, and returns the last node so the caller can append a terminator; an empty array
     * returns parent itself.
     */
    private MatchNode compileAll(PatternNode[] children, MatchNode parent) {
        for (PatternNode child : children) {
            parent = compileElement(child, parent);
        }
        return parent;
    }

    /**
     * A labelled element with a non-null name is bracketed by mapping_start and mapping_end
     * markers carrying that name; other elements compile bare.
     */
    private MatchNode compileElement(PatternNode child, MatchNode parent) {
        String rName = null;
        if (child instanceof LabeledNode) {
            rName = ((LabeledNode) child).getName();
            if (rName != null) {
                parent = appendLabel(new MarkerNode("mapping_start", rName), parent);
            }
        }
        MatchNode last = compileNode(child, parent);
        last = rName != null ? appendLabel(new MarkerNode("mapping_end", rName), last) : last;

        return last;
    }


    /**
     * Attaches one pattern element below parent and returns the node that the next element must
     * follow; the choice goes by the numeric kind, and an unknown kind throws
     * IllegalStateException.
     */
    private MatchNode compileNode(PatternNode child, MatchNode parent) {
        MatchNode last;
        switch (child.getKind()) {
            case 1: { // literal word
                last = appendLabel(new WordNode(((mobi.dorvaza.spl.matcher.pattern.WordNode) child).word), parent);
                break;
            }
            case 10: { // reference to another rule
                last = appendLabel(new DynamicNode(new IndexedMatchFinder((((RuleNode) child).rule))), parent);
                break;
            }
            case 2: { // phrase
                last = appendLabel(new FlexyNode(((PhraseNode) child).phrase), parent);
                break;
            }
            case 3: { // any words
                last = appendLabel(new StarNode(), parent);
                break;
            }
            case 12: { // inline matcher
                last = appendLabel(new DynamicNode(((MatcherNode) child).matcher), parent);
                break;
            }
            case 6: { // token reference
                PairNode tokenNode = (PairNode) child;
                // Compilation stops here if the token was not added before this rule.
                if (tokens.get(tokenNode.first) == null) {
                    throw new IllegalStateException("reference to missing token " + tokenNode.first);
                }
                last = appendLabel(new TokenNode(tokens.get(tokenNode.first), tokenNode.first, tokenNode.second), parent);
                break;
            }
            case 5: { // sequence, as a tag's or a repeat's content
                last = compileAll(((SequenceNode) child).elements, parent);
                break;
            }
            case 4: { // alternatives
                // Every alternative starts at the same parent and its end links to one shared null
                // node, so the paths rejoin; e.g. (a | b c) gives parent→a→end and parent→b→c→end.
                last = new MatchNode(new NullNode("options end"));
                ChoiceNode optional = (ChoiceNode) child;
                for (SequenceNode opt : optional.alternatives) {
                    MatchNode optStart = compileAll(opt.elements, parent);
                    optStart.children.add(last);
                }
                break;
            }
            case 9: { // repeat
                mobi.dorvaza.spl.matcher.pattern.RepeatNode repeat = (mobi.dorvaza.spl.matcher.pattern.RepeatNode) child;
                // The repeated element becomes a separate subgraph, closed by an InterimFinishNode
                // and held by the RepeatNode label instead of being linked into the main chain.
                MatchNode repeatParent = new MatchNode(new NullNode("repeat start"));
                MatchNode repeatStart = compileElement(repeat.element, repeatParent);
                repeatStart.children.add(new MatchNode(new InterimFinishNode()));
                last = appendLabel(new RepeatNode(repeatParent), parent);
                break;
            }
            case 7: { // tag
                TagNode tag = (TagNode) child;
                parent = appendLabel(new MarkerNode("tag_start", tag.tag), parent);
                last = compileElement(tag.element, parent);
                last = appendLabel(new MarkerNode("tag_end", tag.tag), last);
                break;
            }
            case 8: { // permutation
                if (flatPermutations) {
                    ArrayList<MatchNode> perms = new ArrayList<>();
                    OptionalNode permutationChild = (OptionalNode) child;
                    for (PatternNode option : permutationChild.elements) {
                        MatchNode tip = new MatchNode(new NullNode("permutation case"));
                        MatchNode end = compileNode(option, tip);
                        end.children.add(new MatchNode(new InterimFinishNode()));
                        // If the tip has a single child, that child heads the option and the null
                        // tip is dropped; only options that branch at their start, such as
                        // alternatives of two or more, keep the tip.
                        if (tip.children.size() == 1) {
                            perms.add(tip.children.get(0));
                        } else {
                            perms.add(tip);
                        }
                    }
                    last = appendLabel(new PermutationsNode(perms, false), parent);
                } else {
                    // Without flat mode n elements yield n! explicit paths, e.g. three elements
                    // give six, all ending at one shared null node.
                    OptionalNode permutationChild = (OptionalNode) child;
                    last = new MatchNode(new NullNode("permutations end"));
                    compilePermutation(permutationChild, parent, last, new HashSet<Integer>());
                }
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }

        return last;
    }

    /**
     * Depth-first backtracking: comparison holds the element indices already on the current path,
     * each index is added before recursing and removed after, and a full set links that path's end
     * to last.
     */
    private void compilePermutation(OptionalNode permutationChild, MatchNode parent, MatchNode last, HashSet<Integer> comparison) {
        if (comparison.size() == permutationChild.elements.length) {
            parent.children.add(last);
        } else {
            for (int j = 0; j < permutationChild.elements.length; j++) {
                if (!comparison.contains(j)) {
                    MatchNode child = compileNode(permutationChild.elements[j], parent);
                    comparison.add(j);
                    compilePermutation(permutationChild, child, last, comparison);
                    comparison.remove(j);
                }
            }
        }
    }

    /**
     * Wraps value in a new node, adds it as a child of last and returns it, so successive calls
     * build a chain.
     */
    private MatchNode appendLabel(Label value, MatchNode last) {
        MatchNode tmp = new MatchNode(value);
        last.children.add(tmp);
        return tmp;
    }
}
