/*
 * Holds a phone number, model, purchase result and point value, with getters only. The fields are
 * set only by the full constructor; the no-argument one leaves the strings null and point 0.
 */
package ch.lib.gsonobjects;

public class SeedPoint {
	private String phoneNumber;
	private String model;
	private String purchaseResult;
	private int point;
	
	public SeedPoint(){};
	
	public SeedPoint(String phoneNumber, String model, String purchaseResult,
			int point) {
		super();
		this.phoneNumber = phoneNumber;
		this.model = model;
		this.purchaseResult = purchaseResult;
		this.point = point;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getModel() {
		return model;
	}

	public String getPurchaseResult() {
		return purchaseResult;
	}

	public int getPoint() {
		return point;
	}
}
