package app.card;

public class EnvConfig {

    public static final boolean isDev = getBuildType().startsWith("dev");
    public static final boolean isNotRelease = !getBuildType().equals("release");

    public static final String baseUrl = "https://" + getApiHost() + ".backend.example";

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
