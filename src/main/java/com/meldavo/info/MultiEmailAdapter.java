package com.meldavo.info;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldavo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of emails where at most one checkbox is meant to stay checked, tracked
 * through the model's selected flag.
 */
public class MultiEmailAdapter extends RecyclerView.Adapter<MultiEmailAdapter.MultiEmailViewHolder> {
    private List<RecyclerInfo> emailList;

    // item selection tracking
    private SparseBooleanArray selectedItems;

    // keep track of the last email the user selected
    private CheckBox lastChecked = null;
    private int lastCheckedPos = 0;

    // constructor (data)
    public MultiEmailAdapter(List<RecyclerInfo> emailList) {
        this.emailList = emailList;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return this.emailList.size();
    }

    public RecyclerInfo getItem(int pos) {
        return this.emailList.get(pos);
    }

    public void clearSelections() {
        //clear all selected items
        selectedItems.clear();
        //clear all selected items and notify the recyclerview
        notifyDataSetChanged();
    }

    /**
     * Clearing first means at most one position is ever selected, so the delete branch below never
     * runs after the clear.
     */
    public void toggleSelection(int pos) {
        clearSelections();

        // make sure to add the check for deletion
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // notify the recyclerview that we made changes to the item at position
        notifyItemChanged(pos);
    }

    /**
     * Positions come back in ascending key order, as SparseBooleanArray keeps them.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    // Inflate the view for a list item.
    @Override
    public MultiEmailViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {

        //Inflate the layout used for each list item.
        View itemView = LayoutInflater.from(
                viewGroup.getContext()).inflate(
                        R.layout.multi_email_cardview, viewGroup, false);
        //Pass it to the view holder and return:
        return new MultiEmailViewHolder(itemView);

    }


    @Override
    public void onBindViewHolder(MultiEmailViewHolder viewHolder, final int position) {
        viewHolder.vEmail.setText(emailList.get(position).getEmail());

        // The checkbox's tick is set from the model, so recycled views show the row's own state.
        viewHolder.vSelected.setChecked(emailList.get(position).getSelected());
        // The position is stored on the view so the shared click handler can tell which row was
        // clicked.
        viewHolder.vSelected.setTag(new Integer (position));

        // Only row 0 seeds the last-checked tracking, and only if both its model and its view are
        // already checked.
        if ( (position == 0) && (emailList.get(0).getSelected()) && (viewHolder.vSelected.isChecked()))  {
            lastChecked = viewHolder.vSelected;
            lastCheckedPos = 0;
        }

        // Handle checkbox events
        viewHolder.vSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int clickedPos = (Integer) cb.getTag();

                if (cb.isChecked()) {
                    // Unticks the previous box and its model so only one email stays selected; the
                    // previous view may since have been recycled for another row.
                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                        RecyclerInfo info = emailList.get(lastCheckedPos);
                        info.setSelected(false);
                    }

                    lastChecked = cb;
                    lastCheckedPos = clickedPos;
                } else
                    lastChecked = null;

                RecyclerInfo emailChecked = emailList.get(clickedPos);
                // The model is updated last so it matches the box's final state.
                emailChecked.setSelected(cb.isChecked());
            }
        });
    }

    public List<RecyclerInfo> getRecyclerInfoList(){
        return emailList;
    }

    // This ViewHolder class stores references to the views from the
    // multi_email_cardview layout, so we don't have to perform a ton of findViewById
    // calls every time we wish to modify the contents of the Views.

    public static class MultiEmailViewHolder extends RecyclerView.ViewHolder {
        protected TextView vEmail;
        protected final CheckBox vSelected;
        protected int position;


        public MultiEmailViewHolder(View v) {
            super(v);
            vEmail = (TextView) v.findViewById(R.id.multi_email);
            vSelected = (CheckBox)  v.findViewById(R.id.email_checkbox);
        }

    }
}
