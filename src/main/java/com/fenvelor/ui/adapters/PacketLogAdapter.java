/*
 * Shows application log entries in a list that can be narrowed by direction, level or transport.
 * Every entry is kept in allEntries. filteredEntries is the subset matching activeFilter, and it
 * is what the RecyclerView displays, so every position refers to the filtered list. setEntries and
 * setFilter rebuild the subset from scratch with a full refresh. addEntry appends to both lists
 * but inserts a single row only when the new entry passes the current filter. Binding turns each
 * entry into a time, level, transport, a coloured TX or RX badge, the message and an optional hex
 * line.
 */
package com.fenvelor.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PacketLogAdapter extends RecyclerView.Adapter<PacketLogAdapter.LogViewHolder> {

    private final List<AppLogger.LogEntry> allEntries = new ArrayList<>();
    /**
     * Keeps the same relative order as allEntries, since it is built by a forward scan and later
     * entries are only appended.
     */
    private final List<AppLogger.LogEntry> filteredEntries = new ArrayList<>();
    private String activeFilter = "ALL"; // ALL, TX, RX, ERRORS, SYSTEM

    /**
     * A null list leaves the adapter empty. Otherwise the given entries are added to the adapter's
     * own list, so later changes to that list object are not seen here.
     */
    public synchronized void setEntries(List<AppLogger.LogEntry> entries) {
        allEntries.clear();
        if (entries != null) allEntries.addAll(entries);
        applyFilter();
    }

    /**
     * Entries that fail the filter are still kept, so switching filters later shows them. For
     * example, with ERRORS active, an entry at a level other than ERROR or WARN grows allEntries
     * but adds no row.
     */
    public synchronized void addEntry(AppLogger.LogEntry entry) {
        if (entry == null) return;
        allEntries.add(entry);
        if (matchesFilter(entry)) {
            filteredEntries.add(entry);
            notifyItemInserted(filteredEntries.size() - 1);
        }
    }

    public synchronized void clear() {
        allEntries.clear();
        filteredEntries.clear();
        notifyDataSetChanged();
    }

    public synchronized void setFilter(String filter) {
        // A null filter resets to ALL. Any unrecognised string also shows every entry, through the
        // default case in matchesFilter.
        this.activeFilter = (filter == null) ? "ALL" : filter;
        applyFilter();
    }

    /**
     * Callers hold the adapter lock, because only the synchronized methods call this.
     */
    private void applyFilter() {
        filteredEntries.clear();
        for (AppLogger.LogEntry entry : allEntries) {
            if (matchesFilter(entry)) {
                filteredEntries.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Categories can overlap. A WARN entry sent as TX appears under both TX and ERRORS. SYSTEM
     * takes entries with no direction as well as any entry whose transport is SYSTEM, whatever its
     * direction.
     */
    private boolean matchesFilter(AppLogger.LogEntry entry) {
        switch (activeFilter) {
            case "TX":
                return entry.getDirection() == AppLogger.Direction.TX;
            case "RX":
                return entry.getDirection() == AppLogger.Direction.RX;
            case "ERRORS":
                return entry.getLevel() == AppLogger.Level.ERROR || entry.getLevel() == AppLogger.Level.WARN;
            case "SYSTEM":
                return entry.getDirection() == AppLogger.Direction.NONE || entry.getTransport() == AppLogger.TransportType.SYSTEM;
            case "ALL":
            default:
                return true;
        }
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_packet_log, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        AppLogger.LogEntry entry = filteredEntries.get(position);

        holder.tvTime.setText(entry.getFormattedTime());
        holder.tvLevel.setText(entry.getLevel().name());
        holder.tvTransport.setText(entry.getTransport().name());

        // Direction Badge styling
        if (entry.getDirection() == AppLogger.Direction.TX) {
            // Each branch sets text, colour, background and visibility, because a recycled row may
            // still carry the badge of an earlier entry.
            holder.tvDirection.setText("TX");
            holder.tvDirection.setTextColor(Color.parseColor("#00E676"));
            holder.tvDirection.setBackgroundResource(R.drawable.bg_badge_stable);
            holder.tvDirection.setVisibility(View.VISIBLE);
        } else if (entry.getDirection() == AppLogger.Direction.RX) {
            holder.tvDirection.setText("RX");
            holder.tvDirection.setTextColor(Color.parseColor("#00E5FF"));
            holder.tvDirection.setBackgroundResource(R.drawable.bg_badge_neutral);
            holder.tvDirection.setVisibility(View.VISIBLE);
        } else {
            holder.tvDirection.setVisibility(View.GONE);
        }

        holder.tvMessage.setText(entry.getMessage());

        String hexDump = entry.getHexDump();
        // The hex line is hidden for a null or empty dump, so rows without payload bytes take no
        // extra space.
        if (hexDump != null && !hexDump.isEmpty()) {
            holder.tvHex.setText("HEX: " + hexDump);
            holder.tvHex.setVisibility(View.VISIBLE);
        } else {
            holder.tvHex.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filteredEntries.size();
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDirection;
        final TextView tvTransport;
        final TextView tvTime;
        final TextView tvLevel;
        final TextView tvMessage;
        final TextView tvHex;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDirection = itemView.findViewById(R.id.tvLogDirection);
            tvTransport = itemView.findViewById(R.id.tvLogTransport);
            tvTime = itemView.findViewById(R.id.tvLogTime);
            tvLevel = itemView.findViewById(R.id.tvLogLevel);
            tvMessage = itemView.findViewById(R.id.tvLogMessage);
            tvHex = itemView.findViewById(R.id.tvLogHex);
        }
    }
}
