/*
 * Binds a list of question sets to rows showing name, description, question count, a progress bar
 * and a grade from saved statistics, plus a checkbox or a cart icon. Statistics are loaded once in
 * the constructor and matched to each row by question-set code. Check states live in a
 * per-position array rather than in the row views, so they survive view recycling; callers read
 * them with itemIsChecked and set them all with checkAll.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.StatTest;

import java.util.List;

public class TestSelectAdapter extends ArrayAdapter<QuestionSet> {

    Context context;
    int resource;
    /**
     * Position drawn with the highlighted background; null highlights nothing.
     */
    Integer preselectedItemPos;

    /**
     * One check flag per item, indexed by adapter position.
     */
    private boolean[] mChecked;

    CheckBox[] checkBoxArray;

    GradingSystem gradingSystem;
    List<StatTest> statQuestionSets;
    int unreachedBarColor;
    String response;

    public TestSelectAdapter(Context context, int resource, List<QuestionSet> objects, Integer selectPos) {
        super(context, resource, objects);
        this.gradingSystem = GradeManager.getGradingSystem();
        this.resource = resource;
        this.context = context;
        this.preselectedItemPos = selectPos;

        // Sized from the list passed in here, so valid positions run from 0 to the initial item
        // count minus one.
        mChecked = new boolean[objects.size()];
        for (int k = 0; k < mChecked.length; k++) mChecked[k] = false;
        checkBoxArray = new CheckBox[mChecked.length];

        StatManager stat = new StatManager();
        // Read once, so rows show the statistics as they were when the adapter was built.
        statQuestionSets = stat.loadQuestionSetStatsSummary().getTestStats();

        unreachedBarColor = Helper.getColor(getContext(), R.color.white);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views looked up only once; recycled rows reuse the
        // holder stored in their tag.
        if (view == null) {
            LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(resource, null);

            holder = new ViewHolder();
            holder.tName = view.findViewById(R.id.TextViewQuestionSetName);
            holder.tName.setTypeface(AppLib.typefaceLite);

            holder.tDescription = view.findViewById(R.id.TextViewDescription);
            holder.tDescription.setTypeface(AppLib.typefaceLite);

            holder.tQuestionCount = view.findViewById(R.id.TextViewQuestionCount);
            holder.tQuestionCount.setTypeface(AppLib.typefaceLite);

            holder.tFull = view.findViewById(R.id.TextViewFullOnly);
            holder.tFull.setTypeface(AppLib.typefaceLite);

            holder.iCart = view.findViewById(R.id.ImgCart);
            holder.chkQSet = view.findViewById(R.id.ChkQuestionSet);

            holder.progressBar = view.findViewById(R.id.NumberProgressBar);
            holder.progressBar.setUnreachedBarColor(unreachedBarColor);
            holder.progressBar.setProgressTextSize(Helper.dpToPx(12));

            holder.iGrade = view.findViewById(R.id.ImgGrade);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        QuestionSet qSet = getItem(position);

        StatTest test = getQuestionSetCompletedInfo(qSet.getCode());

        // update progress, if progress/grade available
        holder.progressBar.setMax(qSet.getQuestionCount());
        // Sets never tested have no stat, so their bar and grade icon are hidden.
        if (test == null) {
            // hide
            holder.progressBar.setVisibility(View.GONE);
            holder.iGrade.setVisibility(View.GONE);
        } else {

            int errors = test.getErrors();
            int questionCount = test.getQuestionCount();
            // The grade comes from the errors and question count saved in the stat, and its color
            // tints both the bar and its text.
            Grade grade = gradingSystem.getGrade(errors, questionCount);
            int reachedBarColor = Helper.getColor(getContext(), grade.getColor());

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setReachedBarColor(reachedBarColor);
            holder.progressBar.setProgressTextColor(reachedBarColor);
            holder.progressBar.setProgress(test.getUniqueQuestionCount());

            holder.iGrade.setVisibility(View.VISIBLE);
            holder.iGrade.setImageResource(grade.getImgResource(0, false));
        }

        // The null check comes first because comparing a null Integer with an int would unbox it
        // and throw.
        if (preselectedItemPos != null && position == preselectedItemPos) {
            view.setBackgroundResource(R.drawable.rounded_layout_list_important);
        } else {
            view.setBackgroundResource(R.drawable.rounded_layout_list);
        }

        holder.tName.setText(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(qSet.getName()) : qSet.getName());
        holder.tQuestionCount.setText(qSet.getQuestionCount() + " " + context.getResources().getString(R.string.t_questions));

        if (qSet.getDescription() == null || qSet.getDescription().isEmpty()) holder.tDescription.setVisibility(View.GONE);
        else {
            holder.tDescription.setVisibility(View.VISIBLE);
            holder.tDescription.setText(Helper.fromHtml((AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(qSet.getDescription()) : qSet.getDescription())));
        }

        // The tag is set before setChecked, because setChecked can fire the listener left from
        // this view's previous position. That listener reads the tag, so it writes the same value
        // back to the new position instead of changing the old one.
        holder.chkQSet.setTag(position);
        holder.chkQSet.setChecked(mChecked[position]);
        CompoundButton.OnCheckedChangeListener ml = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read from the tag at event time, not captured, so it always
                // matches the row the view currently shows.
                mChecked[(Integer)buttonView.getTag()] = isChecked;
            }
        };
        holder.chkQSet.setOnCheckedChangeListener(ml);

        // A set is treated as locked when it has a non-empty paid code, that product is not owned
        // and there is no temporary unlock. Even then, owning the full product still shows the
        // checkbox.
        if (!AppLib.isTemporarilyUnlocked && !qSet.getPaidCode().equals("") && !ProdManager.hasProduct(qSet.getPaidCode()))
        {
            if (!ProdManager.hasFullProduct()) {
                //lock icon
                holder.iCart.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the checkbox's space so the row layout does not
                // shift.
                holder.chkQSet.setVisibility(View.INVISIBLE);
            }
            else {
                holder.iCart.setVisibility(View.INVISIBLE);
                holder.chkQSet.setVisibility(View.VISIBLE);
            }
        } else {
            holder.iCart.setVisibility(View.INVISIBLE);
            holder.chkQSet.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Flags change first, then notifyDataSetChanged rebinds the visible rows so their checkboxes
     * show the new state.
     */
    public void checkAll(boolean isChecked) {
        for (int i = 0; i < mChecked.length; i++) {
            mChecked[i] = isChecked;
            if (checkBoxArray[i] != null) {
                checkBoxArray[i].setChecked(isChecked);
            }
        }

        notifyDataSetChanged();
    }

    public boolean itemIsChecked(int i) {
        return mChecked[i];
    }

    /**
     * Linear search through the loaded stats. Stats without a question set are skipped and the
     * first code match wins. Returns null when stats failed to load or nothing matches.
     */
    private StatTest getQuestionSetCompletedInfo(String questionSetCode) {
        if (statQuestionSets != null)
            for (int i = 0; i < statQuestionSets.size(); i++) {
                StatTest stat = statQuestionSets.get(i);
                QuestionSet questionSet = stat.getQuestionSet();
                if (questionSet != null && questionSet.getCode().equals(questionSetCode)) {
                    return stat;
                }
            }
        return null;
    }

    static class ViewHolder {
        TextView tName;
        TextView tDescription;
        TextView tQuestionCount;
        TextView tFull;
        ImageView iCart;
        CheckBox chkQSet;
        NumberProgressBar progressBar;
        ImageView iGrade;
    }
}
