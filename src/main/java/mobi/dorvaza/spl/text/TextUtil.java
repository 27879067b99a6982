package mobi.dorvaza.spl.text;

/**
 * Text helpers for fuzzy matching: a spelling-neutral form of a word, edit distance, similarity
 * and a word's stem without its Russian inflection.
 */
public class TextUtil {
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    /**
     * Indexed by a letter's position in CYRILLIC, so both must keep the same 33 entries in the
     * same order. The two signs map to "", so they vanish from the result.
     */
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y",
            "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f", "h", "c", "ch", "sh", "sch", "",
            "y", "", "e", "yu", "ya"};
    /**
     * Endings of Russian nouns and adjectives that wordVariant strips.
     */
    private static final String[] ENDINGS = {"ями", "ами", "ях", "ах", "ям", "ам", "ой", "ей", "ом",
            "ем", "ов", "ев", "ью", "а", "я", "ы", "и", "е", "у", "ю", "о", "ь", "й"};
    private static final String[] NORMALIZED_ENDINGS = new String[ENDINGS.length];
    /**
     * A stem keeps at least this many characters.
     */
    private static final int MIN_STEM = 3;

    static {
        // Static initializers run in source order, so this block must stay below CYRILLIC and
        // LATIN. For example, "ями" becomes "yami". "ь" becomes "", an ending stem never picks
        // because it is never longer than the current cut.
        for (int i = 0; i < ENDINGS.length; i++) {
            NORMALIZED_ENDINGS[i] = normalize(ENDINGS[i]);
        }
    }

    /**
     * Lower-cases, spells Cyrillic letters in Latin and drops all but letters and digits, so
     * "Москва" and "moskva" give the same "moskva". Normalizing twice changes nothing.
     */
    public static String normalize(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        String lower = s.toLowerCase();
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            int k = CYRILLIC.indexOf(c);
            if (k != -1) {
                sb.append(LATIN[k]);
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Levenshtein distance: the fewest single-character insertions, deletions and replacements
     * that turn a into b.
     */
    public static int distance(String a, String b) {
        // Keeps only two rows, so memory grows with b alone. An empty a gives b.length(), and
        // "moskva" to "moskve" gives 1.
        int[] prev = new int[b.length() + 1];
        int[] cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int replace = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                cur[j] = Math.min(replace, Math.min(prev[j], cur[j - 1]) + 1);
            }
            // Swaps the rows, so prev always holds the last finished row.
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    /**
     * 1 for equal words down to 0: one minus the distance over the longer length.
     */
    public static double similarity(String a, String b) {
        // "moskva" and "moskve" give 1 - 1/6, about 0.83. Two empty strings give 1.0.
        int max = Math.max(a.length(), b.length());
        return max == 0 ? 1.0 : 1.0 - (double) distance(a, b) / max;
    }

    /**
     * The stem of a Russian word, its longest inflection ending cut off: "москве" and "москва" give
     * "москв". A word with no such ending is its own stem; "" when the stem would be shorter than
     * three letters.
     */
    public static String wordVariant(String word) {
        return stem(word, ENDINGS);
    }

    /**
     * As wordVariant, for a word already normalized: "moskve" gives "moskv".
     */
    public static String normalizedWordVariant(String normalizedWord) {
        return stem(normalizedWord, NORMALIZED_ENDINGS);
    }

    private static String stem(String word, String[] endings) {
        int cut = 0;
        for (String ending : endings) {
            // The longest matching ending wins whatever the array order, but only if at least
            // MIN_STEM characters remain. "москвами" cuts "ами" rather than "и".
            if (ending.length() > cut && word.endsWith(ending) && word.length() - ending.length() >= MIN_STEM) {
                cut = ending.length();
            }
        }
        // cut is only set when the remainder is long enough, so "" comes only from a word shorter
        // than MIN_STEM.
        return word.length() - cut >= MIN_STEM ? word.substring(0, word.length() - cut) : "";
    }
}
