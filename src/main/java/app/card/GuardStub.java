/*
 * Both callback methods are empty, so they do nothing unless overridden.
 */
package app.card;

public class GuardStub {
	public void onCode(int code) { }
	public void onEnabled(boolean enabled) { }
}
