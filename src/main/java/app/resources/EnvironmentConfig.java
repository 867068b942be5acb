/*
 * Lists the selectable environments and makes origin the default.
 */
package app.resources;

public class EnvironmentConfig {

    public static final Environment2 defaultEnvironment = Environment2.origin;
    public enum  Environment2
    {
        origin,
        viebrockhaus;
    }
}
