package com.obsatec.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a torrent being added: its path inside the torrent, its size and whether it is to
 * be downloaded.
 */
public class TorrentFile implements Parcelable {
	public String name = "";
	public long size = 0;
	public boolean isSelected = true;

	public TorrentFile() {
		super();
	}

	public TorrentFile(Parcel parcel) {
		super();
		name = parcel.readString();
		size = parcel.readLong();
		isSelected = parcel.readInt() != 0;
	}

	public static final Parcelable.Creator<TorrentFile> CREATOR = new Parcelable.Creator<TorrentFile>() {

		@Override
		public TorrentFile createFromParcel(Parcel parcel) {
			return new TorrentFile(parcel);
		}

		@Override
		public TorrentFile[] newArray(int size) {
			return new TorrentFile[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeInt(isSelected ? 1 : 0);
	}
}
