/*
 * Shows notices as expandable rows whose body is a WebView that loads the notice's file URL.
 * Whether a row is open is kept on each ResponseNotice through isVisibleWebView, so binding,
 * including binding of a recycled holder, restores the open or closed state from data. Taps go to
 * a NoticeToggleClickListener attached on every bind. It flips that flag, asks the listener to
 * fill the WebView, and collapses the row recorded in expandedPosition and expandedHolder.
 * flashHighlight briefly changes the row background as tap feedback.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevo.android.libsupremaac.rest.response.ResponseNotice;
import com.brimerix.sybeTia.R;

import java.util.List;

public class NoticeListAdapter
        extends RecyclerView.Adapter
{
    public Context context;
    public List<ResponseNotice> notices;
    public NoticeListener listener;
    /**
     * Handler() binds to the Looper of the thread that creates the adapter, and that is where
     * flashHighlight's delayed background reset runs.
     */
    public Handler handler = new Handler();

    public NoticeListAdapter(Context context, List<ResponseNotice> notices, NoticeListener listener)
    {
        this.context = context;
        this.notices = notices;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return notices.size();
    }

    /**
     *
     * Expand (Web View)
     *
     */

    public int expandedPosition = -1;
    /**
     * Together with expandedPosition, where -1 means none, this tracks the one open row. Both are
     * written only by NoticeToggleClickListener.
     */
    public NoticeViewHolder expandedHolder = null;

    /**
     *
     * RecyclerView
     *
     */

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
        final int adapterPosition = position;

        // Positions outside the list leave the holder as it was instead of throwing.
        if (notices == null || notices.size() == 0)
        {
            return;
        }

        if (notices.size() <= position)
        {
            return;
        }

        noticeViewHolder.dateText.setText(notices.get(position).getDate());
        noticeViewHolder.titleText.setText(notices.get(position).getTitle());

        if (notices.get(adapterPosition).isVisibleWebView())
        {
            // An open notice reloads its file URL on each bind.
            noticeViewHolder.webView.loadUrl(notices.get(adapterPosition).getResponseNoticeDetail().getFileUrl());
            noticeViewHolder.webView.setVisibility(View.VISIBLE);
            noticeViewHolder.toggleIcon.setImageResource(R.drawable.ic_close_cross);
        }
        else
        {
            // Loading an empty URL clears whatever a recycled holder last showed before it is
            // hidden.
            noticeViewHolder.webView.loadUrl("");
            noticeViewHolder.webView.setVisibility(View.GONE);
            noticeViewHolder.toggleIcon.setImageResource(R.drawable.ic_open_cross);
        }

        if(notices.get(adapterPosition).getFlagNew())
        {
            noticeViewHolder.getNewFlag().setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the flag's space, so the row layout does not shift.
            noticeViewHolder.getNewFlag().setVisibility(View.INVISIBLE);
        }

        // A fresh listener per bind captures this holder. The listener reads the current adapter
        // position at click time.
        noticeViewHolder.itemLayout.setOnClickListener(new NoticeToggleClickListener(this, noticeViewHolder));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_notices_adapter, parent, false);
        return new NoticeViewHolder(itemView);
    }

    public interface NoticeListener
    {
        void showNotice(ResponseNotice notice, WebView webView);
    }

    /**
     *
     * NoticeViewHolder
     *
     */

    public class NoticeViewHolder extends RecyclerView.ViewHolder
    {
        public TextView dateText;
        public TextView titleText;
        public WebView webView;
        public ImageView toggleIcon;
        public ImageView newFlag;
        public FrameLayout background;
        public LinearLayout itemLayout;

        public NoticeViewHolder(View itemView)
        {
            super(itemView);

            background = itemView.findViewById(R.id.fl_list_background);
            itemLayout = itemView.findViewById(R.id.ll_item_notice);
            dateText = itemView.findViewById(R.id.tv_notice_date);
            titleText = itemView.findViewById(R.id.tv_notice_title);
            webView = itemView.findViewById(R.id.wv_notice);
            toggleIcon = itemView.findViewById(R.id.iv_open_cross);
            newFlag = itemView.findViewById(R.id.iv_new_flag);

            // Settings are applied once per holder: overview mode, no wide viewport, JavaScript
            // enabled and text fixed at 100% zoom.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setTextZoom(100);

            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    // With a context, link taps inside a notice open externally through an
                    // ACTION_VIEW intent, and returning true stops the WebView from loading them
                    // itself.
                    if (context != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        context.startActivity(intent);
                        return true;
                    }
                    else
                    {
                        // Without a context, the WebView loads the link itself.
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
                {
                    // Delegates certificate errors to the default WebViewClient handling.
                    super.onReceivedSslError(view, handler, error);
                }
            });
        }

        public ImageView getNewFlag() {
            return newFlag;
        }
    }

    public final void flashHighlight(final NoticeViewHolder holder) {

        // Example: a tap shows the gray background, and 200 ms later the handler restores white on
        // the same holder, even if that holder has since been rebound.
        holder.background.setBackground(context.getDrawable(R.drawable.list_background_gray));
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                holder.background.setBackground(context.getDrawable(R.drawable.list_background_white));
            }
        }, 200);
    }
}
