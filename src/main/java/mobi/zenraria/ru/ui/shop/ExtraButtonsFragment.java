/*
 * Fragment with game and dance image buttons that forwards each tap to a weakly held
 * ExtraButtonsListener. The layout depends on whether the application reports a tablet. Both
 * buttons use this fragment as their click handler, and it tells them apart by view id.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

public class ExtraButtonsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only through newInstance; a missing or cleared reference makes clicks do nothing.
     */
    private WeakReference<ExtraButtonsListener> listenerRef;
    private ImageView gameButton;
    private ImageView danceButton;


    public static ExtraButtonsFragment newInstance(ExtraButtonsListener l) {

        ExtraButtonsFragment f = new ExtraButtonsFragment();
        f.setListener(l);
        return f;
    }

    private void setListener(ExtraButtonsListener l) {
        this.listenerRef = new WeakReference<>(l);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(AssistantApplication.isTablet() ? R.layout.fragment_extra_buttons_tablet : R.layout.fragment_extra_buttons, container, false);
        this.gameButton = (ImageView) v.findViewById(R.id.btn_game);
        this.danceButton = (ImageView) v.findViewById(R.id.btn_dance);

        this.danceButton.setOnClickListener(this);
        this.gameButton.setOnClickListener(this);

        return v;
    }


    @Override
    public void onClick(View v) {

        ExtraButtonsListener l = null;
        if (this.listenerRef != null)
            l = this.listenerRef.get();

        int id = v.getId();
        // Ids other than the two buttons fall through without a call.
        if (l != null)
        switch (id) {

            case R.id.btn_game:
                l.onGameClicked();
                break;

            case R.id.btn_dance:
                l.onDanceClicked();
                break;
        }
    }
}
