/*
 * Displays one title string in a TextView, optionally styled. newInstance leaves the style unset,
 * which reads back as 0 and keeps the layout's default look; newInstanceWithStyle can pick style 1
 * (white) or style 2 (a colour resource), both using the title typeface at 20sp. Arguments are
 * read in onActivityCreated, after onCreateView has found the view.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.AppFonts;
import mobi.zenraria.ru.util.TraceLog;

public class TitleFragment extends BaseFragment {

    private TextView titleView;

    public static TitleFragment newInstance(String title)
    {
        TitleFragment fragment = new TitleFragment();
        Bundle b = new Bundle();
        b.putString("arg.title", title);
        fragment.setArguments(b);

        return fragment;
    }

    public static TitleFragment newInstanceWithStyle(String title, int style)
    {
        TitleFragment fragment = new TitleFragment();
        Bundle b = new Bundle();
        b.putString("arg.title", title);
        b.putInt("arg.style", style);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        TraceLog.trace(32, this);

        View view = inflater.inflate(R.layout.fragment_title, container, false);

        this.titleView = (TextView) view.findViewById(R.id.title);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        this.titleView.setText(getArguments().getString("arg.title"));
        // A missing style defaults to 0, and unknown values fall to the default branch, leaving
        // only the text set.
        switch (getArguments().getInt("arg.style", 0)) {
            case 1:
                this.titleView.setTextColor(getResources().getColor(android.R.color.white));
                this.titleView.setTypeface(AppFonts.getTitleTypeface());
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size scales with the user's font
                // setting.
                this.titleView.setTextSize(2, 20.0f);
                return;
            case 2:
                this.titleView.setTextColor(getResources().getColor(R.color.game_blue_color_question));
                this.titleView.setTypeface(AppFonts.getTitleTypeface());
                this.titleView.setTextSize(2, 20.0f);
                return;
            default:
                return;
        }
    }
}
