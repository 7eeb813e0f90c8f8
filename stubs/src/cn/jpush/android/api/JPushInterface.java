// Stand-in for the JPush push SDK: it sends nothing; setAlias only remembers the alias and answers the callback.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String EXTRA_NOTIFICATION_TITLE = "push.notification.title";
	public static final String EXTRA_EXTRA = "push.extra";

	private static String alias;

	public static void setAlias(Context context, String alias, AliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.onAliasSet(alias);
		}
	}
}
