// Stand-in for LitePal's org.litepal.LitePalApplication (LitePal ORM, not served by any registry here).
// It only keeps the context that the stand-in DataSupport opens its SQLite database with.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

	private static Context sContext;

	/** Called once from Application.onCreate; every later DataSupport call uses this context. */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getContext() {
		return sContext;
	}
}
