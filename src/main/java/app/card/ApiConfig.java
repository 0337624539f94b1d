package app.card;

/**
 * Server address of the card-holder token requests (TokenRequester); the same backend as
 * EnvConfig.serverUrl.
 */
public class ApiConfig {
    public static final String serverUrl = EnvConfig.serverUrl;
}
