/*
 * Submits a photo for a game slot with an action token. It runs through BaseTask, so a session is
 * ensured before the request.
 */
package mobi.zenraria.ru.task;

import android.util.Pair;

import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.serverapi.PhotoSubmitRequest;
import mobi.zenraria.ru.serverapi.model.TimedOffer;
import mobi.zenraria.ru.util.TraceLog;

public class IntTextRequest extends BaseTask<TimedOffer> {

    private int slot;
    private String token;

    public IntTextRequest(int slot, String actionToken) {
        super(true);
        this.slot = slot;
        this.token = actionToken;
    }

    @Override
    public TimedOffer execute() {
        return loadTimedOffer();
    }

    public TimedOffer loadTimedOffer() {
        TraceLog.trace(128);

        PhotoSubmitRequest call = new PhotoSubmitRequest(slot, token);
        TimedOffer offer = call.call();

        // When the offer is active, the slot is marked answered locally and the offer's start and
        // end hours take the slot's progress pair (first, then second).
        if (offer.isActive()) {
            // mark game question answered
            GameQuestionDao.markAnswered(slot);

            Pair<Integer, Integer> state = GameQuestionDao.getProgress(slot);
            offer.setStartHour(state.first);
            offer.setEndHour(state.second);
        } else {
            // An inactive offer gets start hour -1, and its end hour is left as the server sent
            // it.
            offer.setStartHour(-1);
        }

        return offer;
    }
}
