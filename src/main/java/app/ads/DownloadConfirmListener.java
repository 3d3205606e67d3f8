/*
 * Click handler that asks the system download manager to enqueue a request, built by the owning
 * PictureDownloader from the stored URL and file name. The clicked button index is ignored.
 */
package app.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final PictureDownloader downloader;
	final String fileName;
	final String url;
	
	DownloadConfirmListener(PictureDownloader downloader, String url,
			String fileName) {
		this.downloader = downloader;
		this.url = url;
		this.fileName = fileName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadManager downloadManager = (DownloadManager)
				downloader.context.getSystemService(
						Context.DOWNLOAD_SERVICE);
		try {
			downloadManager.enqueue(downloader.createRequest(
					url, fileName));
		} catch(IllegalStateException e) {
			AdLog.log("Could not store picture.");
		}
	}
}
