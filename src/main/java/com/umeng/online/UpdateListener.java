package com.umeng.online;

/**
 * 更新状态的事件监听器
 */
public interface UpdateListener {
    /**
     * Called with true when the installed version meets the minimum, otherwise false.
     */
    void onUpdateChecked(boolean hasUpdate);
}
