package mobi.zenraria.ru.ui.shop;

/**
 * Chooses the layout and the target level: GAME uses the passed level, HUD a fixed 10.
 */
enum EnergyDialogType {
	ENERGY_DIALOG_GAME,
	ENERGY_DIALOG_HUD
}
