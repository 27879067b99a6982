/*
 * Makes a fragment pager loop over tutorial images by reporting a million copies of the list and
 * mapping each position back by modulo; with 5 images, position 12 shows image 2.
 */
package mobi.zenraria.ru.ui.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TutorialPagerAdapter
        extends android.support.v4.app.FragmentPagerAdapter {

    private final int virtualCount = 1000000;
    private int[] images;

    public TutorialPagerAdapter(FragmentManager fm, int[] images)
    {
        super(fm);
        this.images = images;
    }

    @Override
    public int getCount()
    {
        return this.virtualCount * this.images.length;
    }

    @Override
    public Fragment getItem(int position)
    {
        int realPosition = position % this.images.length;
        return ImageDetailFragment.newInstance(realPosition, this.images[realPosition]);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
