/*
 * STAND-IN for the au one Market licence client. The au one Market app and its licence server are
 * not rebuilt here: bind answers bindResult (0, bound, unless a test sets a refusal), and every
 * authorisation is refused on the main thread with -1, the server could not be reached.
 */
package com.kddi.market.alml.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ALMLClient {
	/** What bind answers: 0 bound, -1 no au one Market, -2 not allowed. Only tests change it. */
	public static int bindResult = 0;

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int result, String key, String userid, Map map);
	}

	public int bind(Context context) {
		return bindResult;
	}

	public void authorizeLicense(String packageName, final IALMLClientCallback callback, String key) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onAuthorizeLicenseResult(-1, null, null, null);
			}
		});
	}

	public void unbind() {
	}
}
