/*
 * Serializable wrapper pairing a payload t with a status code, a download progress value and a
 * downloaded flag, all public and mutable.
 */
package com.lorrimex.android.kone.holder;

import java.io.Serializable;

/**
 * 封装持久化对象
 */
public class LoadStatusHolder<T> implements Serializable{
    public T t;
    // 状态
    public int status;
    // 下载进度
    public int progress;
    // 是否已经下载
    public boolean isDownload;

    public LoadStatusHolder(T t) {
        super();
        this.t = t;
    }


}
