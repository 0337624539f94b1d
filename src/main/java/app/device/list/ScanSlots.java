package app.device.list;

import app.card.packet2.Session;

public class ScanSlots {
    public Session primary;
    public Session secondary;
    // The session signed in last (the card holder's or the administrator's).
    public Session session;

    public void setSlot(Session session) {
        // ADVANCED fills primary and BASIC fills secondary, each then the last session; other levels change nothing.
        if(session.authLevel == Session.LEVEL_ADVANCED) {
            this.primary = session;
            this.session = session;
        } else if(session.authLevel == Session.LEVEL_BASIC) {
            this.secondary = session;
            this.session = session;
        }
    }

    public Session getSession() {
        return this.session;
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
