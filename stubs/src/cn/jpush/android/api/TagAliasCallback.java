// Stand-in for the JPush client SDK (cn.jpush.android.api.TagAliasCallback), written from the app's calls.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to {@link JPushInterface#setAlias}: code 0 means the alias was taken.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
