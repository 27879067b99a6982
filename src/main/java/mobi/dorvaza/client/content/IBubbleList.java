/*
 * Binder interface for a bubble list: item count and bubbles by position, where each call may fail
 * with RemoteException.
 */
package mobi.dorvaza.client.content;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBubbleList extends IInterface {

  int getCount() throws RemoteException;

  Bubble getBubble(int position) throws RemoteException;

  Bubble getNextBubble(int position) throws RemoteException;
}
