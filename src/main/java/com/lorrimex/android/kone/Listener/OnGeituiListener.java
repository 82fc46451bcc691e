/*
 * Callback with a single no-argument hook, SendOk.
 */
package com.lorrimex.android.kone.Listener;

public interface OnGeituiListener {
    void SendOk();
}
