/*
 * Runs the query described by QueryParams like a plain CursorLoader but catches any Throwable it
 * raises. A failure is logged, wrapped in an AppException with error type 4 and passed to the
 * listener with this loader's id, and the load returns a null cursor.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

public class SafeCursorLoader extends android.support.v4.content.CursorLoader
{
    /**
     * Weak, so the loader does not keep the listener alive.
     */
    private WeakReference<LoadErrorListener> callback;


    public SafeCursorLoader(Context context, QueryParams params, LoadErrorListener loadErrorListener)
    {
        super(context, params.uri, params.projection, params.selection, params.selectionArgs, params.sortOrder);
        this.callback = new WeakReference<LoadErrorListener>(loadErrorListener);
    }

    @Override
    public Cursor loadInBackground()
    {
        Cursor cursor = null;
        try
        {
            cursor = super.loadInBackground();
        }
        catch(Throwable e)
        {
            TraceLog.logException(128, e);
            AppException appEx = new AppException(e);
            appEx.setErrorType(4);
            LoadErrorListener listener = (callback != null ? callback.get() : null);
            if(listener != null)
                listener.onLoadError(getId(), appEx);
        }
        return cursor;
    }
}
