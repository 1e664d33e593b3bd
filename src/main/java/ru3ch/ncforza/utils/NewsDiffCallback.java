/*
 * Lets DiffUtil compare two News lists. Rows count as the same item when their ids match, and as
 * unchanged when News.equals holds between them.
 */
package ru3ch.ncforza.utils;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;

import ru3ch.ncforza.data.News;

public class NewsDiffCallback extends DiffUtil.Callback {

    ArrayList<News> oldItems;
    ArrayList<News> newItems;

    public NewsDiffCallback(ArrayList<News> oldItems, ArrayList<News> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil only calls areContentsTheSame for pairs that pass this id check. Pairs that
        // fail it are treated as removals and insertions.
        return oldItems.get(oldItemPosition).getId() == newItems.get(newItemPosition).getId();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }
}
