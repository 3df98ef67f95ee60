/*
 * Pushes download progress into the shared notification and into every registered UpdateManager
 * popup as a rounded percentage. UpdateCallback.onProgress runs it on the main thread, and it
 * mutates the owner's builder, which the other update tasks reuse.
 */
package app.sync;

import app.common.UpdateManager;
import app.common.StringUtils;

import java.text.DecimalFormat;

import app.notification.NotificationBuilder;

public final class ProgressUpdateTask implements Runnable {
    public final UpdateCallback owner;
    public final long downloaded;
    public final long total;

    public ProgressUpdateTask(UpdateCallback owner, long downloaded, long total) {
        this.owner = owner;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public void run() {
        // Narrowing to int wraps for byte counts above Integer.MAX_VALUE; a total of 0 makes both
        // ratios NaN or infinite instead of throwing.
        int downloaded2 = Long.valueOf(downloaded).intValue();
        int total2 = Long.valueOf(total).intValue();
        owner.builder.progressMax = total2;
        owner.builder.progress = downloaded2;
        owner.builder.progressIndeterminate = false;
        // Two decimals here, e.g. 512 of 2048 gives 25.00%, while the popup below rounds to a
        // whole 25%.
        owner.builder.contentInfo = NotificationBuilder.limitCharSequenceLength(new DecimalFormat("0.00%").format(downloaded2 * 1.0 / total2));
        owner.notificationManager.notify(65536, owner.builder.build());

        float percentage = (downloaded * 1.0f) / total;
        // An exception from any popup is printed and ends the loop, after the notification has
        // already been posted.
        try {
            synchronized (StringUtils.UPDATE_ACTION) {
                if (UpdateManager.instances != null) {
                    for (int i = 0; i < UpdateManager.instances.size(); i++) {
                        UpdateManager target = (UpdateManager) UpdateManager.instances.get(i);
                        target.initPopup();
                        target.popupWindow.showAtLocation(target.activity.getWindow().getDecorView(), 51, 0, 0);
                        target.initPopup();
                        target.popupText.setText(Math.round(percentage * 100) + "%");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
