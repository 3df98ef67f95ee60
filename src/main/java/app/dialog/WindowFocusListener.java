/*
 * Watches the payment dialog's window focus. When focus returns while busy is set and the
 * handler's paymentStartTime is 0, it queues message 4 on the handler 100 ms later.
 */
package app.dialog;

import android.view.ViewTreeObserver;

// 窗口焦点变化侦听器
public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    // 所属窗口
    public final PaymentDialog window;

    // 构造函数
    public WindowFocusListener(PaymentDialog window) {
        this.window = window;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 如果我获得了焦点
        if (hasFocus) {
            // 如果我处于“处理中”状态
            if (window.busy) {
                // 如果支付流程已经结束
                PaymentHandler handler = window.handler;
                // busy is then cleared, so later focus gains send nothing until it is set again. A
                // null handler, or a nonzero start time, leaves busy unchanged.
                if (handler != null && handler.paymentStartTime == 0L) {
                    // 安排一个对支付流程的检查
                    handler.sendEmptyMessageDelayed(4, 100);
                    // 取消“处理中”状态
                    window.busy = false;
                }
            }
        }
    }
}
