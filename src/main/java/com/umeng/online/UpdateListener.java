package com.umeng.online;

/**
 * 更新状态的事件监听器
 */
public interface UpdateListener {
    /**
     * Called with true when the installed versionCode is at or below the minimum, so that an
     * upgrade is due, otherwise false.
     */
    void onUpdateChecked(boolean hasUpdate);
}
