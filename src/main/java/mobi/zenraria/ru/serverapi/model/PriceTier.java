/*
 * One price tier pairing an spPrice with an energy amount; Dance serializes it under those two
 * keys.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class PriceTier implements Serializable {
	private int spPrice;
	private int energy;

	public int getSpPrice() {
		return spPrice;
	}

	public void setSpPrice(int spPrice) {
		this.spPrice = spPrice;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}
}
