/*
 * Holds the QR code address field from a payment order response.
 */
package com.zenvedex.util.ccb;

// 建行聚合支付下单结果中的二维码地址
public class QrURLData {
	private String QRURL;

	public String getQRURL() {
		return QRURL;
	}

	public void setQRURL(String QRURL) {
		this.QRURL = QRURL;
	}
}
