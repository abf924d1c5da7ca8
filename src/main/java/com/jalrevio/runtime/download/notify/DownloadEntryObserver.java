package com.jalrevio.runtime.download.notify;

import com.jalrevio.runtime.download.core.DownloadEntry;

import java.util.Observable;
import java.util.Observer;

/**
 * 下载实体状态观察者核心抽象基类（实现Java Observer接口）
 * 作为下载状态变更的观察者，负责接收并分发下载实体状态更新事件
 * 所有需要监听下载状态的组件都可继承此类
 */
public abstract class DownloadEntryObserver implements Observer {

    /**
     * 下载实体状态变更核心回调方法（抽象方法）
     * 子类必须重写此方法处理具体的下载状态更新逻辑
     * @param entry 最新的下载实体对象（包含完整下载状态）
     */
    public abstract void onEntryChanged(DownloadEntry entry);

    /**
     * Java Observer接口强制实现方法（重写统一分发入口）
     * 接收被观察者传递的更新数据，过滤有效数据并触发具体的状态变更回调
     * @param o 被观察的对象
     * @param arg 传递的下载实体状态数据（必须是DownloadEntry类型）
     */
    @Override
    public void update(Observable o, Object arg) {
        // 过滤非下载实体类型的数据，仅处理DownloadEntry实例
        if (arg instanceof DownloadEntry) {
            // 调用抽象方法，将最新下载实体推送给子类处理
            onEntryChanged((DownloadEntry) arg);
        }
    }

}
