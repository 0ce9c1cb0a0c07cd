// Small working replacement for SectionedRecyclerViewAdapter: lists each added section as its
// header followed by its items, in the order the sections were added.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 1;

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    // Returns {section index, position within the section, where -1 is the header}.
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int size = 1 + sections.get(i).getContentItemsTotal();
            if (position < start + size) {
                return new int[]{i, position - start - 1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    public int getSectionItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types per section: index * 2, plus 0 for a header or 1 for an item. Section 2's
        // items get type 5, and onCreateViewHolder splits that back with / 2 and % 2. The library
        // also has footer and state view types.
        return locate(position)[0] * 2 + getSectionItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == VIEW_TYPE_HEADER;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.headerResourceId : section.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        StatelessSection section = sections.get(at[0]);
        if (at[1] < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, at[1]);
        }
    }
}
