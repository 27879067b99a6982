/*
 * Holds a tokenized sentence together with annotations (marks) over its words. Marks are grouped
 * per type in lists kept sorted by start position, and marksOrder records the order in which types
 * first appeared; addMark maintains both. getMark finds the marks of a type at a word by searching
 * from a proportional guess, while getMarkValues scans linearly. Values are wrapped in Value,
 * which keeps a Gson JSON form so they survive serialization and compare by text. costsFrom gives
 * the characters left from a word onward.
 */
package mobi.dorvaza.spl.matcher.impl;

import com.google.gson.Gson;

import mobi.dorvaza.spl.matcher.pool.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class Markup {
    public static final Gson GSON = new Gson();

    /**
     * One annotation: its type, first word index, number of words covered, a cost, references to
     * other marks, and a value wrapped in Value.
     */
    static public class Mark {
        public final String type;
        public final int startPos;
        public final int wordCount;
        public final int cost;
        public final Depends[] depends;
        public final Value value;

        public Mark(String type, int startPos, int wordCount, int cost, Object value) {
            this(type, startPos, wordCount, cost, new Depends[0], value);
        }

        public Mark(String type, int startPos, int wordCount, int cost, Depends[] depends, Object value) {
            this.type = type;
            this.startPos = startPos;
            this.wordCount = wordCount;
            this.cost = cost;
            this.depends = depends;
            this.value = new Value(value);
        }


    }

    /**
     * Gson skips the transient value, so serialized output keeps only json; the object is rebuilt
     * lazily by getAs.
     */
    static public final class Value {
        private String json;
        private transient Object value;

        /**
         * A String argument is taken as ready JSON text and stored unchanged; any other object,
         * null included, is encoded at once.
         */
        public Value(Object value) {
            if (value instanceof String) {
                json = (String) value;
            } else {
                this.value = value;
                getAsString();
            }
        }

        public String getAsString() {
            if (json == null) {
                json = GSON.toJson(value);
            }
            return json;
        }

        /**
         * Parses json into type only when no object is held; the held object's class must equal
         * type exactly, so asking for a supertype or an interface throws.
         */
        public <T> T getAs(Class<T> type) {
            if (value == null) {
                value = GSON.fromJson(json, type);
            }
            if (value != null && value.getClass() != type) {
                throw new RuntimeException("value has a type of " + value.getClass().getCanonicalName() + " bat you retrieve " + type.getCanonicalName());
            }
            return (T) value;
        }

        public Object getObject() {
            return value;
        }

        /**
         * Equality and hash go by the JSON text alone, so two values with the same encoding are
         * equal whatever their classes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Value other = (Value) o;

            return json.equals(other.json);

        }

        @Override
        public int hashCode() {
            return json.hashCode();
        }

        @Override
        public String toString() {
            return getAsString();
        }
    }


    static public class Depends {
        public final String type;
        public final int idx;

        public Depends(String type, int idx) {
            this.type = type;
            this.idx = idx;
        }
    }

    static public class MarkRef {
        public final String markType;
        public final int markId;

        public MarkRef(String markType, int markId) {
            this.markType = markType;
            this.markId = markId;
        }
    }

    /**
     * Sum of all word lengths, computed once in the constructor.
     */
    private int len;

    public final String lang;
    public final String source;
    public final String[] words;
    public final HashMap<String, ArrayList<Mark>> marks;
    public final ArrayList<String> marksOrder;
    /**
     * Suffix sums of word lengths, built on first use by costsFrom.
     */
    private int[] costsFrom;

    public Markup(String lang, String source, String[] words, HashMap<String, ArrayList<Mark>> marks, ArrayList<String> marksOrder) {
        this.lang = lang;
        this.source = source;
        this.words = words;
        this.marks = marks;
        this.marksOrder = marksOrder;
        for (int i = 0; i < words.length; i++) {
            len += words[i].length();
        }
    }

    /**
     * Characters in words i through the end; e.g. words ab, c, def give 6, 4, 3 for i = 0, 1, 2,
     * and any i past the last word gives 0.
     */
    public int costsFrom(int i) {
        if (costsFrom == null) {
            costsFrom = new int[words.length];
            int c = 0;
            for (int x = words.length - 1; x >= 0; x--) {
                c += words[x].length();
                costsFrom[x] = c;
            }
        }
        return i < costsFrom.length ? costsFrom[i] : 0;
    }

    /**
     * Adds a mark, keeping the marks of its type ordered by start position.
     */
    public void addMark(Mark mark) {
        // A type seen for the first time is appended to marksOrder and gets an empty list.
        if (!marks.containsKey(mark.type)) {
            marksOrder.add(mark.type);
            marks.put(mark.type, new ArrayList<Mark>());
        }
        ArrayList<Mark> typeMarks = marks.get(mark.type);
        // Inserts before the first mark that starts later, so marks with the same start keep their
        // insertion order; if none starts later, the loop runs to the end and the mark is
        // appended.
        int k = 0;
        for (; k < typeMarks.size(); k++) {
            if (typeMarks.get(k).startPos > mark.startPos) {
                typeMarks.add(k, mark);
                break;
            }
        }
        if (k == typeMarks.size()) {
            typeMarks.add(mark);
        }
    }


    /**
     * Returns every mark of the type that starts at startPos, each paired with its index in the
     * type's list; the result is empty when the type is unknown or no mark starts there.
     */
    public List<Pair<Mark, Integer>> getMark(String type, int startPos) {
        ArrayList<Markup.Mark> typeMarks = marks.get(type);
        if (typeMarks != null) {
            ArrayList<Pair<Mark, Integer>> result = new ArrayList<>();
            // start from a proportional guess and walk to the first mark at startPos
            int guess = typeMarks.size() * startPos / words.length;
            // E.g. ten marks, startPos 3 and six words give a first probe at index 5.
            int k = guess;
            // Steps right while the probe starts before startPos, and left while its predecessor
            // starts at or after startPos; the search stops once the predecessor is before
            // startPos and the probe is at or after it, collecting the run of equal starts, or
            // when k leaves the list.
            while (k >= 0 && k < typeMarks.size()) {
                int prev = k == 0 ? -1 : typeMarks.get(k - 1).startPos;
                if (prev < startPos && typeMarks.get(k).startPos > startPos) {
                    break;
                } else if (prev < startPos && typeMarks.get(k).startPos == startPos) {
                    while (k < typeMarks.size() && typeMarks.get(k).startPos == startPos) {
                        result.add(new Pair<>(typeMarks.get(k), k));
                        k++;
                    }
                    break;
                } else if (typeMarks.get(k).startPos < startPos) {
                    k++;
                } else {
                    k--;
                }
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Linear scan that returns the Value wrappers, not the raw objects, of the type's marks
     * starting at startPos.
     */
    public List getMarkValues(String type, int startPos) {
        ArrayList<Markup.Mark> typeMarks = marks.get(type);
        if (typeMarks == null) {
            return Collections.emptyList();
        }
        ArrayList values = new ArrayList<>();
        for (Mark mark : typeMarks) {
            if (mark.startPos == startPos) {
                values.add(mark.value);
            }
        }
        return values;
    }

    public int len() {
        return len;
    }

}
