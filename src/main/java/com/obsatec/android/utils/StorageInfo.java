/*
 * Finds the storage volumes the device exposes and describes each one by path, read-only flag,
 * removable flag and a running number among removable volumes. getStorageList first adds the
 * primary external storage if it is mounted. It then reads /proc/mounts line by line and adds
 * mount points that pass text filters, which differ by platform version. Each entry goes through
 * the constructor, which appends it only when its directory can be listed, and a HashSet of paths
 * keeps a mount point from being added twice. getDisplayName and check work on the returned list.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageInfo {
    public final String path;
    public final boolean readonly;
    public final boolean removable;
    /**
     * Position among removable entries, starting at 1, or -1 for a non-removable primary storage.
     * It is not final because getStorageList renumbers the removable entries after the scan.
     */
    public int number;

    /**
     * The object registers itself. It is appended to listToAdd only if listFiles returns non-null,
     * which happens when the path is a readable directory. A missing or unreadable mount point is
     * built but never appears in the list.
     */
    StorageInfo(List<StorageInfo> listToAdd, String path, boolean readonly, boolean removable, int number) {
        this.path      = path;
        this.readonly  = readonly;
        this.removable = removable;
        this.number    = number;

        File file = new File(path);
        if (file.listFiles() != null) {
            listToAdd.add(this);
        }
    }

    public String getDisplayName(Context context) {
        StringBuilder string = new StringBuilder();
        if (!removable) {
            string.append(context.getString(R.string.select_path_internal));
        }
        else if(number > 1) {
            string.append(context.getString(R.string.select_path_sd)).append(" ").append(number);
        }
        else {
            string.append(context.getString(R.string.select_path_sd));
        }
        if (readonly) {
            string.append(" (r/o)");
        }
        return string.toString();
    }


    /**
     * Matches by exact string equality of the path, so a trailing slash or another spelling of the
     * same directory does not count as a match.
     */
    public static boolean check(List<StorageInfo> storages, String file) {
        for (StorageInfo storageInfo : storages) {
            if (storageInfo.path.equals(file)) {
                return true;
            }
        }
        return false;
    }


    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();

        int cur_removable_number = 1;

        String def_path = Environment.getExternalStorageDirectory().getPath();
        boolean def_path_removable = Environment.isExternalStorageRemovable();
        String def_path_state = Environment.getExternalStorageState();
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED)
                               || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        HashSet<String> paths = new HashSet<String>();
        if (def_path_available) {
            paths.add(def_path);
            // The counter is used and post-incremented only when the primary storage is removable.
            // A removable primary therefore takes 1 and the next card takes 2.
            new StorageInfo(list, def_path, def_path_readonly, def_path_removable, def_path_removable ? cur_removable_number++ : -1);
        }

        BufferedReader buf_reader = null;
        try {
            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));

            // a copy of /proc/mounts is written to MGlog.txt in the Downloads directory
            FileWriter out = null;
            try {
                File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File fileMgLog = new File(downloadDirectory.getPath() + "/MGlog.txt");
                if(!fileMgLog.exists()) {
                    fileMgLog.createNewFile();
                }

                out = new FileWriter(fileMgLog.getPath());
            }
            catch (Exception e) {
                Utils.printStackTrace(e);
            }

            String line;
            while ((line = buf_reader.readLine()) != null) {
                String str = line + "\n";
                if (out != null) {
                    out.write(str);
                }

                // only vfat or /mnt mount lines are examined
                if(line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");

                    tokens.nextToken(); //device
                    String mount_point = tokens.nextToken(); //mount point
                    // Skips mount points already taken, including the primary storage path added
                    // above.
                    if (paths.contains(mount_point)) {
                        continue;
                    }

                    tokens.nextToken(); //file system
                    // Each /proc/mounts line holds device, mount point, file system type and
                    // comma-separated options. A line with fewer fields makes nextToken throw; the
                    // outer catch takes it, ends the scan and returns the entries found so far.
                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
                    boolean readonly = flags.contains("ro");

                    // Before Android 4.4, removable cards appear as vold block devices. From 4.4
                    // on they are matched by the sdcardfs file system, while emulated internal
                    // storage under /data/media and vold devices are excluded.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        if(line.contains("/dev/block/vold") && !line.contains("/mnt/secure") && !line.contains("/mnt/asec")
                           && !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs"))
                        {
                            paths.add(mount_point);
                            new StorageInfo(list,mount_point, readonly, true, cur_removable_number++);
                        }
                    }
                    else { // android >= 4.4
                        if(line.contains("sdcardfs") && !line.contains("/data/media") && !line.contains("/dev/block/vold")
                           && !line.contains("/mnt/shell"))
                        {
                            paths.add(mount_point);
                            new StorageInfo(list,mount_point,readonly,true, cur_removable_number++);
                        }
                    }
                }
            }
            if (out != null) {
                out.write("=======================================================\n");
                out.close();
            }
            // The counter above also advanced for entries whose directory could not be listed and
            // were never added. This pass numbers the removable entries actually in the list 1, 2,
            // 3 in list order, closing those gaps.
            int count = 0;
            for(StorageInfo storageInfo: list) {
                if(storageInfo.removable) {
                    count++;
                    storageInfo.number = count;
                }
            }
        }
        catch (Exception e) {
            Utils.printStackTrace(e);
        }
        finally {
            // Errors while closing are ignored so that the list is still returned.
            if (buf_reader != null) {
                try {buf_reader.close();} catch (Exception e) {}
            }
        }
        return list;
    }
}
