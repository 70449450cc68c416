/*
 * One entry of legal/libraries.json.
 */
package app.core;

/**
 * Its title, license and id are the text that the catalog search matches.
 */
public final class LibraryEntry {
    public String id;
    public String title;
    public String license;
    public String asset;
    public String version;
    public String notice;
}
