/*
 * Holds a purchase's token, package name, signature and product id; the product id getter depends
 * on the application's debug flag.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

import mobi.zenraria.ru.AssistantApplication;

public class PurchaseInfo implements Serializable {

	private String purchaseToken;
	private String packageName;
	private String signature;
	private String productId;


	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * In debug mode it returns the fixed test id "android.test.purchased", whatever setProductId
	 * received.
	 */
	public String getProductId() {
		return AssistantApplication.debugMode ? "android.test.purchased" : productId;
	}
}
