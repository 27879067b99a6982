/*
 * Host and guest score pair, filled by Match.fromJson from a result object.
 */
package mobi.dorvaza.builtin.sports;

public class Score {
    int hostScore;
    int guestScore;

    Score(int hostScore, int guestScore) {
        this.hostScore = hostScore;
        this.guestScore = guestScore;
    }
}
