/*
 * Backs a ListView of badge users with one prebuilt UserCell view per user. The adapter keeps
 * three pairs of index-aligned lists. The "all" pair is filled by addEntries, the "search" pair by
 * filterEntries, and the "visible" pair is what the list shows. filterEntries and restoreAll
 * replace the visible pair with a shallow copy of the search or all pair. Every position-based
 * method indexes the visible lists, so a position is valid only against the current view. Each
 * method that takes a position catches out-of-range access and returns a default instead of
 * throwing.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrevo.android.libsupremaac.SupremaAc;

import app.badge.BadgeUser;
import app.badge.UserCell;
import app.card.packet.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EntryAdapter extends BaseAdapter {

    public ArrayList<BadgeUser> visibleEntries = new ArrayList<>(); //only entries current being seen
    public ArrayList<UserCell> visibleViews = new ArrayList<>(); //only entries current being seen
    public ArrayList<String> entryIds = new ArrayList<>(); //ids of the entries added by addEntries
    public ArrayList<BadgeUser> allEntries = new ArrayList<>();
    public ArrayList<UserCell> allViews = new ArrayList<>();
    /**
     * Despite the name, this tracks ids already in the search lists, not those in allEntries.
     */
    public ArrayList<String> allIds = new ArrayList<>(); //ids of the entries added by filterEntries
    public ArrayList<BadgeUser> searchEntries = new ArrayList<>();
    public ArrayList<UserCell> searchViews = new ArrayList<>();

    public LayoutInflater inflater;
    public ViewGroup group;
    public HashMap userInfo;

    public EntryAdapter(@NonNull LayoutInflater inf, @Nullable ViewGroup group) {
        inflater = inf;
        this.group = group;
        // Captured once here; later changes to the current user are not seen by the skip checks.
        this.userInfo = SupremaAc.getInstance().getCurrentUserMap();
    }

    public void addEntries(ArrayList<LinkedHashMap> entries) {

        String userId = userInfo != null ? StringUtils.asString(userInfo.get("userId")) : "";

        for (LinkedHashMap entry : entries) {
            BadgeUser info = new BadgeUser(entry);
            //skip the current user, empty ids and entries already added
            if (userId.equals(info.userId) || info.userId.isEmpty() || entryIds.contains(info.userId)) {
                continue;
            }

            allEntries.add(info);
            visibleEntries.add(info);
            entryIds.add(info.userId);
            UserCell cell = new UserCell(info, inflater, group);
            allViews.add(cell);
            // The entry and view lists grow together, so index i in each refers to the same user.
            visibleViews.add(cell);
        }
        notifyDataSetChanged();
    }

    public void filterEntries(ArrayList<LinkedHashMap> entries) {

        String userId = userInfo != null ? StringUtils.asString(userInfo.get("userId")) : "";

        for (LinkedHashMap map : entries) {
            BadgeUser user = new BadgeUser(map);
            //skip the current user, empty ids and entries already added
            if (userId.equals(user.userId) || user.userId.isEmpty() || allIds.contains(user.userId)) {
                continue;
            }
            // searchEntries is not cleared here, so each call adds to the results of earlier
            // calls.
            searchEntries.add(user);
            allIds.add(user.userId);
            UserCell cell = new UserCell(user, inflater, group);
            searchViews.add(cell);
        }

        // The copies are shallow, so the UserCell objects are shared. Tags added while filtered
        // remain after restoreAll.
        visibleEntries = (ArrayList<BadgeUser>)searchEntries.clone();
        visibleViews = (ArrayList<UserCell>)searchViews.clone();
        notifyDataSetChanged();
    }

    public void addTag(int position, String icon) {
        try {
            UserCell cell = visibleViews.get(position);
            // Changes the shared cell, so the tag shows in both the filtered and the full list.
            cell.icons.add(icon);
            cell.updateIcons();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeTag(int position, String icon) {
        try {
            UserCell cell = visibleViews.get(position);
            cell.icons.remove(icon);
            cell.updateIcons();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getViewHeight(int position) {
        try {
            return visibleViews.get(position).view.getHeight();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Out-of-range positions, or a cell whose view is null, give height 0.
        return 0;
    }

    public void clearHighlight(int position) {

        try {
            View view = visibleViews.get(position).view;
            // White clears the highlight that highlightView sets with light grey.
            if(view != null) view.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void highlightView(int position) {
        try {
            View view = visibleViews.get(position).view;
            if (view != null) view.setBackgroundColor(Color.parseColor("#efefef"));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getEntryId(int position) {
        try {
            return visibleEntries.get(position).userId;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public ArrayList<String> getTags(int position) {
        try {
            return visibleViews.get(position).icons;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The fallback list is new and not tied to any cell, so adding to it changes nothing.
        return new ArrayList<String>();
    }

    public float getViewY(int position) {
        try {
            return visibleViews.get(position).view.getY();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public void restoreAll() {
        try {
            visibleEntries = (ArrayList<BadgeUser>)allEntries.clone();
            visibleViews = (ArrayList<UserCell>)allViews.clone();
            notifyDataSetChanged();
        }
        catch(Exception ex) {ex.printStackTrace();}
    }

    @Override
    public int getCount() { return visibleEntries.size(); }

    @Override
    public Object getItem(int position) {
        return visibleEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes whenever the visible lists are swapped.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored; each row always returns its own prebuilt view.
        View v = visibleViews.get(position).view;

        return v;
    }
}
