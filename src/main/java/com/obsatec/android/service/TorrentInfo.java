/*
 * Describes a torrent's content (source file, name, save path, sizes, file counts, per-file
 * priorities and files) and flattens it to and from a Parcel. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so the two must change together. updateFilesInfo
 * recomputes the selected count and size from the files' isSelected flags.
 */
package com.obsatec.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class TorrentInfo implements Parcelable {
	public String torrentFile = "";
	public String contentName = "";
	public String savePath = "";
	public long totalSize = 0;
	public long selectedSize = 0;
	public int totalFilesCount = 0;
	public int selectedFilesCount = 0;
	public byte[] prioritys = null;
	public ArrayList<TorrentFile> files = new ArrayList<TorrentFile>();

	public TorrentInfo() {
		super();
	}

	public TorrentInfo(Parcel parcel) {
		super();
		try{
			torrentFile = parcel.readString();
			contentName = parcel.readString();
			savePath = parcel.readString();
			totalSize = parcel.readLong();
			selectedSize = parcel.readLong();
			totalFilesCount = parcel.readInt();
			selectedFilesCount = parcel.readInt();
			
			// Length prefix from writeToParcel; 0 maps back to null, so an empty array comes back
			// as null.
			int size = parcel.readInt();
			if(size <= 0){
				prioritys = null;
			}else{
				prioritys = new byte[size];
				parcel.readByteArray(prioritys);
			}
			
			// Elements arrive as Parcelable[] and are copied into a TorrentFile[] for the list; a
			// null array keeps the empty default.
			Parcelable[] arr = parcel.readParcelableArray(TorrentFile.class.getClassLoader());
			if(arr != null)
				files = new ArrayList<TorrentFile>( Arrays.asList(Arrays.copyOf(arr, arr.length, TorrentFile[].class)) );
		}catch(Exception e){
			// A read failure is logged, leaving later fields at their defaults.
			Utils.printStackTrace(e);
		}
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public TorrentInfo createFromParcel(Parcel parcel) {
			return new TorrentInfo(parcel);
		}
		
		@Override
		public TorrentInfo[] newArray(int size) {
			return new TorrentInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(torrentFile);
		dest.writeString(contentName);
		dest.writeString(savePath);
		dest.writeLong(totalSize);
		dest.writeLong(selectedSize);
		dest.writeInt(totalFilesCount);
		dest.writeInt(selectedFilesCount);
		
		if(prioritys == null || prioritys.length == 0) {
			dest.writeInt(0);
		}else{
			dest.writeInt(prioritys.length);
			dest.writeByteArray(prioritys);
		}
		dest.writeParcelableArray(files.toArray(new TorrentFile[files.size()]), 0);
	}

	
	
	/**
	 * Example: files of 10, 20 and 30 bytes with the first and last selected give 2 files and 40
	 * bytes.
	 */
	public void updateFilesInfo() {
		selectedFilesCount = 0;
		selectedSize = 0;
		for (TorrentFile info : files) {
			if(info.isSelected){
				selectedFilesCount++;
				selectedSize += info.size;
			}
		}
	}
}
