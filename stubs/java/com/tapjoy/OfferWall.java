// Stand-in for the Tapjoy SDK's offer wall screen (ads): not the real SDK. It names the user the
// wall was opened for and shows that it has no offers.
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Предложений нет (" + getIntent().getStringExtra(e.EXTRA_USER_ID) + ")");
        setContentView(text);
    }
}
