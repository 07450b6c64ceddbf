/*
 * Logs a user in through the SDK's credential check and turns the outcome into analytics events
 * and a callback. On success, the dashboard URL may be stored and a success event is logged with
 * the current email. On failure, the error code picks a reason, an event is logged, and the
 * callback receives that reason.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;

import java.util.Map;

public class LoginHelper {
	
	public interface LoginCallback {
		void onSuccess();
		void onError(int reason);
	}
	
	public final Context context;
	/**
	 * When true, a successful login stores the dashboard URL in AppPreferences; when false,
	 * storeEmailFor writes nothing.
	 */
	public final boolean rememberEmail;

	public LoginHelper(Context context, boolean rememberEmail) {
		this.context = context;
		this.rememberEmail = rememberEmail;
	}
	
	public void login(final LoginCallback callback) {
		ZaltarenSdk.communicationManager().validateUserCredentials(new AuthErrorHandler<Object>() {
			@Override
			public void onSuccess(Object response) {
				String rootUrl = ZaltarenSdk.configuration().getDashboardURL();
				storeEmailFor(rootUrl);
				notifyLoginSuccess(ZaltarenSdk.configuration().currentEmailAccount(), callback);
			}
			
			@Override
			public void onFailure(Error error) {
				// The base handler sees the error first, before any reason is chosen.
				super.onFailure(error);

				// Code 401 gives reason 0 with the current email, which logs wrong_login. Code 402
				// gives reason 3 and any other code gives reason 1, both without an email, so they
				// log connection_error.
				switch (error.getCode()) {
					case 401:
						notifyLoginError(0, ZaltarenSdk.configuration().currentEmailAccount(), callback);
						break;
					case 402:
						notifyLoginError(3, null, callback);
						break;
					default:
						notifyLoginError(1, null, callback);
				}
			}
		});
	}

	public final void storeEmailFor(String rootUrl) {
		if (rememberEmail) {
			AppPreferences.getInstance(context)
				.setDashboardServerUrl(rootUrl);
		}
	}

	public final void notifyLoginSuccess(String email, LoginCallback callback) {
		final Map<String, String> params = new HeaderMap
			.HeaderMapBuilder()
			.addHeader("user", email)
			.build().getHeaders();
		Analytics.logEventWithParams("login_successful", params);
		Analytics.trackScreenView(email);
		callback.onSuccess();
	}
	
	public final void notifyLoginError(int reason, String email, LoginCallback callback) {
		// A null email selects connection_error with only the error code; otherwise wrong_login is
		// logged and also carries the user.
		if (email == null) {
			final Map<String, String> params = new HeaderMap
				.HeaderMapBuilder()
				.addHeader("error_code", String.valueOf(reason))
				.build().getHeaders();
			Analytics.logEventWithParams("connection_error", params);
		} else {
			final Map<String, String> params = new HeaderMap
				.HeaderMapBuilder()
				.addHeader("user", email)
				.addHeader("error_code", String.valueOf(reason))
				.build().getHeaders();
			Analytics.logEventWithParams("wrong_login", params);
		}
		callback.onError(reason);
	}
	
}
