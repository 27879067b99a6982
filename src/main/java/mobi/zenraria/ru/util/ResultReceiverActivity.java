/*
 * Activity base that creates a DetachableCommandResultReceiver in onCreate, attaches itself as its
 * callback, and detaches and drops it in onDestroy before the superclass teardown. Its LogSink
 * methods forward text, values and errors to ErrorReporter, and the remaining lifecycle overrides
 * only call super.
 */
package mobi.zenraria.ru.util;

import android.os.Bundle;
import android.os.Handler;

import mobi.zenraria.ru.ui.BaseActivity;

public class ResultReceiverActivity  extends BaseActivity implements LogSink {

    protected DetachableCommandResultReceiver resultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // new Handler() binds to the looper of the thread running onCreate, the main thread, so
        // receiver callbacks arrive there.
        resultReceiver = new DetachableCommandResultReceiver(new Handler());
        resultReceiver.attachCallback(this);
    }

    @Override
    protected void onDestroy() {
        if (resultReceiver != null) {
            resultReceiver.detach();
            resultReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void logText(String text) {
        ErrorReporter.logMessage(text);
    }

    @Override
    public void logError(String message, AppException e) {
        ErrorReporter.deliverError(this, message, e);
    }

    @Override
    public void logErrorText(String text, AppException e) {
        ErrorReporter.reportFailure(this, text, e);
    }

    @Override
    public void logValue(String name, Object value) {
        ErrorReporter.logValue(name, value);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
