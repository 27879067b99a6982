/*
 * Toggles the shop item description between one collapsed line and full multi-line text on each
 * click.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

class DescriptionToggleListener implements View.OnClickListener {

    final ShopItemFragment fragment;

    DescriptionToggleListener(ShopItemFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // Zero bottom padding marks the collapsed state, so the padding doubles as the toggle
        // state: expanding sets it from the dimension resource, and collapsing resets it to zero.
        if (this.fragment.descriptionView.getPaddingBottom() == 0) {
            // getDimension returns pixels as a float, and the cast truncates any fraction.
            int paddingBottom = (int) AssistantApplication.getAppContext()
                    .getResources()
                    .getDimension(R.dimen.shop_item_description_padding_bottom);
            this.fragment.descriptionView.setPadding(0, 0, 0, paddingBottom);
            this.fragment.descriptionView.setSingleLine(false);
            return;
        }
        this.fragment.descriptionView.setPadding(0, 0, 0, 0);
        this.fragment.descriptionView.setSingleLine(true);
    }
}
