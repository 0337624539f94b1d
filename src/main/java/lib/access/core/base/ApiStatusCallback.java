package lib.access.core.base;

/**
 * Listener that RestApiRequest.init keeps for its calls; the SDK passes none and no member of it
 * is called yet.
 */
public interface ApiStatusCallback {
}
