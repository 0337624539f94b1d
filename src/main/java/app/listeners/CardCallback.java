/*
 * Declares CardCallback, an interface in this package with no members.
 */
package app.listeners;

public interface CardCallback {
}
