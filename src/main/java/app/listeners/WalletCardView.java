/*
 * A SceneCard that loads a card's record and dates and then has its SVG face drawn. loadCard sets
 * cardId, takes cardType and cardData from the first record SupremaAc returns, picks the start and
 * end dates, and posts a CardSvgRenderTask to the UI thread; that task fills drawable and calls
 * refreshImage, which hands the picture to Glide for the custom_image view. The dates come from
 * the data map's "cards" entry whose cardId matches the one in data, and from the record's
 * cardData when no entry matches.
 */
package app.listeners;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.card.packet.StringUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.bumptech.glide.Glide;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WalletCardView extends SceneCard {
    /**
     * Set by CardSvgRenderTask from the rendered SVG; refreshImage draws nothing while it is null.
     */
    public PictureDrawable drawable;
    /**
     * CardSvgRenderTask reads this name when SVG parsing fails.
     */
    public String simpleName = WalletCardView.class.getSimpleName();

    public void refreshImage() {
        ImageView imageView;
        try {
            View view = this.view;
            // Returns quietly when the card has no inflated view yet or the view has no
            // custom_image.
            if (view == null || (imageView = (ImageView) view.findViewById(R.id.custom_image)) == null) {
                return;
            }
            PictureDrawable pictureDrawable = this.drawable;
            if (pictureDrawable != null) {
                // Glide loads the picture at 250 by 394 pixels and scales it to fit inside the
                // ImageView, keeping its aspect ratio.
                Glide.with(this.context).load(pictureDrawable).override(250, 394).fitCenter().into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WalletCardView(Context context, ViewGroup viewGroup, HashMap hashMap, int i) {
        super(context, viewGroup, hashMap, i);
    }

    public void loadCard(String id) {
        double start = 0.0d;
        this.cardId = id;
        // When no records come back, cardType and the dates keep their earlier values, but the
        // render task is still posted.
        HashMap<String, Object>[] records = SupremaAc.getInstance().refreshCardRecords(this.cardId);
        // The id argument only drives the record lookup; matching against "cards" below uses the
        // cardId already in data.
        String currentCardId = StringUtils.toStr(this.data.get("cardId"));
        boolean found = false;
        if (records != null) {
            Object cardData = records[0].get("cardData");
            this.cardType = StringUtils.toStr(records[0].get("cardType"));
            try {
                ArrayList cards;
                // Looks for a "cards" entry with the same cardId and stops at the first match;
                // entries are read as Gson LinkedTreeMap objects, and a failure while reading is
                // printed and leaves found false.
                if (!(this.data == null || (cards = (ArrayList) this.data.get("cards")) == null || cards.isEmpty())) {
                    Iterator iterator = cards.iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            Object field = ((LinkedTreeMap) iterator.next()).get("cardId");
                            if (currentCardId.equals(StringUtils.toStr(field))) {
                                found = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            double end = 0.0d;
            // With a match, both dates come from the "cards" list. These loops do not stop at a
            // match, so when several entries share the cardId the last one wins; if reading fails,
            // a date keeps what was read so far, starting from 0.
            if (found) {
                try {
                    ArrayList cards;
                    if (this.data == null || (cards = (ArrayList) this.data.get("cards")) == null || cards.isEmpty()) {
                        start = 0.0d;
                    } else {
                        Iterator iterator = cards.iterator();
                        start = 0.0d;
                        while (iterator.hasNext()) {
                            LinkedTreeMap entry = (LinkedTreeMap) iterator.next();
                            Object field = entry.get("cardId");
                            if (currentCardId.equals(StringUtils.toStr(field))) {
                                start = StringUtils.getDouble(entry, "startDate");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.startDate = start;
                try {
                    ArrayList cards;
                    if (!(this.data == null || (cards = (ArrayList) this.data.get("cards")) == null || cards.isEmpty())) {
                        Iterator iterator = cards.iterator();
                        while (iterator.hasNext()) {
                            LinkedTreeMap entry = (LinkedTreeMap) iterator.next();
                            Object field = entry.get("cardId");
                            if (currentCardId.equals(StringUtils.toStr(field))) {
                                end = StringUtils.getDouble(entry, "endDate");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.endDate = end;
            } else {
                // Without a match the dates come from the first record's cardData.
                this.startDate = StringUtils.getDouble(cardData, "startDate");
                this.endDate = StringUtils.getDouble(cardData, "endDate");
            }
        }
        ((MainActivity) this.context).runOnUiThread(new CardSvgRenderTask(this));
    }
}
