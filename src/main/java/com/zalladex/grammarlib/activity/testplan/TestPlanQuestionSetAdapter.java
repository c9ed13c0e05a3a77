/*
 * Shows question sets as an expandable checklist: each group row carries a checkbox, and each
 * child row carries a checkbox or a cart icon. Check marks live in two stores, mChildCheckStates
 * and mParentCheckedStates, both indexed by group position. A group click copies its state onto
 * every child. A child toggle writes only its own slot. setSelectedQuestionSets rebuilds both
 * stores from a list of codes. getSelectedQuestionSets reads the child store back, dropping paid
 * sets unless the full product is owned. Group and child data are linked through each group's id.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TestPlanQuestionSetAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<QuestionSetGroup> mListDataGroup;
    private HashMap<Integer, List<QuestionSet>> mListDataChild;
    private GroupViewHolder groupViewHolder;
    private ChildViewHolder childViewHolder;
    private String groupText;
    private String childText;
    /**
     * Group position maps to one flag per child, in child order. An entry is created the first
     * time a group's children are drawn, or when the group is clicked or restored.
     */
    private HashMap<Integer, boolean[]> mChildCheckStates;
    /**
     * One flag per group, sized from the group list passed to the constructor. A flag is true only
     * after the group box was checked or every child was restored as selected.
     */
    private boolean[] mParentCheckedStates;
    private int categoryIdType;
    LayoutInflater inflater;

    public TestPlanQuestionSetAdapter(Context context, List<QuestionSetGroup> listDataGroup, HashMap<Integer, List<QuestionSet>> listDataChild, int categoryIdType) {
        this.mContext = context;
        this.mListDataGroup = listDataGroup;
        this.mListDataChild = listDataChild;
        this.categoryIdType = categoryIdType;

        mChildCheckStates = new HashMap<>();
        mParentCheckedStates = new boolean[listDataGroup.size()];

        // Cached once here, so group rows are inflated without a service lookup on every call.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final class GroupViewHolder {
        TextView mGroupText;
        ImageView mImgIndicator;
        CheckBox mCheckBox;
    }

    public final class ChildViewHolder {
        TextView mChildText;
        CheckBox mCheckBox;
        ImageView mIconCart;
    }

    @Override
    public int getGroupCount() {
        return this.mListDataGroup.size();
    }

    @Override
    public QuestionSetGroup getGroup(int groupPosition) {
        return this.mListDataGroup.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.custom_listwithcheckbox_group, null);
            groupViewHolder = new GroupViewHolder();

            groupViewHolder.mGroupText = view.findViewById(R.id.TextName);
            groupViewHolder.mGroupText.setTypeface(AppLib.typefaceNormal);
            groupViewHolder.mCheckBox = view.findViewById(R.id.Checkbox);

            groupViewHolder.mImgIndicator = view.findViewById(R.id.ImgIndicator);

            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        QuestionSetGroup group = getGroup(groupPosition);
        groupViewHolder.mGroupText.setText(group.getName());
        // Rows are recycled, so the box is reset from stored state on every bind. An
        // OnClickListener is used rather than a change listener, so this setChecked call does not
        // trigger it.
        groupViewHolder.mCheckBox.setChecked(mParentCheckedStates[groupPosition]);
        groupViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CheckBox) view).isChecked();
                boolean[] ch;

                // Reuses the group's array if its children were already drawn. Otherwise it
                // creates a fresh array, so a collapsed group can still be checked as a whole.
                if (mChildCheckStates.containsKey(groupPosition)) {
                    ch = mChildCheckStates.get(groupPosition);
                } else {
                    int size = getChildrenCount(groupPosition);
                    ch = new boolean[size];
                }

                // Checking a group with 3 children makes its array {true, true, true}. The parent
                // flag is set to match, and notifyDataSetChanged redraws the visible child boxes
                // from this new state.
                Arrays.fill(ch, checked);
                mChildCheckStates.put(groupPosition, ch);
                mParentCheckedStates[groupPosition] = checked;
                notifyDataSetChanged();
            }
        });

        if (isExpanded) {
            groupViewHolder.mImgIndicator.setImageResource(R.drawable.dropdown_arrow_up);
        } else {
            groupViewHolder.mImgIndicator.setImageResource(R.drawable.dropdown_arrow_down);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are keyed by the group's own id, not its position. The map needs an entry for
        // every group id shown.
        return this.mListDataChild.get(this.mListDataGroup.get(groupPosition).getId()).size();
    }

    @Override
    public QuestionSet getChild(int groupPosition, int childPosition) {
        return this.mListDataChild.get(this.mListDataGroup.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int mGroupPosition, final int mChildPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final QuestionSet mCurrentChild = getChild(mGroupPosition, mChildPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_listwithcheckbox_item, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.mChildText = view.findViewById(R.id.TextName);
            childViewHolder.mChildText.setTypeface(AppLib.typefaceLite);
            childViewHolder.mCheckBox = view.findViewById(R.id.Checkbox);
            childViewHolder.mIconCart = view.findViewById(R.id.ImgCart);

            // The tag is stored under the layout id as a key, and the else branch must read it
            // back with the same key.
            view.setTag(R.layout.custom_listwithcheckbox_item, childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag(R.layout.custom_listwithcheckbox_item);
        }

        childViewHolder.mChildText.setText(mCurrentChild.getName());

         // A set with a non-empty paid code is not usable without the full product. It shows a
         // cart icon in place of the checkbox, so it cannot be ticked from this row.
         if (!mCurrentChild.getPaidCode().equals("") && !ProdManager.hasFullProduct()) {
             childViewHolder.mIconCart.setVisibility(View.VISIBLE);
             childViewHolder.mCheckBox.setVisibility(View.GONE);
         } else {
             childViewHolder.mIconCart.setVisibility(View.GONE);
             childViewHolder.mCheckBox.setVisibility(View.VISIBLE);
         }

        // The recycled box may still hold the listener bound to another row. Clearing it first
        // keeps the setChecked below from writing into that row's state.
        childViewHolder.mCheckBox.setOnCheckedChangeListener(null);

        // On first display the group gets an all-false array of its child count, which the
        // listener below then updates in place.
        if (mChildCheckStates.containsKey(mGroupPosition)) {
            boolean[] getChecked = mChildCheckStates.get(mGroupPosition);
            childViewHolder.mCheckBox.setChecked(getChecked[mChildPosition]);
        } else {
            boolean[] getChecked = new boolean[getChildrenCount(mGroupPosition)];
            mChildCheckStates.put(mGroupPosition, getChecked);
            childViewHolder.mCheckBox.setChecked(false);
        }

        childViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches store isChecked into the same slot; the group's parent flag is
                // left unchanged by a child toggle.
                if (isChecked) {
                    boolean[] getChecked = mChildCheckStates.get(mGroupPosition);
                    getChecked[mChildPosition] = isChecked;
                    mChildCheckStates.put(mGroupPosition, getChecked);
                } else {
                    boolean[] getChecked = mChildCheckStates.get(mGroupPosition);
                    getChecked[mChildPosition] = isChecked;
                    mChildCheckStates.put(mGroupPosition, getChecked);
                }
            }
        });
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setSelectedQuestionSets(List<QuestionSet> qsList) {
        // A null or empty list returns early and keeps whatever check state already exists.
        if (qsList == null || qsList.isEmpty()) {
            return;
        }

        Set<String> codeSet = new HashSet<>();
        for (QuestionSet qs : qsList) {
            codeSet.add(qs.getCode());
        }

        for (int i = 0; i < getGroupCount(); i++) {
            int size = getChildrenCount(i);
            boolean[] checked = new boolean[size];
            // Starts true only when the group has children, so an empty group is never marked
            // checked.
            boolean groupChecked = size > 0;

            for (int j = 0; j < size; j++) {
                QuestionSet qs = getChild(i, j);
                boolean isQuestionSelected = codeSet.contains(qs.getCode());
                checked[j] = isQuestionSelected;

                // The group flag stays true only if every child's code is in the set. With 3
                // children and 2 selected it ends false.
                groupChecked = groupChecked && isQuestionSelected;
            }

            mChildCheckStates.put(i, checked);
            mParentCheckedStates[i] = groupChecked;
        }

        notifyDataSetChanged();
    }

    public List<QuestionSet> getSelectedQuestionSets() {
        boolean hasFullProduct = ProdManager.hasFullProduct();
        List<QuestionSet> models = new ArrayList<>();
        // Groups are visited in the map's iteration order, and a group whose children were never
        // drawn or set has no entry and contributes nothing.
        for (HashMap.Entry<Integer, boolean[]> entry : mChildCheckStates.entrySet()) {
            int parent = entry.getKey();
            boolean[] checked = entry.getValue();
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    QuestionSet child = getChild(parent, i);
                    // Mirrors the row rule: a checked paid set is returned only when the full
                    // product is owned.
                    if (hasFullProduct || child.getPaidCode().equals("")) {
                        models.add(child);
                    }
                }
            }
        }
        return models;
    }
}
