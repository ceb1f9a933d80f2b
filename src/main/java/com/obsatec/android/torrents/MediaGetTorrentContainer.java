/*
 * Holds one torrent's live status, sizes, rates and per-file data in volatile fields, and drives
 * pause and resume through BrimevoDownloadService.libTorrent keyed by ContentName. CtrlState
 * records the requested control state, while State holds a numeric engine state tested by
 * CheckState. A pause triggered by network changes saves the prior CtrlState in lastCtrlState so
 * the matching network resume restores it.
 */
package com.obsatec.android.torrents;

import com.obsatec.android.service.BrimevoDownloadService;

public class MediaGetTorrentContainer {

	public enum TorrentState {Undefined,Started,Stopped,Paused,Seeding};
	
	//control
	public volatile TorrentState CtrlState = TorrentState.Undefined;
	
	//common
	public volatile String Name = "";
	public volatile String SavePath = "";
	public volatile String ContentName = "";
	public volatile String infoHash = "";
	public volatile int State = -1;
	public volatile int Progress = 0;
	public volatile long TotalSize = 0;
	public volatile long ActualTotalSize = 0;
	public volatile long ActualDownloadingSize = 0;
	public volatile long ProgressSize = 0;
	public volatile long DownloadRate = 0;
	public volatile long UploadRate = 0;
	public volatile long UploadedSize = 0;
	public volatile float NumSeeds = 0;
	public volatile float NumPeers = 0;
	public volatile float Ratio = 0;
	public volatile int StorageMode = 2;
	
	
	//magnet link info
	public volatile boolean isMagnetLink = false;
	public volatile String magnetLink = "";
	public volatile byte[] filesPrioritys = null;


	//files info
	public volatile String[] filesNames = null;
	public volatile long[] filesDownloadedSizes = null;
	public volatile long[] filesTotalSizes = null;
	
	public volatile String addType = "";
	public volatile boolean isPausedDueWiFiTrouble = false; //it shows if torrent paused automatically by the Wi-Fi or charger rule
	public volatile TorrentState lastCtrlState = TorrentState.Undefined;
	
	public MediaGetTorrentContainer(String name, String contentName, int progress, long progressSize, long totalSize, int storageMode, String savePath) {
		super();
		Name = name;
		ContentName = contentName;
		Progress = progress;
		ProgressSize = progressSize;
		TotalSize = totalSize;
		StorageMode = storageMode;
		SavePath = savePath;
		isMagnetLink = false;
	}

	/**
	 * Magnet constructor: ContentName stays empty and filesPrioritys starts as an empty array, so
	 * updateActualDownloadingSize adds nothing until priorities arrive.
	 */
	public MediaGetTorrentContainer(String name, String savePath, String magnetLink) {
		super();
		Name = name;
		SavePath = savePath;
		isMagnetLink = true;
		this.magnetLink = magnetLink;
		filesPrioritys = new byte[0];
	}

	public void Pause(){
		Pause(false);
	}
	/**
	 * A manual pause sets isPausedDueWiFiTrouble false and leaves lastCtrlState as it was.
	 */
	public void Pause(boolean isCallByNetworkChanges){
		isPausedDueWiFiTrouble = isCallByNetworkChanges;
		if (isPausedDueWiFiTrouble) {
			lastCtrlState = this.CtrlState;
		}
		
		this.CtrlState = TorrentState.Paused;
		BrimevoDownloadService.libTorrent.PauseTorrent(this.ContentName);
	}
	

	/**
	 * User-facing resume sets Started through Resume(false), then calls startLoop on the service
	 * after the engine resume.
	 */
	public void Resume(){
		Resume(false);
		BrimevoDownloadService.startLoop();
	}
	public void Resume(boolean isCallByNetworkChanges){
		// Restores the CtrlState saved by Pause(true), which is Paused again if the torrent was
		// already paused then.
		if (isCallByNetworkChanges) {
			this.CtrlState = lastCtrlState;
			isPausedDueWiFiTrouble = false;
		} else {
			this.CtrlState = TorrentState.Started; 
		}

		BrimevoDownloadService.libTorrent.ResumeTorrent(this.ContentName);
	}
	
	public void ChangeCtrlStateTo(TorrentState state){
		this.CtrlState = state;
	}
	
	public boolean CheckState(int state) {
		return state == this.State;
	}

	/**
	 * Sums downloaded bytes of files with non-zero priority, matched by index: priorities {1,0,4}
	 * and downloaded {5,7,9} give 14.
	 */
	public void updateActualDownloadingSize() {
		ActualDownloadingSize = 0;
		if(filesPrioritys != null)
			for (int index = 0; index < filesPrioritys.length; index++) {
				if(filesPrioritys[index] != 0) {
					if(filesDownloadedSizes != null)
							ActualDownloadingSize += filesDownloadedSizes[index]; 
				}
			}
		
	}
}
