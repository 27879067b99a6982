/*
 * Sends a VK group join request for the group id in social_vk_promo_gid, adding a captcha answer
 * when both constructor values are non-empty, and reports the outcome as a VkPromoResult.
 */
package mobi.zenraria.ru.task;

import android.text.TextUtils;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.vk.requests.ApiRequest;
import mobi.zenraria.ru.serverapi.vk.requests.ApiResponse;
import mobi.zenraria.ru.serverapi.vk.requests.GroupJoinRequest;
import mobi.zenraria.ru.serverapi.vk.response.CountResponse;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class VkPromoTask extends CallableTask {

	@Override
	public Object call() {
		return loadPromo();
	}

	public VkPromoTask(){}
	public VkPromoTask(String captchaCode, String captchaKey) {
		this.token = captchaCode;
		this.userId = captchaKey;
	}

	private String token;
	private String userId;

	public VkPromoResult loadPromo() {
		TraceLog.trace(0x80);

		final VkPromoResult vkPromoResult = new VkPromoResult(this);

		ApiResponse response = null;
		try {
			ApiRequest<CountResponse> request = new GroupJoinRequest(AssistantApplication.getAppContext().getString(R.string.social_vk_promo_gid));
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
				request.setCaptcha(token, userId);
			}
			response = request.execute();
		} catch (AppException e) {
			vkPromoResult.errorCode = e.getErrorCode();
			vkPromoResult.errorMessage = e.getErrorMessage();
		}

		// Success requires a count of exactly 1 in the response; any other count, including 0,
		// leaves success false with no error set.
		if (response != null && ((CountResponse) response.item).getCount() == 1) {
			vkPromoResult.success = true;
		}

		return vkPromoResult;
	}
}
