package com.branonia.datamodel;

/**
 * Equality and hash use only index, so two entries with the same index but a different label,
 * package or position count as the same in sets and maps.
 */
public class AppEntry {
    private int index;
    /**
     * Stays -1 when the three-argument constructor is used.
     */
    private int position = -1;
    private String packageName;
    private String label;
    private String iconPath;

    public AppEntry(int index, String label, String packageName, int position) {
        this.index = index;
        this.label = label;
        this.packageName = packageName;
        this.position = position;
    }

    public AppEntry(int index, String label, String packageName) {
        this.index = index;
        this.label = label;
        this.packageName = packageName;
    }

    public int getIndex() {
        return this.index;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setIconPath(String path) {
        this.iconPath = path;
    }

    public String getLabel() {
        return this.label;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares index alone; label, packageName, position and iconPath play no part.
        return this.index == ((AppEntry) obj).getIndex();
    }

    @Override
    public int hashCode() {
        return this.index;
    }
}
