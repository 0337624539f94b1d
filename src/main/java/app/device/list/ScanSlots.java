package app.device.list;

import app.card.packet2.Session;

public class ScanSlots {
    public Session primary;
    public Session secondary;

    public void setSlot(Session session) {
        // ADVANCED fills primary and BASIC fills secondary; other levels change nothing.
        if(session.authLevel == Session.LEVEL_ADVANCED) {
            this.primary = session;
        } else if(session.authLevel == Session.LEVEL_BASIC) {
            this.secondary = session;
        }
    }

    public boolean isSecondaryEmpty() {
        // A session without authToken also counts as empty.
        return this.secondary == null || this.secondary.authToken == null;
    }

    public Session getSecondary() {
        // Creates an empty Session on first access, so this never returns null.
        if(this.secondary == null) {
            this.secondary = new Session();
        }

        return this.secondary;
    }

    public Session getPrimary() {
        if(this.primary == null) {
            this.primary = new Session();
        }

        return this.primary;
    }
}
