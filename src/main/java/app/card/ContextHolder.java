/*
 * Abstract base giving subclasses a public, mutable Android Context field, null until assigned.
 */
package app.card;

import android.content.Context;

public abstract class ContextHolder {

    public Context context;
}
