/*
 * Forwards a tap on a site row to the adapter's SiteSelectionListener with the Site at the
 * holder's stored position.
 */
package app.ui.adapter;

import android.view.View;

import app.card.packet2.Site;

public class SiteClickListener implements View.OnClickListener
{
    public final SiteListAdapter.SiteViewHolder holder;

    public SiteClickListener(SiteListAdapter.SiteViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        SiteListAdapter adapter = holder.getOuter();
        // With no listener set, the tap is ignored.
        if (null != adapter.listener)
        {
            // holder.position is the position from the last bind.
            Site site = adapter.sites.get(holder.position);
            adapter.listener.onSiteSelected(site);
        }
    }
}
