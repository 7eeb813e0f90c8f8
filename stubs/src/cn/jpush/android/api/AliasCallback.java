// Stand-in for the JPush push SDK: told when setAlias has taken the alias.
package cn.jpush.android.api;

public interface AliasCallback {
	void onAliasSet(String alias);
}
