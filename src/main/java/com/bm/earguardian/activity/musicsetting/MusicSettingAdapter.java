/*
 * Backs a list of custom EQ preset names in which each row can be swiped and has a check mark, a
 * rename button and a delete button. getView wraps each inflated row in a SwipeItemView and uses
 * mLastSlideViewWithStatusOn so that at most one row stays swiped open. Selection is kept in
 * isSelected, keyed by row position, and setPosition and initData reset it before redrawing.
 * Rename and delete change the stored presets through CustomEQBean. readLocalData then refills the
 * name list in place, and refresh redraws it.
 */
package com.bm.earguardian.activity.musicsetting;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.earguardian.R;
import com.bm.earguardian.bean.CustomEQBean;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.CustomSwipeListView;
import com.bm.earguardian.view.SwipeItemView;

import java.util.List;

public class MusicSettingAdapter extends BaseAdapter {
    /**
     * Maps a row position to its checked flag. A position that was never put reads as false, so
     * rows past the last reset show no check mark.
     */
    private SparseBooleanArray isSelected = new SparseBooleanArray();
    /**
     * Holds the list object the caller passed in, not a copy. When readLocalData clears and
     * refills it, the caller's list changes too.
     */
    private List<String> mMessageItems;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The row that is currently swiped open, kept so it can be closed when another row opens.
     */
    private SwipeItemView mLastSlideViewWithStatusOn;
    /**
     * The last rename dialog that was created. The delete handler also dismisses it when it is
     * set.
     */
    private CommonDialog dialog;

    public MusicSettingAdapter(Context context, List<String> mgs) {
        mInflater = LayoutInflater.from(context);
        this.mMessageItems = mgs;
        this.context = context;
    }

    public void refresh(Context context, List<String> mgs) {
        this.context = context;
        this.mMessageItems = mgs;
        notifyDataSetChanged();
    }

    /**
     * Clears the flag of every current row, which gives the no-selection state that setPosition
     * builds on.
     */
    private void init() {
        for (int i = 0; i < getCount(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Keeps a single selection. With four rows, setPosition(2) first sets flags 0 to 3 to false
     * and then sets flag 2 to true, so only row 2 shows the check mark.
     */
    public void setPosition(int position) {
        init();
        isSelected.put(position, true);
        notifyDataSetChanged();
    }

    public void initData() {
        init();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id shifts when a row above it is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a SwipeItemView wrapper made by this method, with its
        // ViewHolder stored in the tag.
        SwipeItemView slideView = (SwipeItemView) convertView;
        ViewHolder holder = null;
        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.item_musicsetting_custom, null);
            slideView = new SwipeItemView(context);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {
                    // Opening a different row closes the row that was open before.
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }
                    if (status == SwipeItemView.SLIDE_STATUS_ON) {
                        mLastSlideViewWithStatusOn = (SwipeItemView) view;
                    }
                }
            });
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        String item = mMessageItems.get(position);
        // Any row that the list view marks as focused is closed on every bind.
        if (CustomSwipeListView.mFocusedItemView != null) {
            CustomSwipeListView.mFocusedItemView.shrink();
        }
        holder.title.setText(item);
        if (isSelected.get(position)) {
            holder.iv_chooseRight.setVisibility(View.VISIBLE);
        } else {
            holder.iv_chooseRight.setVisibility(View.GONE);
        }
        // The handlers capture the position of this bind, so a click acts on whatever name sits at
        // that position in the list at click time.
        holder.iv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new CommonDialog(context, context.getString(R.string.save_hint), 3);
                dialog.show();
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomEQBean eq = new CustomEQBean();
                        // While getEditName returns null, nothing happens and the dialog stays
                        // open.
                        if (dialog.getEditName() != null) {
                            // Passes the entered name and the row's current name.
                            eq.updateEQName(dialog.getEditName(), mMessageItems.get(position));
                            dialog.dismiss();
                            readLocalData();

                            refresh(context, mMessageItems);
                        }

                    }
                });
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomEQBean eq = new CustomEQBean();
                // The reload and redraw run only when a positive count of records was removed.
                int deleted = eq.deleteEQName(mMessageItems.get(position));
                if (deleted > 0) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    readLocalData();
                    // The rows after the deleted one move up one place, and so do their flags.
                    for (int k = position; k <= mMessageItems.size(); k++) {
                        // Example: with four rows, deleting position 1 leaves three rows, so flags
                        // 1, 2 and 3 take flags 2, 3 and 4. Flag 4 was never set, so it reads as
                        // false.
                        isSelected.put(k, isSelected.get(k + 1));
                    }
                    refresh(context, mMessageItems);
                }

            }
        });
        return slideView;
    }

    /**
     * Reloads every stored preset name into mMessageItems, in the order getAllEQName returns them.
     * An empty result leaves the list empty.
     */
    private void readLocalData() {
        CustomEQBean eq = new CustomEQBean();
        List<CustomEQBean> list = eq.getAllEQName();
        mMessageItems.clear();
        for (CustomEQBean eqbean : list) {
            mMessageItems.add(eqbean.getEQ_Name());
        }
    }

    /**
     * Looks up a row's widgets once per inflated row, so rebinding the row skips findViewById.
     */
    private static class ViewHolder {
        public TextView title;
        public ViewGroup holder;
        public ImageView iv_chooseRight, iv_rename, iv_delete;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_item_customname);
            iv_chooseRight = (ImageView) view.findViewById(R.id.iv_chooseRight);
            holder = (ViewGroup) view.findViewById(R.id.holder);
            iv_rename = (ImageView) view.findViewById(R.id.iv_rename);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

}
