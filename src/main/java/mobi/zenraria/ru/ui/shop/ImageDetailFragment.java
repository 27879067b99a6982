/*
 * Shows one image resource in a fragment and decodes it off the main thread. newInstance packs the
 * position and resource id into the arguments, and onCreate reads them back. onCreateView finds
 * the image and loading views, and onActivityCreated starts an ImageLoadTask, which keeps the
 * loading view visible until the bitmap is ready. The views must exist before the task is built,
 * because the task's constructor already touches the loading view.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.zenraria.game.android.ru.R;

public class ImageDetailFragment extends Fragment {
    /**
     * Stays -1 when the fragment has no arguments.
     */
    private int resId = -1;
    private int position;
    private ImageView imageView;
    View loadingView;

    static ImageDetailFragment newInstance(int position, int resId) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putInt("resId", resId);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            resId = getArguments().getInt("resId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        loadingView = v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so both imageView and loadingView are set. Each time the
        // fragment is created again, the image is decoded again.
        loadImage(resId, imageView);
    }

    /**
     * Works with any image view, but always drives this fragment's loadingView.
     */
    public void loadImage(int resId, ImageView imageView) {
        ImageLoadTask task = new ImageLoadTask(this, imageView);
        task.execute(resId);
    }
}
