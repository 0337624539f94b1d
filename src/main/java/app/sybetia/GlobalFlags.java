/*
 * Holds one process-wide Boolean switch, enabled, which starts as true.
 */
package app.sybetia;

public class GlobalFlags {
    public static Boolean enabled = true;
}
