/*
 * Holds the integer identifier of the launcher icon mipmap resource.
 */
package app.resources;

public final class MipmapIds {
    public static final int ic_launcher = 2131755008;
}
