package app.listeners;

import android.view.View;

public class ClickDelegate implements View.OnClickListener {
	public final SceneCard host;

	@Override
	public void onClick(View v) {
		SceneCard.CardHolder listener = host.listener;
		// With no listener set, the click does nothing.
		if (listener != null) {
			listener.onPendingLoaded();
		}
	}

	public ClickDelegate(SceneCard sceneCard) {
		this.host = sceneCard;
	}
}
