package com.branonia.datamodel;

/**
 * Equality and hash use only index, so two entries with the same index but a different label,
 * package or state count as the same in sets and maps.
 */
public class AppEntry {
    private int index;
    /**
     * Stays -1 when the three-argument constructor is used.
     */
    private int state = -1;
    private String iconName;
    private String label;
    private String packageName;

    public AppEntry(int index, String label, String iconName, int state) {
        this.index = index;
        this.label = label;
        this.iconName = iconName;
        this.state = state;
    }

    public AppEntry(int index, String label, String iconName) {
        this.index = index;
        this.label = label;
        this.iconName = iconName;
    }

    public int getIndex() {
        return this.index;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getIconName() {
        return this.iconName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares index alone; label, iconName, state and packageName play no part.
        return this.index == ((AppEntry) obj).getIndex();
    }

    @Override
    public int hashCode() {
        return this.index;
    }
}
