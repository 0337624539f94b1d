package app.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.scene.Notices;

/**
 * Paging trigger for the notices list. It acts only when a scroll settles at the bottom edge.
 */
public class NoticesScrollListener extends RecyclerView.OnScrollListener {

	@Override
	public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
	}

	@Override
	public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// Reached the bottom: load the next page while more notices remain
		if (!recyclerView.canScrollVertically(1)) {
			final Notices notices = this.notices;
			if (notices.loadingPopup != null) {
				// Items already requested: for example, start 3 with maxCount 10 gives 30. No
				// load starts once that reaches totalCount.
				int listCount = notices.start * notices.maxCount;
				// While the loader is showing, further bottom events start no request.
				if (notices.loadingPopup.hidden && listCount < notices.totalCount) {
					notices.loadNextNotices();
				}
			}
		}
	}

	public NoticesScrollListener(final Notices notices) {
		this.notices = notices;
	}

	public final Notices notices;
}
