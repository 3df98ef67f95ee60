/*
 * Returns one id string per get call, chosen by kind: 2 reads the Android ID at once, and any
 * other value takes the OAID path, which blocks the calling thread.
 */
package com.itextpdf.kernel.pdf.function;

import app.ui.misc.ReportCallback;
import app.ui.misc.ViewUtils;

import com.obvetro.memoir.ui.App;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Device ids the app hands to the ad-conversion SDK itself: kind 1 the OAID (asked from the
 * analytics SDK, waiting up to 3 s), kind 2 the Android ID.
 */
public final class DeviceIdSupplier implements Supplier<String> {
    public final int kind;

    public DeviceIdSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public String get() {
        if (kind == 2) {
            return ViewUtils.getAndroidId();
        }
        // The list and latch are passed to the callback; after at most 3 seconds the first entry
        // in the list is returned, or an empty string if the list is still empty.
        ArrayList<String> oaids = new ArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);
        UMConfigure.getOaid(App.instance, new ReportCallback(oaids, latch, 4));
        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        return oaids.isEmpty() ? "" : oaids.get(0);
    }
}
