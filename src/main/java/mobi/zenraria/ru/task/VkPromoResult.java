/*
 * Carries a VkPromoTask outcome: a success flag or an error code and message, plus the creating
 * task.
 */
package mobi.zenraria.ru.task;

import java.io.Serializable;

public class VkPromoResult implements Serializable {

	final VkPromoTask outer;

	public VkPromoResult(VkPromoTask vkPromoTask) {
		this.outer = vkPromoTask;
	}

	public boolean success;
	public int errorCode;
	public Object errorMessage;
}
