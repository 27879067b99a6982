/*
 * Runs the main screen's button bar: four section buttons plus a mic button. Presses go to a
 * weakly held listener and are recorded in buttonHistory, a stack whose last entry is the
 * highlighted section; updateSelection edits that stack and repaints every section icon from it,
 * and an empty stack restores the main background. The bar also fades: refreshBackground starts a
 * FadeTask chain on handler, while section presses and applyCommonBackground cancel it and restore
 * full opacity. updateSelection does nothing before onCreateView, while giftsButton is still null.
 */
package mobi.zenraria.ru.ui.shop;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

/**
 * Управляет подсветкой для 5-и кнопок главного экрана.
 */
public class MainButtonsFragment extends BaseFragment implements View.OnClickListener {
	// История нажатых кнопок главного экрана.
	private LinkedList<Integer> buttonHistory = new LinkedList<Integer>();

	// Предыдущее значение dancing.
	private boolean wasDancing;
	// Если true, то на кнопке Веселье иконка Танцы.
	private boolean dancing;

	/**
	 * Weak so the fragment does not keep its listener alive; every use treats a missing or
	 * collected listener as no callback.
	 */
	private WeakReference<MainButtonsListener> listener;
	private ImageView giftsButton;
	private ImageView walletButton;
	private ImageView shopButton;
	private ImageView funButton;
	private View micButton;
	/**
	 * Package-visible so FadeTask can apply the alpha to it.
	 */
	View rootView;
	// Стиль фона: 0 - темный, 1 - светлый, иначе без фона
	private int backgroundStyle = -1;
	// Текущая альфа кнопок главного экрана
	float alpha = 1;
	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment, so FadeTask runs
	 * on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * A single instance, so removeCallbacks can cancel whatever fade is pending.
	 */
	Runnable fadeTask = new FadeTask(this);

	private void setListener(MainButtonsListener listener) {
		this.listener = new WeakReference<MainButtonsListener>(listener);
	}

	public static MainButtonsFragment newInstance(MainButtonsListener listener) {
		MainButtonsFragment fragment = new MainButtonsFragment();
		fragment.setListener(listener);
		return fragment;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onClick(View view) {
		MainButtonsListener listener = null;
		if (this.listener != null) {
			listener = this.listener.get();
		}

		int id = view.getId();
		if (id != R.id.btn_mic) {
			// При нажатии на главное кнопке выключаем запущенную транспаренцию
			resetAlpha();
		}

		// The selection below is still updated when no listener is available.
		if (listener != null) {
			switch (id) {
				case R.id.btn_mic:
					listener.onMicPressed();
					break;
				case R.id.btn_gifts:
					listener.onGiftsPressed();
					break;
				case R.id.btn_wallet:
					listener.onWalletPressed();
					break;
				case R.id.btn_shop:
					listener.onShopPressed();
					break;
				case R.id.btn_fun:
					listener.onFunPressed();
					break;
			}
		}
		// Нажатие на микрофон не меняет текущую позицию
		if (id != R.id.btn_mic) {
			updateSelection(id, false);
		}
	}

	public void setDancing(boolean enabled) {
		// wasDancing keeps the previous value; updateSelection reads it to decide whether Fun is
		// pushed or the whole history is cleared.
		wasDancing = dancing;
		dancing = enabled;
		if (funButton != null) {
			funButton
					.setImageResource(dancing ? R.drawable.ef_main_button_dance_pressed : R.drawable.ef_main_button_fun_default);
		}
		if (enabled && !buttonHistory.isEmpty()) {
			// Убираем последнюю кнопку и заново выбираем Веселье.
			buttonHistory.pollLast();
			// E.g. history [shop] with dancing turned on from off: shop is dropped, Fun is pushed
			// because wasDancing is false, and the repaint shows the dance icon on Fun.
			updateSelection(R.id.btn_fun, false);
		}
	}

	public void clearFunButton() {
		// funButton is used unchecked, so this needs the view to exist.
		funButton.setImageResource(R.drawable.ef_main_button_fun_default);
		if (buttonHistory.contains(R.id.btn_fun)) {
			// The index is looked up first because remove(R.id.btn_fun) on an Integer list would
			// pick remove(int index); only the first Fun entry goes, and only the Fun icon is
			// repainted.
			int index = buttonHistory.indexOf(R.id.btn_fun);
			buttonHistory.remove(index);
		}
	}

	public boolean isDancing() {
		return dancing;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void resetAlpha() {
		// Cancelling first keeps a pending fade from lowering alpha again after it is restored;
		// rootView is used unchecked.
		handler.removeCallbacks(fadeTask);
		alpha = 1.0f;
		if (AssistantApplication.isHoneycomb()) {
			rootView.setAlpha(alpha);
		}
	}

	private void scheduleFade() {
		// Removing first keeps at most one pending fade and restarts the 5000 ms countdown on each
		// call.
		handler.removeCallbacks(fadeTask);
		handler.postDelayed(fadeTask, 5000);
	}

	/**
	 * Убирает последнюю кнопку из истории и обновляет подсветку.
	 */
	public void popButton() {
		if (!buttonHistory.isEmpty()) {
			buttonHistory.pollLast();
			// -1 leaves the history alone and only repaints from the new top; an empty history
			// restores the main background.
			updateSelection(-1, false);
		}
	}

	/**
	 * Сбрасывает текущий раздел и выбирает главный экран.
	 */
	public void reset() {
		// The cleared history is repainted through the empty-history path, which calls
		// refreshBackground a second time, so the listener hears about the change twice.
		refreshBackground();
		dancing = wasDancing = false;
		buttonHistory.clear();
		updateSelection(-1, false);
	}

	public void selectWallet() {
		// Passing true forces the push branch even if wallet is already in history, e.g. [shop]
		// becomes [shop, wallet] and [wallet] becomes [wallet, wallet].
		updateSelection(R.id.btn_wallet, true);
	}

	public void selectTab(String tag) {
		// Unknown tags keep -1, which only repaints the current history.
		int buttonId = -1;
		if ("TAG_EXTRA_BUTTONS_FRAGMENT".equals(tag)) {
			buttonId = R.id.btn_fun;
		}
		else {
			if ("TAG_GIFTS_FRAGMENT".equals(tag)) {
				buttonId = R.id.btn_gifts;
			}
			else if ("TAG_SHOP_FRAGMENT".equals(tag)) {
				buttonId = R.id.btn_shop;
			}
			else if ("TAG_WALLET_FRAGMENT".equals(tag)) {
				buttonId = R.id.btn_wallet;
			}
		}
		updateSelection(buttonId, false);
	}

	/**
	 * buttonId -1 means repaint only; mayResetToSkin true skips the unwinding branch so the button
	 * is pushed even when already present.
	 */
	private void updateSelection(int buttonId, boolean mayResetToSkin) {
		if (giftsButton == null) {
			return;
		}

		if (buttonId != -1) {
			if (buttonHistory.contains(buttonId) && !mayResetToSkin) {
				// Кнопка уже есть в истории: откатываем историю.
				int previousButtonId = buttonHistory.peekLast();
				// Pressing the button already on top clears the history for any button but Fun, or
				// for Fun alone, e.g. [gifts] plus gifts gives [] and the main screen.
				if (previousButtonId == buttonId) {
					if (buttonId == R.id.btn_fun && buttonHistory.size() != 1) {
						// Fun on top of other entries: after a dance the whole history is cleared
						// and wasDancing reset, otherwise only Fun is removed, e.g. [shop, fun]
						// plus fun gives [shop].
						if (wasDancing && buttonId == R.id.btn_fun) {
							buttonHistory.clear();
							wasDancing = false;
						}
						else {
							int pos = buttonHistory.indexOf(R.id.btn_fun);
							buttonHistory.remove(pos);
						}
					}
					else {
						buttonHistory.clear();
					}
				}
				else if (buttonId == R.id.btn_fun) {
					// Fun pressed while it sits below the top is removed from wherever it is.
					int pos = buttonHistory.indexOf(R.id.btn_fun);
					buttonHistory.remove(pos);
				}
				else {
					// FUN на последней позиции убираем, если не было танца.
					if (buttonHistory.peekLast() == R.id.btn_fun && !wasDancing) {
						buttonHistory.pollLast();
					}

					// Удаляем кнопки после нажатой.
					do {
						// The loop pops at least once before testing: [shop, gifts, wallet] plus
						// shop pops wallet and gifts and leaves [shop], while [shop, fun] plus
						// shop with no dance pops Fun, then shop itself, leaving [].
						buttonHistory.pollLast();
					}
					while (buttonHistory.size() != 0 && buttonHistory.peekLast() != buttonId);
				}
			}
			else {
				// Новая кнопка. Если в истории есть FUN, удаляем его.
				if (buttonHistory.contains(R.id.btn_fun)) {
					// Fun never stays under a newly pushed section, e.g. [shop, fun] plus gifts
					// gives [shop, gifts].
					int pos = buttonHistory.indexOf(R.id.btn_fun);
					buttonHistory.remove(pos);
				}

				// FUN добавляется, только если не было танца.
				if (buttonId != R.id.btn_fun) {
					buttonHistory.add(buttonId);
				}
				else if (buttonId == R.id.btn_fun && !wasDancing) {
					buttonHistory.add(buttonId);
				}
			}
		}

		int unselectableId = -1;
		// Set only when Fun was pressed, no dance is on and more than one entry remains, e.g.
		// [wallet, shop, fun] plus fun leaves [wallet, shop], so shop is painted pressed and Fun
		// plain without the reset of all icons.
		if (buttonId == R.id.btn_fun && !dancing && buttonHistory.size() > 1) {
			unselectableId = buttonHistory.get(buttonHistory.size() - 1);
		}
		switch (unselectableId) {
			case R.id.btn_shop:
				shopButton.setImageResource(R.drawable.ef_main_button_shop_pressed);
				funButton.setImageResource(R.drawable.ef_main_button_fun_default);
				break;
			case R.id.btn_gifts:
				giftsButton.setImageResource(R.drawable.ef_main_button_gift_pressed);
				funButton.setImageResource(R.drawable.ef_main_button_fun_default);
				break;
			case R.id.btn_fun
					:
				if (buttonId == R.id.btn_fun) {
					funButton.setImageResource(R.drawable.ef_main_button_fun_default);
				}
				else {
					funButton.setImageResource(dancing ? R.drawable.ef_main_button_dance_pressed
							: R.drawable.ef_main_button_fun_pressed);
				}
				break;
			case R.id.btn_wallet:
				walletButton.setImageResource(R.drawable.ef_main_button_money_pressed);
				funButton.setImageResource(R.drawable.ef_main_button_fun_default);
				break;
			// Any other value, including -1, first returns all four section icons to their
			// defaults; the mic button is never repainted.
			default:
				giftsButton.setImageResource(R.drawable.ef_main_button_gift_default);
				funButton.setImageResource(R.drawable.ef_main_button_fun_default);
				walletButton.setImageResource(R.drawable.ef_main_button_money_default);
				shopButton.setImageResource(R.drawable.ef_main_button_shop_default);
				break;
		}

		// Only the top entry is painted pressed; an empty history restores the main background,
		// notifies the listener and restarts the fade.
		if (buttonHistory.isEmpty()) {
			refreshBackground();
		}
		else {
			switch (buttonHistory.peekLast()) {
				case R.id.btn_gifts:
					giftsButton.setImageResource(R.drawable.ef_main_button_gift_pressed);
					break;
				case R.id.btn_wallet:
					walletButton.setImageResource(R.drawable.ef_main_button_money_pressed);
					break;
				case R.id.btn_shop:
					shopButton.setImageResource(R.drawable.ef_main_button_shop_pressed);
					break;
				case R.id.btn_fun:
					funButton.setImageResource(dancing ? R.drawable.ef_main_button_dance_pressed
							: R.drawable.ef_main_button_fun_pressed);
					break;
			}
		}
	}

	public void getGlobalRect(Rect outRect) {
		// micButton is set in onCreateView, so this needs the view; outRect receives the mic's
		// visible area in global coordinates.
		micButton.getGlobalVisibleRect(outRect);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Tablets get their own layout, and both layouts must provide the five button ids looked
		// up below.
		View rootView = inflater.inflate(AssistantApplication.isTablet() ? R.layout.fragment_main_buttons_tablet :
				R.layout.fragment_main_buttons, container, false);
		this.rootView = rootView;
		giftsButton = (ImageView) rootView.findViewById(R.id.btn_gifts);
		walletButton = (ImageView) rootView.findViewById(R.id.btn_wallet);
		shopButton = (ImageView) rootView.findViewById(R.id.btn_shop);
		funButton = (ImageView) rootView.findViewById(R.id.btn_fun);
		giftsButton.setOnClickListener(this);
		walletButton.setOnClickListener(this);
		shopButton.setOnClickListener(this);
		funButton.setOnClickListener(this);
		micButton = rootView.findViewById(R.id.btn_mic);
		micButton.setOnClickListener(this);
		// Applies the background and starts the first fade countdown as soon as the view exists.
		refreshBackground();
		return rootView;
	}

	/**
	 * Применяет обычный фон.
	 */
	public void refreshBackground() {
		// Before onCreateView nothing is painted, and neither the listener nor the fade is
		// triggered.
		if (rootView == null) {
			return;
		}
		// The initial -1 stays until setDarkTheme is called and clears the background with
		// resource 0.
		switch (backgroundStyle) {
			case 0:
				rootView.setBackgroundResource(R.drawable.dark_buttons_fade);
				break;
			case 1:
				rootView.setBackgroundResource(R.drawable.light_buttons_fade);
				break;
			default:
				rootView.setBackgroundResource(0);
				break;
		}
		MainButtonsListener listener = null;
		if (this.listener != null) {
			listener = this.listener.get();
		}
		if (listener != null) {
			listener.onButtonsChanged();
		}

		// Every background refresh restarts the 5000 ms fade, so the buttons dim again after a
		// return to the main screen.
		scheduleFade();
	}

	/**
	 * Применяет общий фон и сбрасывает прозрачность кнопок.
	 */
	public void applyCommonBackground() {
		// Unlike refreshBackground this cancels the fade, keeps full opacity and does not notify
		// the listener; rootView must exist.
		rootView.setBackgroundResource(R.drawable.common_buttons_fade);
		resetAlpha();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onMicStateChanged(boolean state) {
	}

	/**
	 * setDanceMode through selectButton are aliases that forward to the methods above unchanged.
	 */
	public void setDanceMode(boolean enabled) {
		setDancing(enabled);
	}

	public boolean isDanceMode() {
		return isDancing();
	}

	public void onGameStarted() {
		clearFunButton();
	}

	public void updateButtons() {
		popButton();
	}

	public void resetSelection() {
		reset();
	}

	public void setSpeaking(boolean speaking) {
		onMicStateChanged(speaking);
	}

	public void getMicBounds(Rect outRect) {
		getGlobalRect(outRect);
	}

	public void refresh() {
		applyCommonBackground();
	}

	public void selectButton(String tag) {
		selectTab(tag);
	}

	/**
	 * True означает темный вариант. False - светлый.
	 */
	public void setDarkTheme(boolean value) {
		// After any call the style is 0 or 1, so the no-background style cannot come back; the new
		// background is applied at once.
		backgroundStyle = value ? 0 : 1;
		refreshBackground();
	}

	@Override
	public void onDestroy() {
		// Drops every pending fade so FadeTask never runs for a destroyed fragment; handler is
		// null afterwards, so resetAlpha, scheduleFade and refreshBackground must not run after
		// this.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}
}
