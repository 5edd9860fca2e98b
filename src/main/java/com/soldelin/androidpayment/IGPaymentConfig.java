/*
 * Bundles the payment settings: provider, base64 public key, backend, and whether a market
 * Activity is started. The constructor uses the backend to choose the service base URL. The
 * generate methods append fixed paths to that base to form the session, session-lookup and
 * crediting URLs.
 */
package com.soldelin.androidpayment;

public class IGPaymentConfig {
	
	public enum ConfigPaymentProvider {
		GooglePlay("google-play"),
		Amazon("amazon"),
		Mock("mock");

		private String input;
		ConfigPaymentProvider(String input) {
			this.input = input;
		}

		public static ConfigPaymentProvider fromXmlName(String input) {
			// Any other non-null name maps to Mock. A null input throws NullPointerException from
			// equals.
			return input.equals("google-play") ? GooglePlay : (input.equals("amazon") ? Amazon : Mock);
		}

		public String getAlternateName() {
			return this.input;
		}
	};
	
	public enum ConfigPaymentBackend {develop, staging, production};
	
	/**
	 * The crediting path is the same whichever provider is configured.
	 */
	private final static String PAYMENT_CREDITING_URI = "/provider/notifications/google-play";
	/**
	 * Ends in a slash so a session id can be appended directly; for id abc the lookup URL is the
	 * base URL followed by /api/sessions/abc.
	 */
	private final static String PAYMENT_SESSION_REQUEST_URI = "/api/sessions/";
	private final static String PAYMENT_SESSION_URI = "/api/sessions";

	private String paymentServiceURL;
	private String base64PublicKey;
	private ConfigPaymentProvider paymentProvider;
	private ConfigPaymentBackend paymentBackend;
	private boolean isUsingStartMarketActivity;

	public IGPaymentConfig(ConfigPaymentProvider paymentProvider, String base64PublicKey,
						   ConfigPaymentBackend backendName, boolean isUsingStartMarketActivity) {

		// Each enum value sets the base URL. A null backend throws NullPointerException here,
		// because a switch on an enum dereferences it.
		switch(backendName) {
			case develop:
				setDevelopPaymentConfig();
				break;
			case staging:
				setStagingPaymentConfig();
				break;
			case production:
				setProductionPaymentConfig();
				break;
		}

		this.paymentProvider = paymentProvider;
		this.base64PublicKey = base64PublicKey;
		this.paymentBackend = backendName;
		this.isUsingStartMarketActivity = isUsingStartMarketActivity;
	}
	
	public String generateSessionURL() {
		return paymentServiceURL + PAYMENT_SESSION_URI;
	}
	
	public String generateCreditingURL() {
		return paymentServiceURL + PAYMENT_CREDITING_URI;
	}
	
	public String generateRequestSessionURL(String sessionId) {
		return paymentServiceURL + PAYMENT_SESSION_REQUEST_URI + sessionId;
	}
	
	private void setProductionPaymentConfig() {
		this.paymentServiceURL = "https://payment-prod.example";
	}
	
	private void setStagingPaymentConfig() {
		this.paymentServiceURL = "https://payment-staging.example";
	}
	
	private void setDevelopPaymentConfig() {
		this.paymentServiceURL = "https://payment-dev.example";
	}
	
	public String getBase64PublicKey() {
		return base64PublicKey;
	}
	
	public ConfigPaymentProvider getConfigPaymentProvider() {
		return this.paymentProvider;
	}
	
	public ConfigPaymentBackend getPaymentBackend() {
		return this.paymentBackend;
	}
	
	public boolean isUsingStartMarketActivity() {
		return isUsingStartMarketActivity;
	}

	public String getPaymentProviderName() {
		return paymentProvider.getAlternateName();
	}
}
