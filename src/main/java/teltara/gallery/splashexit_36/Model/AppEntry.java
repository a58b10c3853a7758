/*
 * Holds one catalog entry's three fields, fixed at construction with getters only.
 */
package teltara.gallery.splashexit_36.Model;

/**
 * One app of the catalog: icon address, name and the link opened on a tap.
 */
public class AppEntry {

    private String icon;
    private String name;
    private String link;

    public AppEntry(String icon, String name, String link) {
        this.icon = icon;
        this.name = name;
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
