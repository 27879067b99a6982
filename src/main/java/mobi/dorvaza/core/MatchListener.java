package mobi.dorvaza.core;

import android.util.SparseArray;

import java.util.List;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Scope;

/**
 * Listener for receiving interim results from the matcher.
 */
public interface MatchListener {

	/**
	 * Interim results from the matcher.
	 * 
	 * @param scopes survived scopes
	 */
	public void onStateChanged(SparseArray<List<Scope>> scopes);

	/**
	 * Reports a match for the given input.
	 * 
	 * @param input pendingInput
	 * @param score score
	 * @param request pendingRequest 
	 * @param commandUid id from pendingRequest 
	 */
	public void onMatch(PendingInput input, Scope requestScope, Scope scope, int score, PendingRequest request, long commandUid);

}
