/*
 * Common interface of compiled pattern nodes; getKind returns one of these constants, a distinct
 * one per node class, so kinds can be tested without instanceof.
 */
package mobi.dorvaza.spl.matcher.pattern;

import java.io.Serializable;

public interface PatternNode extends Serializable {
    int ACCEPT_WORD = 1;
    int PHRASE = 2;
    int ACCEPT_ANY = 3;
    int ALTERNATIVE = 4;
    int SEQUENCE = 5;
    int PAIR = 6;
    int TAG = 7;
    int OPTIONAL = 8;
    int REPEAT = 9;
    int RULE = 10;
    int MATCHER = 12;

    int getKind();
}
