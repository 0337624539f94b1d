/*
 * Renders entrance log responses as rows showing a date, a device name and an event message.
 * onBindViewHolder maps each numeric result code to a string resource, with several codes sharing
 * one message and any unlisted code falling to certification_fail. It then picks one of two text
 * colours depending on whether the code is in a fixed set of six. The adapter holds the list
 * passed to its constructor, so later changes to that list appear once the caller notifies the
 * adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevo.android.libsupremaac.rest.response.ResponseEntranceLog;
import com.brimerix.sybeTia.R;

import java.util.List;

public class EntranceLogAdapter
        extends RecyclerView.Adapter
{
    /**
     * Must be non-null, because getItemCount and binding use it with no check.
     */
    public List<ResponseEntranceLog> logs;
    /**
     * Used only to resolve the event message strings.
     */
    public Context context;

    @Override
    public int getItemCount()
    {
        return logs.size();
    }

    /**
     *
     * RecyclerView
     *
     */

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates EntranceLogViewHolder.
        EntranceLogViewHolder entranceLogViewHolder = (EntranceLogViewHolder) holder;

        ResponseEntranceLog responseEntranceLog = logs.get(position);
        entranceLogViewHolder.dateText.setText(responseEntranceLog.getDate());
        entranceLogViewHolder.locationText.setText(responseEntranceLog.getDeviceName());

        // Each case sets only the message. The colour is decided after the switch from the same
        // code.
        switch (responseEntranceLog.getCode())
        {
            case 10013:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_success_02));
                break;
            }

            case 10080:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_success_01));
                break;
            }

            case 12013:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_offline_success_02));
                break;
            }

            case 12080:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_offline_success_01));
                break;
            }

            case 20001:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_auth_success));
                break;
            }

            case 20002:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_offline_auth_success));
                break;
            }

            case 21001:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_auth_failure));
                break;
            }

            case 21002:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_offline_auth_failure));
                break;
            }

            // Three codes share this message, as in the groups below, so 11814, 13814 and 21006
            // all show code_auth_deny_device.
            case 11814:
            case 13814:
            case 21006:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_auth_deny_device));
                break;
            }

            case 11815:
            case 21004:
            case 13815:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_auth_deny_date));
                break;
            }

            case 11816:
            case 13816:
            case 21005:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_auth_deny_time));
                break;
            }

            case 11819:
            case 13819:
            case 21007:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_wrong_period));
                break;
            }

            // 11820/11821 and 13820/13821 map to separate resources, code_failure and
            // code_offline_failure.
            case 11820:
            case 11821:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_failure));
                break;
            }

            case 13820:
            case 13821:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.code_offline_failure));
                break;
            }

            // Any code not listed, for example 0, shows certification_fail and, being outside the
            // success set, gets the second colour.
            default:
            {
                entranceLogViewHolder.getEventText().setText(context.getString(R.string.certification_fail));
                break;
            }
        }

        // Success codes are shown in grey, everything else in red
        int eventCode = responseEntranceLog.getCode();
        // The six codes here are exactly those with single-code cases at the top of the switch.
        // For example, 12080 is in the set and 21001 is not.
        boolean isSuccessCode = eventCode == 10013 || eventCode == 10080 || eventCode == 12013
                || eventCode == 12080 || eventCode == 20001 || eventCode == 20002;
        // The colour is set on every bind, so a recycled row never keeps the previous log's
        // colour.
        entranceLogViewHolder.getEventText().setTextColor(Color.parseColor(isSuccessCode ? "#404143" : "#E62C4D"));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The inflater is taken from the parent's context rather than the stored one.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_entrance_log_adapter, parent, false);
        return new EntranceLogViewHolder(itemView);
    }

    /**
     *
     * Constructor
     *
     */

    public EntranceLogAdapter(Context context, List<ResponseEntranceLog> responseEntranceLogs)
    {
        this.context = context;
        this.logs = responseEntranceLogs;
    }

    /**
     *
     * EntranceLogViewHolder
     *
     */

    public class EntranceLogViewHolder extends RecyclerView.ViewHolder
    {
        public TextView dateText;
        public TextView locationText;
        public TextView eventText;

        /**
         * All three views are looked up once per holder and reused across rebinds.
         */
        public EntranceLogViewHolder(View itemView)
        {
            super(itemView);

            dateText = itemView.findViewById(R.id.tv_enter_date);
            locationText = itemView.findViewById(R.id.tv_enter_location);
            eventText = itemView.findViewById(R.id.tv_enter_event);
        }

        public TextView getEventText() {
            return eventText;
        }
    }
}
