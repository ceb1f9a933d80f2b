/*
 * Stand-in for the native torrent engine (libtorrent behind JNI in the original app), which no
 * registry serves. A small engine in plain Java with the members the app calls: it reads .torrent
 * files (bencode), keys torrents by content name (info.name), checks the data already on disk
 * against the piece hashes, and fetches missing pieces from HTTP web seeds (BEP 19, "url-list").
 * There is no peer protocol, tracker or DHT: a magnet link yields metadata only from an HTTP
 * source named in it (xs/as), checked against its info hash.
 */
package com.obsatec.android.libtorrent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one Torrent per content name in an insertion-ordered map, guarded by this object's lock,
 * while each Torrent guards its own piece, file-progress and priority state with its own lock.
 * AddTorrent starts a daemon thread per torrent that first hashes the pieces already on disk and
 * then loops: it fetches the first wanted missing piece, verifies it, writes it and marks it
 * present. The thread waits while the torrent is paused, has no wanted piece or has no web seed,
 * and setPaused, setPriorities and stop wake it with notifyAll. For a magnet, TorrentFromMagnet
 * has to succeed before TorrentFromMagnetX, which takes the kept bytes out of the map, so a second
 * call throws.
 */
public class LibTorrent {
	// States as BrimevoDownloadService numbers them.
	private static final int STATE_CHECKING_FILES = 1;
	private static final int STATE_DOWNLOADING = 3;
	private static final int STATE_FINISHED = 4;
	private static final int STATE_SEEDING = 5;
	private static final int STATE_PAUSED = 8;

	private static final int MAX_METADATA_BYTES = 10 * 1024 * 1024;

	private final Map<String, Torrent> mTorrents = new LinkedHashMap<>();
	private final Map<String, byte[]> mMagnetMetadata = new HashMap<>();
	private String mWorkDir;
	private int mListenPort;
	/**
	 * The upload limit is stored and never applied, because this stub uploads nothing; libtorrent
	 * throttles the upload it does to peers.
	 */
	private volatile int mUploadLimit;
	private volatile int mDownloadLimit;
	/**
	 * These flags are only stored here, whereas libtorrent starts local service discovery, UPnP
	 * and NAT-PMP when they are enabled.
	 */
	private boolean mLSD, mUPNP, mNATPMP;

	// ---------------------------------------------------------------- session

	public void InitLibtorrent(String dir) {
		mWorkDir = dir;
		new File(dir).mkdirs();
	}

	/**
	 * Limits in KB/s, 0 = unlimited. The port is kept only: there is no listening peer protocol.
	 */
	public void SetSession(int listenPort, int uploadLimit, int downloadLimit) {
		mListenPort = listenPort;
		mUploadLimit = uploadLimit;
		mDownloadLimit = downloadLimit;
	}

	public void SetSessionOptions(boolean lsd, boolean upnp, boolean natpmp) {
		mLSD = lsd;
		mUPNP = upnp;
		mNATPMP = natpmp;
	}

	public synchronized long GetSessionDownloadRate() {
		long rate = 0;
		for (Torrent t : mTorrents.values()) rate += t.downloadRate();
		return rate;
	}

	public long GetSessionUploadRate() {
		// Always 0 in this stub, since it serves no data to anyone; a libtorrent session reports
		// its real upload rate.
		return 0;
	}

	// ---------------------------------------------------------------- .torrent files

	public String GetTorrentName(String torrentFile) {
		Meta meta = Meta.read(torrentFile);
		return meta == null ? "" : meta.name;
	}

	/**
	 * 0 when the file cannot be read as a torrent.
	 */
	public long GetTorrentSizeInBytes(String torrentFile) {
		Meta meta = Meta.read(torrentFile);
		return meta == null ? 0 : meta.totalSize;
	}

	/**
	 * One line per file, "path|size"; empty when the file cannot be read.
	 */
	public String GetTorrentFiles(String torrentFile) {
		Meta meta = Meta.read(torrentFile);
		StringBuilder sb = new StringBuilder();
		if (meta != null) {
			for (int i = 0; i < meta.paths.length; i++) {
				if (i > 0) sb.append('\n');
				sb.append(meta.paths[i]).append('|').append(meta.sizes[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Lowercase hex SHA-1 of the bencoded info dictionary; for a magnet the btih it names (base32
	 * turned into hex), so a file and its magnet give the same string. "" when neither is readable.
	 */
	public String NewGetInfoHash(String torrentFile, String magnet) {
		if (torrentFile != null) {
			Meta meta = Meta.read(torrentFile);
			return meta == null ? "" : meta.infoHash;
		}
		if (magnet != null) {
			String hash = magnetInfoHash(magnet);
			return hash == null ? "" : hash;
		}
		return "";
	}

	// ---------------------------------------------------------------- torrents

	/**
	 * Adds a torrent and starts checking the data under savePath; false when the file is
	 * unreadable or a torrent of that content name is already in the session. storageMode is
	 * accepted and ignored (files are written sparse).
	 */
	public boolean AddTorrent(String savePath, String torrentFile, int storageMode, byte[] priorities) {
		Meta meta = Meta.read(torrentFile);
		if (meta == null) return false;
		Torrent torrent;
		synchronized (this) {
			if (mTorrents.containsKey(meta.name)) return false;
			torrent = new Torrent(meta, savePath, priorities);
			mTorrents.put(meta.name, torrent);
		}
		torrent.start();
		return true;
	}

	public synchronized boolean NewIsTorrentInList(String contentName) {
		return mTorrents.containsKey(contentName);
	}

	/**
	 * isDeleteContent 1 also deletes the torrent's files under its save path.
	 */
	public void RemoveTorrent(String contentName, int isDeleteContent) {
		Torrent torrent;
		synchronized (this) {
			torrent = mTorrents.remove(contentName);
		}
		if (torrent != null) {
			torrent.stop();
			if (isDeleteContent == 1) torrent.deleteFiles();
		}
	}

	public void PauseTorrent(String contentName) {
		Torrent torrent = find(contentName);
		if (torrent != null) torrent.setPaused(true);
	}

	public void ResumeTorrent(String contentName) {
		Torrent torrent = find(contentName);
		if (torrent != null) torrent.setPaused(false);
	}

	/**
	 * 1 checking, 3 downloading, 4 finished (all wanted pieces), 5 seeding (all pieces), 8
	 * paused; -1 for an unknown name.
	 */
	public int GetTorrentState(String contentName) {
		Torrent torrent = find(contentName);
		return torrent == null ? -1 : torrent.state();
	}

	/**
	 * Percent of the wanted bytes that are present.
	 */
	public int GetTorrentProgress(String contentName) {
		Torrent torrent = find(contentName);
		if (torrent == null) return 0;
		long wanted = torrent.wantedSize();
		return wanted == 0 ? 0 : (int) (torrent.wantedDone() * 100 / wanted);
	}

	public long GetTorrentProgressSize(String contentName) {
		Torrent torrent = find(contentName);
		return torrent == null ? 0 : torrent.wantedDone();
	}

	/**
	 * Bytes of the files whose priority is not 0.
	 */
	public long GetActualTorrentSizeInBytes(String contentName) {
		Torrent torrent = find(contentName);
		return torrent == null ? 0 : torrent.wantedSize();
	}

	public long GetTorrentSizeByHandle(String savePath, String name) {
		Torrent torrent = find(name);
		return torrent == null ? 0 : torrent.meta.totalSize;
	}

	/**
	 * [0] download rate, [1] upload rate, [2] uploaded bytes, [3] seeds (web seeds), [4] peers.
	 */
	public long[] GetTorrentStatusArray(String contentName) {
		Torrent torrent = find(contentName);
		// The upload rate, uploaded bytes and peers slots stay 0 here, since no peer connections
		// exist; libtorrent fills them from its peers.
		long[] status = new long[5];
		if (torrent != null) {
			status[0] = torrent.downloadRate();
			status[3] = torrent.meta.webSeeds.size();
		}
		return status;
	}

	public byte[] GetTorrentFilesPriority(String contentName) {
		Torrent torrent = find(contentName);
		return torrent == null ? new byte[0] : torrent.priorities();
	}

	public void SetTorrentFilesPriority(byte[] priorities, String contentName) {
		Torrent torrent = find(contentName);
		if (torrent != null) torrent.setPriorities(priorities);
	}

	public String[] GetTorrentFilesPath(String contentName) {
		Torrent torrent = find(contentName);
		return torrent == null ? new String[0] : torrent.meta.paths.clone();
	}

	public long[] GetTorrentFilesSize(String contentName) {
		Torrent torrent = find(contentName);
		return torrent == null ? new long[0] : torrent.meta.sizes.clone();
	}

	public long[] GetTorrentFilesProgress(String contentName) {
		Torrent torrent = find(contentName);
		return torrent == null ? new long[0] : torrent.filesDone();
	}

	public int CheckVidoFilePriority(String contentName, int filePos) {
		byte[] priorities = GetTorrentFilesPriority(contentName);
		return filePos >= 0 && filePos < priorities.length ? priorities[filePos] : -1;
	}

	public int PrepareVideoFile(String contentName, int filePos) {
		return CheckVidoFilePriority(contentName, filePos) < 0 ? -1 : 0;
	}

	/**
	 * The pieces of one file as a string of '1' (present) and '0'.
	 */
	public String GetTorrentPieces(String contentName, int fileIndex) {
		Torrent torrent = find(contentName);
		return torrent == null || fileIndex < 0 || fileIndex >= torrent.meta.paths.length ? "" : torrent.piecesOf(fileIndex);
	}

	private synchronized Torrent find(String contentName) {
		return mTorrents.get(contentName);
	}

	// ---------------------------------------------------------------- magnets

	/**
	 * Fetches the metadata from an HTTP source the magnet names (xs or as, a .torrent file) and
	 * keeps it when its info hash matches; false when there is none, as there is no peer protocol.
	 */
	public boolean TorrentFromMagnet(String magnet) {
		String hash = magnetInfoHash(magnet);
		if (hash == null) return false;
		for (String source : magnetParams(magnet, "xs", "as")) {
			if (!source.startsWith("http://") && !source.startsWith("https://")) continue;
			try {
				byte[] data = httpGet(source, -1, -1, MAX_METADATA_BYTES);
				Meta meta = Meta.parse(data);
				if (hash.equals(meta.infoHash)) {
					synchronized (this) {
						mMagnetMetadata.put(magnet, data);
					}
					return true;
				}
			} catch (Exception ignored) {
			}
		}
		return false;
	}

	/**
	 * Writes the fetched metadata as "&lt;name&gt;.torrent" in dir and returns its path. The fetch
	 * is done by TorrentFromMagnet, so nothing is ever pending: without metadata this throws, and
	 * the caller's wait ends with an error.
	 */
	public String TorrentFromMagnetX(String dir, String magnet) {
		byte[] data;
		synchronized (this) {
			data = mMagnetMetadata.remove(magnet);
		}
		if (data == null) throw new IllegalStateException("no metadata for " + magnet);
		try {
			File file = new File(dir, Meta.parse(data).name.replaceAll("[/\\\\:*?\"<>|]", "_") + ".torrent");
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void CancelTorrentFromMagnet(String magnet) {
		mMagnetMetadata.remove(magnet);
	}

	private static List<String> magnetParams(String magnet, String... keys) {
		List<String> values = new ArrayList<>();
		int query = magnet.indexOf('?');
		if (!magnet.startsWith("magnet:") || query < 0) return values;
		for (String param : magnet.substring(query + 1).split("&")) {
			int eq = param.indexOf('=');
			if (eq < 0) continue;
			String key = param.substring(0, eq);
			if (key.indexOf('.') > 0) key = key.substring(0, key.indexOf('.'));
			for (String k : keys) {
				if (k.equals(key)) {
					try {
						values.add(URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
					} catch (Exception ignored) {
					}
				}
			}
		}
		return values;
	}

	private static String magnetInfoHash(String magnet) {
		for (String xt : magnetParams(magnet, "xt")) {
			if (!xt.toLowerCase().startsWith("urn:btih:")) continue;
			String hash = xt.substring(9);
			if (hash.length() == 40 && hash.matches("[0-9a-fA-F]+")) return hash.toLowerCase();
			if (hash.length() == 32) {
				byte[] bytes = base32(hash.toUpperCase());
				if (bytes != null) return hex(bytes);
			}
		}
		return null;
	}

	private static byte[] base32(String s) {
		byte[] out = new byte[s.length() * 5 / 8];
		long buffer = 0;
		int bits = 0, n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int v = c >= 'A' && c <= 'Z' ? c - 'A' : c >= '2' && c <= '7' ? c - '2' + 26 : -1;
			if (v < 0) return null;
			buffer = (buffer << 5) | v;
			bits += 5;
			if (bits >= 8) {
				out[n++] = (byte) (buffer >> (bits - 8));
				bits -= 8;
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- helpers

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static byte[] sha1(byte[] data, int offset, int length) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data, offset, length);
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * GET of a whole resource (from &lt; 0) or of bytes from..to inclusive; a server that ignores
	 * Range answers 200 and the leading bytes are skipped.
	 */
	private byte[] httpGet(String url, long from, long to, int max) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		if (from >= 0) con.setRequestProperty("Range", "bytes=" + from + "-" + to);
		try {
			int code = con.getResponseCode();
			if (code != 200 && code != 206) throw new IOException("HTTP " + code + " for " + url);
			InputStream in = con.getInputStream();
			if (from > 0 && code == 200) {
				long skip = from;
				while (skip > 0) {
					long n = in.skip(skip);
					if (n <= 0) {
						if (in.read() < 0) throw new IOException("short body from " + url);
						n = 1;
					}
					skip -= n;
				}
			}
			long want = from >= 0 ? to - from + 1 : max;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			long started = System.currentTimeMillis();
			while (out.size() < want) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, want - out.size()));
				if (n < 0) break;
				out.write(buffer, 0, n);
				throttle(out.size(), started);
			}
			in.close();
			if (from >= 0 && out.size() != want) throw new IOException("short body from " + url);
			return out.toByteArray();
		} finally {
			con.disconnect();
		}
	}

	/**
	 * The limit applies to each HTTP transfer on its own, timed from that request's start. Several
	 * torrents downloading at once can therefore go above it together, unlike libtorrent's
	 * session-wide download limit.
	 */
	private void throttle(long bytes, long started) {
		int limit = mDownloadLimit;
		if (limit <= 0) return;
		long due = started + bytes * 1000 / (limit * 1024L) - System.currentTimeMillis();
		if (due > 0) {
			try {
				Thread.sleep(due);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// ---------------------------------------------------------------- metadata

	static final class Meta {
		String name;
		String infoHash;
		long pieceLength;
		byte[] pieceHashes;
		int pieceCount;
		boolean multiFile;
		String[] paths;
		long[] sizes;
		long[] offsets;
		long totalSize;
		List<String> webSeeds = new ArrayList<>();

		static Meta read(String torrentFile) {
			if (torrentFile == null) return null;
			try {
				File file = new File(torrentFile.startsWith("file://") ? torrentFile.substring(7) : torrentFile);
				if (file.length() > MAX_METADATA_BYTES) return null;
				byte[] data = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) break;
					n += r;
				}
				in.close();
				return parse(data);
			} catch (Exception e) {
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		static Meta parse(byte[] data) throws IOException {
			try {
				Bencode decoder = new Bencode(data);
				Map<String, Object> root = (Map<String, Object>) decoder.next();
				Map<String, Object> info = (Map<String, Object>) root.get("info");
				if (info == null || decoder.infoStart < 0) throw new IOException("no info dictionary");
				Meta meta = new Meta();
				meta.infoHash = hex(sha1(data, decoder.infoStart, decoder.infoEnd - decoder.infoStart));
				meta.name = text(info.containsKey("name.utf-8") ? info.get("name.utf-8") : info.get("name"));
				checkSegment(meta.name);
				meta.pieceLength = (Long) info.get("piece length");
				meta.pieceHashes = (byte[]) info.get("pieces");
				meta.pieceCount = meta.pieceHashes.length / 20;
				List<String> paths = new ArrayList<>();
				List<Long> sizes = new ArrayList<>();
				if (info.containsKey("files")) {
					meta.multiFile = true;
					for (Object entry : (List<Object>) info.get("files")) {
						Map<String, Object> file = (Map<String, Object>) entry;
						List<Object> parts = (List<Object>) (file.containsKey("path.utf-8") ? file.get("path.utf-8") : file.get("path"));
						StringBuilder path = new StringBuilder(meta.name);
						for (Object part : parts) {
							checkSegment(text(part));
							path.append('/').append(text(part));
						}
						paths.add(path.toString());
						sizes.add((Long) file.get("length"));
					}
				} else {
					paths.add(meta.name);
					sizes.add((Long) info.get("length"));
				}
				meta.paths = paths.toArray(new String[0]);
				meta.sizes = new long[sizes.size()];
				meta.offsets = new long[sizes.size()];
				for (int i = 0; i < meta.sizes.length; i++) {
					meta.sizes[i] = sizes.get(i);
					meta.offsets[i] = meta.totalSize;
					meta.totalSize += meta.sizes[i];
				}
				if (meta.pieceLength <= 0 || meta.pieceCount != (meta.totalSize + meta.pieceLength - 1) / meta.pieceLength) {
					throw new IOException("piece count does not match the size");
				}
				Object urlList = root.get("url-list");
				if (urlList instanceof byte[]) {
					meta.webSeeds.add(text(urlList));
				} else if (urlList instanceof List) {
					for (Object url : (List<Object>) urlList) meta.webSeeds.add(text(url));
				}
				return meta;
			} catch (IOException e) {
				throw e;
			} catch (RuntimeException e) {
				throw new IOException("not a torrent", e);
			}
		}

		private static String text(Object bytes) {
			return new String((byte[]) bytes, StandardCharsets.UTF_8);
		}

		private static void checkSegment(String segment) throws IOException {
			if (segment.isEmpty() || segment.equals(".") || segment.equals("..") || segment.contains("/") || segment.contains("\\")) {
				throw new IOException("bad path segment: " + segment);
			}
		}

		long pieceSize(int piece) {
			return Math.min(pieceLength, totalSize - piece * pieceLength);
		}
	}

	/**
	 * Bencode decoder; byte strings stay byte[]. Keeps the raw range of the top-level "info" value.
	 */
	private static final class Bencode {
		final byte[] d;
		int pos;
		int depth;
		int infoStart = -1;
		int infoEnd = -1;

		Bencode(byte[] data) {
			d = data;
		}

		Object next() throws IOException {
			byte c = d[pos];
			if (c == 'i') {
				int end = indexOf('e');
				long value = Long.parseLong(new String(d, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
				pos = end + 1;
				return value;
			}
			if (c == 'l') {
				pos++;
				depth++;
				List<Object> list = new ArrayList<>();
				while (d[pos] != 'e') list.add(next());
				depth--;
				pos++;
				return list;
			}
			if (c == 'd') {
				pos++;
				depth++;
				Map<String, Object> map = new LinkedHashMap<>();
				while (d[pos] != 'e') {
					String key = new String((byte[]) next(), StandardCharsets.UTF_8);
					int start = pos;
					Object value = next();
					if (depth == 1 && key.equals("info")) {
						infoStart = start;
						infoEnd = pos;
					}
					map.put(key, value);
				}
				depth--;
				pos++;
				return map;
			}
			if (c >= '0' && c <= '9') {
				int colon = indexOf(':');
				int length = Integer.parseInt(new String(d, pos, colon - pos, StandardCharsets.US_ASCII));
				pos = colon + 1;
				if (length < 0 || pos + length > d.length) throw new IOException("truncated");
				byte[] value = Arrays.copyOfRange(d, pos, pos + length);
				pos += length;
				return value;
			}
			throw new IOException("bad bencode at " + pos);
		}

		private int indexOf(char c) throws IOException {
			for (int i = pos; i < d.length; i++) if (d[i] == c) return i;
			throw new IOException("truncated");
		}
	}

	// ---------------------------------------------------------------- one torrent

	private final class Torrent implements Runnable {
		final Meta meta;
		final String savePath;
		private byte[] mPriorities;
		private final boolean[] mHave;
		private final long[] mFilesDone;
		private boolean mChecked;
		private boolean mPaused;
		private volatile boolean mRemoved;
		private long mRateStart, mRateBytes, mRate, mLastBytesAt;
		private Thread mThread;

		Torrent(Meta meta, String savePath, byte[] priorities) {
			this.meta = meta;
			this.savePath = savePath;
			mPriorities = new byte[meta.paths.length];
			if (priorities != null && priorities.length == mPriorities.length) {
				System.arraycopy(priorities, 0, mPriorities, 0, priorities.length);
			} else {
				Arrays.fill(mPriorities, (byte) 1);
			}
			mHave = new boolean[meta.pieceCount];
			mFilesDone = new long[meta.paths.length];
		}

		void start() {
			mThread = new Thread(this, "torrent " + meta.name);
			mThread.setDaemon(true);
			mThread.start();
		}

		synchronized void stop() {
			mRemoved = true;
			notifyAll();
		}

		synchronized void setPaused(boolean paused) {
			mPaused = paused;
			notifyAll();
		}

		synchronized byte[] priorities() {
			return mPriorities.clone();
		}

		synchronized void setPriorities(byte[] priorities) {
			if (priorities != null && priorities.length == mPriorities.length) {
				System.arraycopy(priorities, 0, mPriorities, 0, priorities.length);
				notifyAll();
			}
		}

		synchronized long[] filesDone() {
			return mFilesDone.clone();
		}

		synchronized int state() {
			if (mPaused) return STATE_PAUSED;
			if (!mChecked) return STATE_CHECKING_FILES;
			boolean all = true;
			for (boolean have : mHave) all &= have;
			if (all) return STATE_SEEDING;
			return nextWantedPiece() < 0 ? STATE_FINISHED : STATE_DOWNLOADING;
		}

		synchronized long wantedSize() {
			long size = 0;
			for (int i = 0; i < mPriorities.length; i++) if (mPriorities[i] != 0) size += meta.sizes[i];
			return size;
		}

		synchronized long wantedDone() {
			long done = 0;
			for (int i = 0; i < mPriorities.length; i++) if (mPriorities[i] != 0) done += mFilesDone[i];
			return done;
		}

		synchronized long downloadRate() {
			return System.currentTimeMillis() - mLastBytesAt > 2000 ? 0 : mRate;
		}

		synchronized String piecesOf(int file) {
			StringBuilder sb = new StringBuilder();
			if (meta.sizes[file] > 0) {
				int first = (int) (meta.offsets[file] / meta.pieceLength);
				int last = (int) ((meta.offsets[file] + meta.sizes[file] - 1) / meta.pieceLength);
				for (int p = first; p <= last; p++) sb.append(mHave[p] ? '1' : '0');
			}
			return sb.toString();
		}

		/**
		 * First missing piece that touches a file with a priority other than 0, or -1.
		 */
		private int nextWantedPiece() {
			for (int p = 0; p < mHave.length; p++) {
				if (mHave[p]) continue;
				long start = p * meta.pieceLength, end = start + meta.pieceSize(p);
				for (int f = 0; f < meta.paths.length; f++) {
					if (mPriorities[f] != 0 && meta.offsets[f] < end && meta.offsets[f] + meta.sizes[f] > start) return p;
				}
			}
			return -1;
		}

		@Override
		public void run() {
			// Check what is on disk, then fetch the wanted missing pieces from the web seeds.
			for (int p = 0; p < mHave.length && !mRemoved; p++) {
				byte[] data = readPiece(p);
				if (data != null && verify(p, data)) markHave(p);
			}
			synchronized (this) {
				mChecked = true;
			}
			try {
				while (true) {
					int piece;
					synchronized (this) {
						piece = nextWantedPiece();
						while (!mRemoved && (mPaused || piece < 0 || meta.webSeeds.isEmpty())) {
							wait();
							piece = nextWantedPiece();
						}
						if (mRemoved) return;
					}
					byte[] data = fetchPiece(piece);
					if (data != null && verify(piece, data) && !mRemoved && writePiece(piece, data)) {
						markHave(piece);
					} else {
						synchronized (this) {
							if (!mRemoved) wait(3000);
						}
					}
				}
			} catch (InterruptedException ignored) {
			}
		}

		private boolean verify(int piece, byte[] data) {
			byte[] hash = sha1(data, 0, data.length);
			for (int i = 0; i < 20; i++) if (hash[i] != meta.pieceHashes[piece * 20 + i]) return false;
			return true;
		}

		private synchronized void markHave(int piece) {
			if (mHave[piece]) return;
			mHave[piece] = true;
			long start = piece * meta.pieceLength, end = start + meta.pieceSize(piece);
			for (int f = 0; f < meta.paths.length; f++) {
				long from = Math.max(start, meta.offsets[f]), to = Math.min(end, meta.offsets[f] + meta.sizes[f]);
				if (to > from) mFilesDone[f] += to - from;
			}
		}

		private synchronized void countBytes(long bytes) {
			long now = System.currentTimeMillis();
			if (mRateStart == 0 || now - mLastBytesAt > 2000) {
				mRateStart = now;
				mRateBytes = 0;
			}
			mRateBytes += bytes;
			mLastBytesAt = now;
			if (now - mRateStart >= 1000) {
				mRate = mRateBytes * 1000 / (now - mRateStart);
				mRateStart = now;
				mRateBytes = 0;
			} else if (mRate == 0) {
				mRate = mRateBytes;
			}
		}

		/**
		 * The piece's bytes from the files on disk, or null when any part is missing.
		 */
		private byte[] readPiece(int piece) {
			byte[] data = new byte[(int) meta.pieceSize(piece)];
			long start = piece * meta.pieceLength;
			try {
				for (int f = 0; f < meta.paths.length; f++) {
					long from = Math.max(start, meta.offsets[f]), to = Math.min(start + data.length, meta.offsets[f] + meta.sizes[f]);
					if (to <= from) continue;
					File file = new File(savePath, meta.paths[f]);
					if (file.length() < meta.sizes[f]) return null;
					RandomAccessFile raf = new RandomAccessFile(file, "r");
					raf.seek(from - meta.offsets[f]);
					raf.readFully(data, (int) (from - start), (int) (to - from));
					raf.close();
				}
			} catch (IOException e) {
				return null;
			}
			return data;
		}

		private boolean writePiece(int piece, byte[] data) {
			long start = piece * meta.pieceLength;
			try {
				for (int f = 0; f < meta.paths.length; f++) {
					long from = Math.max(start, meta.offsets[f]), to = Math.min(start + data.length, meta.offsets[f] + meta.sizes[f]);
					if (to <= from) continue;
					File file = new File(savePath, meta.paths[f]);
					file.getParentFile().mkdirs();
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					raf.seek(from - meta.offsets[f]);
					raf.write(data, (int) (from - start), (int) (to - from));
					raf.close();
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * The piece from the first web seed that serves every file part of it, or null.
		 */
		private byte[] fetchPiece(int piece) {
			byte[] data = new byte[(int) meta.pieceSize(piece)];
			long start = piece * meta.pieceLength;
			for (String seed : meta.webSeeds) {
				try {
					for (int f = 0; f < meta.paths.length; f++) {
						long from = Math.max(start, meta.offsets[f]), to = Math.min(start + data.length, meta.offsets[f] + meta.sizes[f]);
						if (to <= from) continue;
						byte[] part = httpGet(seedUrl(seed, f), from - meta.offsets[f], to - meta.offsets[f] - 1, 0);
						System.arraycopy(part, 0, data, (int) (from - start), part.length);
						countBytes(part.length);
					}
					return data;
				} catch (Exception ignored) {
				}
			}
			return null;
		}

		/**
		 * BEP 19: a seed URL ending in "/" names a directory holding the torrent's paths; otherwise
		 * it is the single file itself (or, for several files, the directory without the slash).
		 */
		private String seedUrl(String seed, int file) throws IOException {
			if (!seed.endsWith("/")) {
				if (!meta.multiFile) return seed;
				seed = seed + "/";
			}
			StringBuilder url = new StringBuilder(seed);
			String[] segments = meta.paths[file].split("/");
			for (int i = 0; i < segments.length; i++) {
				if (i > 0) url.append('/');
				url.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
			}
			return url.toString();
		}

		void deleteFiles() {
			try {
				if (mThread != null) mThread.join(1000);
			} catch (InterruptedException ignored) {
			}
			for (String path : meta.paths) new File(savePath, path).delete();
			if (meta.multiFile) {
				// Folders of the torrent that are left empty go too.
				for (String path : meta.paths) {
					File dir = new File(savePath, path).getParentFile();
					while (dir != null && !dir.equals(new File(savePath)) && dir.delete()) dir = dir.getParentFile();
				}
			}
		}
	}
}
