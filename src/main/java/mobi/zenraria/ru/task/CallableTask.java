/*
 * Acts as a task base that forwards cancel() to a delegate, the sub-task currently run on its
 * behalf, unless cancelDelegate is turned off.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.util.CancellableTask;

public abstract class CallableTask<T> extends CancellableTask<T> {

    protected transient CancellableTask<?> delegate;

    protected boolean cancelDelegate = true;

    @Override
    public void cancel() {
        super.cancel();
        if (cancelDelegate && delegate != null) {
            delegate.cancel();
        }
    }
}
