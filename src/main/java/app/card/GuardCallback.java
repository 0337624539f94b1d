/*
 * Callback that receives a single int result.
 */
package app.card;

public interface GuardCallback {
	void onResult(int result);
}
