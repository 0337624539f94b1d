package app.card;

public class EnvConfig {

    public static final boolean isDev = getBuildType().startsWith("dev");
    public static final boolean isNotRelease = !getBuildType().equals("release");

    public static final String baseUrl = server("https://" + getApiHost() + ".backend.example");
    // the time ping and the manual card download go to the same backend
    public static final String SERVER_URL = baseUrl;
    public static final String serverUrl = baseUrl;

    /**
     * With the system property sybetia.server set (for example "http://127.0.0.1:8089"), its
     * scheme, host and port replace those of url and the path and query stay; without it, url is
     * returned as it is.
     */
    public static String server(String url) {
        String origin = System.getProperty("sybetia.server");
        if (origin == null || origin.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return origin.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    public static String getApiHost() {
        String bt = getBuildType();

        // beta 的 API 一样
        if (bt.startsWith("beta")) {
            bt = "beta";
        }

        // Release gets no prefix: "release" gives "api.mc", and any "beta..." type gives
        // "beta-api.mc".
        return (bt.startsWith("release") ? "" : bt + "-") + "api.mc";
    }

    public static String getBuildType() {
        String buildType = "release";

        if ("release".startsWith("beta")) {
            buildType = "beta";
        }

        // A "debug" type is reported as "dev", so isDev also holds for debug.
        return buildType.equals("debug") ? "dev" : buildType;
    }

    public static boolean isRelease() {
        return "release".equals("release");
    }
}
