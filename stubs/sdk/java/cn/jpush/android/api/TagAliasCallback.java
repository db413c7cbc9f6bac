/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush Android client, which no
 * registry serves.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAlias: responseCode 0 on success.
 */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
