package app.sdk.payment;

/**
 * Where the wallet gateway is reached.
 */
public final class ApiConfig {

    /**
     * Ends in "/"; the endpoints' paths are appended to it. The default is the gateway stand-in's
     * default address on this machine.
     */
    private static String baseUrl = "http://127.0.0.1:8080/";

    private ApiConfig() {
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The value is used as given, so it must end in "/" like the default, or the paths joined to
     * it break.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
