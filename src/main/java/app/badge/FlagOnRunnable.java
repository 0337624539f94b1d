/*
 * Sets the holder's scrolling flag when run; ResetBadgesRunnable clears the same flag.
 */
package app.badge;

public class FlagOnRunnable implements Runnable {
	public final BadgeIconsHolder holder;

	public FlagOnRunnable(BadgeIconsHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.scrolling = true;
	}
}
