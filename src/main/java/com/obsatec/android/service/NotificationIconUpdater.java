/*
 * Picks the icon and text of the service's ongoing notification from the shared torrent list and
 * the session-wide rates the engine reports, then reposts itself on the service's mnHandler.
 */
package com.obsatec.android.service;

import android.app.Notification;

import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

// Refreshes the ongoing notification with the session transfer rates every five seconds.
class NotificationIconUpdater implements Runnable{

    final MediaGetDownloadService service;

    NotificationIconUpdater(MediaGetDownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The launcher icon stays only when no torrent is downloading or seeding.
        int notificationIcon = R.drawable.ic_launcher;

        for (MediaGetTorrentContainer mgtc : MediaGetDownloadService.getTorrentsList()) {
            // Downloading takes precedence: one downloading torrent picks the download icon
            // whatever the others are doing.
            if(mgtc.State == MediaGetDownloadService.TORRENT_STATE_DOWNLOADING) {
                notificationIcon = R.drawable.torrent_dl;
                break;
            }
        }

        if(notificationIcon != R.drawable.torrent_dl) {
            for (MediaGetTorrentContainer mgtc : MediaGetDownloadService.getTorrentsList()) {
                if(mgtc.State == MediaGetDownloadService.TORRENT_STATE_SEEDING) {
                    notificationIcon = R.drawable.torrent_up;
                    break;
                }
            }
        }

        // When torrents are active, it shows the session download and upload rates formatted with
        // the bytes_names units. When none are, the main notification is cancelled.
        if(notificationIcon != R.drawable.ic_launcher) {
            service.mnBuilder.setSmallIcon(notificationIcon);
            String DL = service.getText(R.string.label_dl) + " "
                    + Utils.printableByteCount(MediaGetDownloadService.libTorrent.GetSessionDownloadRate(), service.getResources().getStringArray(R.array.bytes_names));
            String UL = service.getText(R.string.label_ul) + " "
                    + Utils.printableByteCount(MediaGetDownloadService.libTorrent.GetSessionUploadRate(), service.getResources().getStringArray(R.array.bytes_names));

            service.mnBuilder.setContentText(DL + " " + UL);
            Notification notification = service.mnBuilder.build();
            // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            service.mNM.notify(service.NOTIFICATION_MAIN, notification);
        }  else {
            service.mNM.cancel(service.NOTIFICATION_MAIN);
        }
        // Rescheduling happens on every run, idle or not, and needs service.mnHandler and
        // service.mnBuilder to be non-null.
        service.mnHandler.postDelayed(this, 5000);
    }
}
