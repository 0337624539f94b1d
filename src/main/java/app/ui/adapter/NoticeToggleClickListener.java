/*
 * Handles a tap on a notice row. It flashes the row, flips that notice's open flag and views, and
 * when opening asks the adapter's listener, cast to NoticeDetailLoader, to load the notice into
 * the row's WebView. It then collapses any other open row and records this one as the adapter's
 * expanded row. Each of the three stages has its own try. An exception in either of the first two
 * is logged and returns, which skips the bookkeeping at the end.
 */
package app.ui.adapter;

import android.view.View;
import android.webkit.WebView;

import app.listeners.NoticeDetailLoader;
import app.util.LogUtil;

import com.belrevo.android.libsupremaac.rest.response.ResponseNotice;
import com.brimerix.sybeTia.R;

public class NoticeToggleClickListener implements View.OnClickListener
{
    public final NoticeListAdapter adapter;
    public final NoticeListAdapter.NoticeViewHolder holder;

    public NoticeToggleClickListener(NoticeListAdapter adapter, NoticeListAdapter.NoticeViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        // Assigned at the top of the first try. Because that try's catch returns, the compiler
        // knows it is set below.
        int adapterPosition;
        boolean opened = false;
        NoticeListAdapter.NoticeListener listener = null;
        ResponseNotice notice = null;
        WebView webView = null;
        try
        {
            adapter.flashHighlight(holder);
            // Read at click time rather than bind time, so the index reflects inserts or moves
            // since the row was bound.
            adapterPosition = holder.getAdapterPosition();
            if (adapter.notices == null || adapter.notices.size() == 0)
            {
                return;
            }

            if (adapter.notices.size() <= adapterPosition)
            {
                return;
            }

            if (adapter.notices.get(adapterPosition).isVisibleWebView())
            {
                adapter.notices.get(adapterPosition).setVisibleWebView(false);
                holder.webView.setVisibility(View.GONE);
                holder.toggleIcon.setImageResource(R.drawable.ic_open_cross);
                holder.webView.loadUrl("");
            }
            else
            {
                // The WebView is cleared before it is shown, so old content is not visible while
                // the new notice loads.
                holder.webView.loadUrl("");
                adapter.notices.get(adapterPosition).setVisibleWebView(true);
                holder.webView.setVisibility(View.VISIBLE);
                holder.toggleIcon.setImageResource(R.drawable.ic_close_cross);

                // These locals carry data out of the try, so the listener call below runs inside
                // its own try.
                listener = adapter.listener;
                notice = adapter.notices.get(adapterPosition);
                webView = holder.webView;
                opened = true;
            }
        }
        catch (Exception e)
        {
            LogUtil.error(e, LogUtil.message(""), "NoticeListAdapter");
            return;
        }

        if (opened)
        {
            // Unchecked cast: the adapter's listener must also implement NoticeDetailLoader.
            NoticeDetailLoader loader = (NoticeDetailLoader)listener;
            try
            {
                loader.showNotice(notice, webView);
            }
            catch (Exception e)
            {
                LogUtil.error(e, LogUtil.message(""), "NoticeListAdapter");
                return;
            }
        }

        try
        {
            // Collapse the previously expanded notice
            if (adapter.expandedPosition != -1 && adapter.expandedPosition != adapterPosition)
            {
                String log = "lastPosition : " + adapter.expandedPosition;

                adapter.notices.get(adapter.expandedPosition).setVisibleWebView(false);
                // The old holder may have been recycled for another row. Its views are touched
                // only if it still shows the old position; otherwise the cleared flag makes the
                // next bind draw that row closed.
                if (adapter.expandedHolder.getAdapterPosition() == adapter.expandedPosition)
                {
                    adapter.expandedHolder.webView.setVisibility(View.GONE);
                    adapter.expandedHolder.toggleIcon.setImageResource(R.drawable.ic_open_cross);
                    adapter.expandedHolder.webView.loadUrl("");
                }
            }

            // Example: with row 2 open, tapping row 5 opens 5, closes 2 and records 5. Tapping 5
            // again closes it and leaves 5 recorded, so no other row is collapsed.
            adapter.expandedPosition = adapterPosition;
            adapter.expandedHolder = holder;
        }
        catch (Exception e)
        {
            LogUtil.error(e, LogUtil.message(""), "NoticeListAdapter");
        }
    }
}
