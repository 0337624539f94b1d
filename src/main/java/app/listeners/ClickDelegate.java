package app.listeners;

import android.view.View;

public class ClickDelegate implements View.OnClickListener {
	public final SceneCard host;

	@Override
	public void onClick(View v) {
		SceneCard.ActionListener listener = host.listener;
		// With no listener set, the click does nothing. A set listener must be a
		// PendingLoadListener, or the cast throws.
		if (listener != null) {
			((PendingLoadListener) listener).loadPending();
		}
	}

	public ClickDelegate(SceneCard sceneCard) {
		this.host = sceneCard;
	}
}
