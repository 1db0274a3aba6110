package com.pellarix.ysbei.beans;

/**
 * The position of the current payment, one for the whole app. clearPosData empties it once an
 * order has gone to the payment page.
 */
public class PosData {
	private static PosData posData;
	private String latitude;
	private String longitude;

	public static PosData getPosData() {
		if (posData == null) {
			posData = new PosData();
		}
		return posData;
	}

	public void clearPosData() {
		latitude = null;
		longitude = null;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
