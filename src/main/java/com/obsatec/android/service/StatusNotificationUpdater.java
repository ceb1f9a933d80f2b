/*
 * Refreshes the service's ongoing status notification: a download icon if any torrent is
 * downloading, otherwise an upload icon if any is seeding. Either way it shows session download
 * and upload rates, cancels the notification when neither applies, then reposts itself.
 */
package com.obsatec.android.service;

import android.app.Notification;

import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import java.util.Iterator;

class StatusNotificationUpdater implements Runnable {
	/**
	 * Uses the service's mnBuilder, mNotificationManager and mnHandler, which must all be set
	 * before run is called.
	 */
	final BrimevoDownloadService service;

	StatusNotificationUpdater(BrimevoDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		int ICON = R.drawable.ic_launcher;

		for (MediaGetTorrentContainer mgtc : BrimevoDownloadService.getTorrentsList()) {
			if (mgtc.State == BrimevoDownloadService.TORRENT_STATE_DOWNLOADING) {
				ICON = R.drawable.torrent_dl;
				break;
			}
		}
		// Seeding is checked only when nothing is downloading, so downloading wins the icon.
		if (ICON != R.drawable.torrent_dl) {
			Iterator<MediaGetTorrentContainer> it = BrimevoDownloadService.getTorrentsList().iterator();
			while (it.hasNext()) {
				MediaGetTorrentContainer mgtc = it.next();
				if (mgtc.State == BrimevoDownloadService.TORRENT_STATE_SEEDING) {
					ICON = R.drawable.torrent_up;
					break;
				}
			}
		}

		if (ICON != R.drawable.ic_launcher) {
			service.mnBuilder.setSmallIcon(ICON);

			String text;

			text = service.getText(R.string.label_dl) + " "
					+ Utils.printableByteCount(BrimevoDownloadService.libTorrent.GetSessionDownloadRate(),
                        service.getResources().getStringArray(R.array.bytes_names));

			text += " " + service.getText(R.string.label_ul) + " "
					+ Utils.printableByteCount(BrimevoDownloadService.libTorrent.GetSessionUploadRate(),
                            service.getResources().getStringArray(R.array.bytes_names));
			service.mnBuilder.setContentText(text);

			Notification notification = service.mnBuilder.build();
			// FLAG_ONGOING_EVENT keeps the user from dismissing the notification.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			service.mNotificationManager.notify(service.NOTIFICATION_MAIN, notification);
		} else {
			service.mNotificationManager.cancel(service.NOTIFICATION_MAIN);
		}

		// At the default 1000 ms interval this reruns every 5000 ms.
		service.mnHandler.postDelayed(this, BrimevoDownloadService.mRefreshListTime * 5);
	}
}
