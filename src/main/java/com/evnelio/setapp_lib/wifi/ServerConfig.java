/*
 * Static HTTP settings for talking to a device server: scheme prefix, port suffix, a wildcard
 * address, a host already joined with its port, and a 5000 ms timeout. It also holds names and
 * paths under the app's files directory.
 */
package com.evnelio.setapp_lib.wifi;

import java.io.File;

import app.core.AppSession;

public class ServerConfig {

    public static final Integer timeoutMs = 5000;

    public static String httpPrefix = "http://";
    public static String portSuffix = ":8080/";
    public static String anyAddress = "0.0.0.0";
    public static String serverUrl = "10.4.20.33" + portSuffix;

    private static String mappingFileName = "mapping.txt";
    private static String mappingTempFileName = mappingFileName + ".tmp";

    /**
     * Resolved when the class loads, so AppSession must already hold a context before ServerConfig
     * is first touched.
     */
    private static String baseDir = AppSession.getInstance().getContext().getFilesDir().toString() + File.separator;

    static {
        String pathToSignatures = baseDir + mappingFileName;
        String tmpSignatures = baseDir + mappingTempFileName;
        String failedZipFilesDestination = baseDir + "zipFiles" + File.separator;
        String setAppLogsDestination = baseDir + "setapp" + File.separator;
        String mainServerLogsDestination = "setapp-logs" + File.separator + "android" + File.separator;
    }


}
