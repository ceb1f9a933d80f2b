package com.obsatec.android.file;

/**
 * One row of the file and folder pickers: a name, a string resource describing its type, its full
 * path and an icon. Rows sort by name, ignoring case.
 */
public class Option implements Comparable<Option> {
    private String name;
    private int fileTypeDescriptionId;
    private String path;
    private int iconId;

    public Option(String name, int fileTypeDescriptionId, String path, int iconId) {
        this.name = name;
        this.fileTypeDescriptionId = fileTypeDescriptionId;
        this.path = path;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getFileTypeDescriptionId() {
        return fileTypeDescriptionId;
    }

    public String getPath() {
        return path;
    }

    public int getIconId() {
        return iconId;
    }

    @Override
    public int compareTo(Option other) {
        return name.compareToIgnoreCase(other.name);
    }
}
