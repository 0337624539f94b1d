/*
 * Fills rows from a Site list that starts null, in which case the adapter shows nothing.
 * onResultList replaces the list with the one given, and onItemResult appends to whatever list is
 * present, dropping any site that arrives while there is none. Binding writes the initials and
 * name, a randomly chosen avatar background and the row position. SiteClickListener later uses
 * that position to look up the tapped site.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.card.packet2.Site;
import app.util.LogUtil;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists sites received through SupremaAc.ResultCallback callbacks.
 */
public class SiteListAdapter
        extends RecyclerView.Adapter
        implements SupremaAc.ResultCallback
{
    public final LayoutInflater inflater;
    public SiteSelectionListener listener;
    public List<Site> sites;
    public String tag = SiteListAdapter.class.getSimpleName();

    @Override
    public int getItemCount()
    {
        // Zero rows until onResultList sets a list.
        return sites != null? sites.size() : 0;
    }

    @Override
    public void onItemResult(Object o, boolean b, boolean b2)
    {
        // Unchecked cast, so a non-Site object throws ClassCastException.
        Site site = (Site)o;
        if (sites != null)
        {
            // Appends to the very list object received in onResultList.
            sites.add(site);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResultList(ArrayList arrayList)
    {
        // Keeps the given list reference, and a null argument returns the adapter to zero rows.
        sites = arrayList;
        notifyDataSetChanged();
    }

    /**
     *
     * RecyclerView
     *
     */

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        SiteViewHolder siteViewHolder = (SiteViewHolder) holder;

        if (sites != null) {
            // bind stores position, which SiteClickListener reads to fetch the site.
            siteViewHolder.bind(sites.get(position), position);

            // A new listener is attached on every bind, and none is set while sites is null.
            siteViewHolder.itemLayout.setOnClickListener(new SiteClickListener(siteViewHolder));
        } else {
            siteViewHolder.bind(null, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.item_scene_site_list_adapter, parent, false);
        SiteViewHolder siteViewHolder = new SiteViewHolder(itemView);

        return siteViewHolder;
    }

    /**
     *
     * Constructor
     *
     */

    public SiteListAdapter(Context context, SiteSelectionListener listener)
    {
        inflater = LayoutInflater.from(context);
        // The listener may be null, and SiteClickListener checks for that before calling it.
        this.listener = listener;
    }

    /**
     *
     * SiteSelectionListener
     *
     */

    public interface SiteSelectionListener
    {
        void onSiteSelected(Site site);
    }

    /**
     *
     * SiteViewHolder
     *
     */

    public class SiteViewHolder extends RecyclerView.ViewHolder
    {
        final SiteListAdapter getOuter()
        {
            return SiteListAdapter.this;
        }

        public int position;
        public TextView siteTwoWordsText;
        public TextView siteNameText;
        public ImageView avatarImage;
        public FrameLayout itemLayout;

        public SiteViewHolder(@NonNull View itemView)
        {
            super(itemView);

            siteTwoWordsText = itemView.findViewById(R.id.txv_site_two_words);
            siteNameText = itemView.findViewById(R.id.txv_site_name);
            ImageView nextButton = itemView.findViewById(R.id.iv_site_next_button);
            avatarImage = itemView.findViewById(R.id.iv_avater_rect);
            itemLayout = itemView.findViewById(R.id.fl_site_list_site_item);
        }

        public void bind(Site site, int position)
        {
            // A null site shows placeholder initials and name.
            if (site == null) {
                siteTwoWordsText.setText("PY");
                siteNameText.setText("Put Your Name");
            } else {
                siteTwoWordsText.setText(site.getInitials());
                siteNameText.setText(site.name);
            }

            // A new random colour is drawn on every bind, so a row's avatar colour can change each
            // time it is rebound, for example while scrolling.
            SecureRandom random = new SecureRandom();
            int colorCode = random.nextInt(6); // 0 <= n < 6
            String logTag = tag;
            LogUtil.concat(" color : ", colorCode);

            // nextInt(6) only yields 0 to 5, each with its own drawable, and default shares case
            // 0's drawable.
            switch (colorCode)
            {
                case 0:
                default:
                {
                    avatarImage.setBackgroundResource(R.drawable.letter_avatar_rectangle);
                    break;
                }
                case 1:
                {
                    avatarImage.setBackgroundResource(R.drawable.letter_avatar_rectangle_1);
                    break;
                }
                case 2:
                {
                    avatarImage.setBackgroundResource(R.drawable.letter_avatar_rectangle_2);
                    break;
                }
                case 3:
                {
                    avatarImage.setBackgroundResource(R.drawable.letter_avatar_rectangle_3);
                    break;
                }
                case 4:
                {
                    avatarImage.setBackgroundResource(R.drawable.letter_avatar_rectangle_4);
                    break;
                }
                case 5:
                {
                    avatarImage.setBackgroundResource(R.drawable.letter_avatar_rectangle_5);
                    break;
                }
            }

            // Saved after the views are set, and read later by SiteClickListener.
            this.position = position;
        }
    }
}
