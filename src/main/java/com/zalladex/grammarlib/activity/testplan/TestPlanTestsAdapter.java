/*
 * Fills one list row per planned test, in one of two layouts. If the test has a user result with
 * questions, the row shows errors over question count, duration and a grade image. Otherwise it
 * offers a theory link and a launch control whose text and action depend on whether the start date
 * is today. Clicks go to the registered OnMyClickListener, which may be absent.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class TestPlanTestsAdapter extends ArrayAdapter<TestPlanTest> {
    Context context;
    int resource;

    /**
     * Taken once in the constructor, so all rows in this adapter are graded by the same system.
     */
    private GradingSystem gradingSystem;

    private OnMyClickListener myClickListener;

    public interface OnMyClickListener {
        void onLaunchTestClick(TestPlanTest item);

        void onTheoryClick(TestPlanTest item);
    }

    public void setOnMyClickListener(OnMyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public TestPlanTestsAdapter(Context context, int resource, List<TestPlanTest> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.gradingSystem = GradeManager.getGradingSystem();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        TestPlanTest item = getItem(position);
        ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates the layout id given to the constructor. The ids looked up below must all
            // exist in it.
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();

            holder.tName = convertView.findViewById(R.id.TextViewTestName);
            holder.tName.setTypeface(AppLib.typefaceNormal);
            holder.tDateStart = convertView.findViewById(R.id.TextViewDateStarted);
            holder.tDateStart.setTypeface(AppLib.typefaceNormal);
            holder.tErrorCount = convertView.findViewById(R.id.TextViewErrorCount);
            holder.tErrorCount.setTypeface(AppLib.typefaceNormal);
            holder.tDuration = convertView.findViewById(R.id.TextViewDuration);
            holder.tDuration.setTypeface(AppLib.typefaceNormal);

            holder.iGrade = convertView.findViewById(R.id.ImageViewGrade);
            holder.iNext = convertView.findViewById(R.id.ImageViewNext);
            holder.tLaunchTest = convertView.findViewById(R.id.NavigLaunchTest);
            holder.tLaunchTest.setTypeface(AppLib.typefaceBold);
            holder.tTheory = convertView.findViewById(R.id.NavigTheory);
            holder.tTheory.setTypeface(AppLib.typefaceBold);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tName.setText(item.getTestName());

        // The start date is formatted in the short date style of LangManager's original locale.
        Date date = new Date(item.getDateStartMilis());
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
        holder.tDateStart.setText(df.format(date));

        // A result counts only when it has at least one question, which also keeps the grade call
        // from getting a zero question count.
        if (item.getUserTest() != null && item.getUserTest().getQuestionCount() > 0) {
            holder.tErrorCount.setText(item.getUserTest().getErrorCount() + "/" + item.getUserTest().getQuestionCount());

            holder.tDuration.setText(Helper.getTimeDurationAsString(item.getUserTest().getDuration(), ""));

            // Grade is chosen from errors and question count. Its image is taken with arguments 0
            // and false.
            Grade grade = gradingSystem.getGrade(item.getUserTest().getErrorCount(), item.getUserTest().getQuestionCount());
            holder.iGrade.setImageResource(grade.getImgResource(0, false));
            holder.iGrade.setVisibility(View.VISIBLE);

            holder.iNext.setVisibility(View.VISIBLE);

            holder.tLaunchTest.setVisibility(View.GONE);
            // Listeners are cleared as well as hidden, because a recycled row may still carry the
            // click action of an earlier untaken test.
            holder.tLaunchTest.setOnClickListener(null);
            holder.tTheory.setVisibility(View.GONE);
            holder.tTheory.setOnClickListener(null);
        } else {
            holder.tErrorCount.setText("");
            holder.tDuration.setText("");

            holder.iGrade.setVisibility(View.GONE);
            holder.iNext.setVisibility(View.GONE);

            // The theory link appears only if the code resolves to a descriptor that has learn
            // content. Otherwise its listener is cleared for the same reuse reason.
            QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(item.getCode());
            if (qs != null && qs.hasLearn()) {
                holder.tTheory.setVisibility(View.VISIBLE);
                holder.tTheory.setOnClickListener(v -> {
                    if (myClickListener != null) {
                        myClickListener.onTheoryClick(item);
                    }
                });
            } else {
                holder.tTheory.setVisibility(View.GONE);
                holder.tTheory.setOnClickListener(null);
            }

            holder.tLaunchTest.setVisibility(View.VISIBLE);

            // Helper.isDateToday compares the start date with today. 0 leaves the row launchable,
            // below zero shows the missed chip, and above zero shows the scheduled chip.
            int dateRel = Helper.isDateToday(item.getDateStartMilis());
            if (dateRel == 0) {
                holder.tLaunchTest.setText(getContext().getString(R.string.b_test_launch));
                holder.tLaunchTest.setTextColor(Helper.getColor(getContext(), R.color.text_navig));

                holder.tLaunchTest.setBackgroundResource(R.drawable.rounded_layout_button_blank);
                holder.tLaunchTest.setOnClickListener(v -> {
                    if (myClickListener != null) {
                        myClickListener.onLaunchTestClick(item);
                    }
                });
            } else if (dateRel < 0) {
                // The missed and scheduled chips drop the click listener, so only a test dated
                // today can be launched from the row.
                holder.tLaunchTest.setText(R.string.t_test_missed);
                holder.tLaunchTest.setTextColor(Helper.getColor(getContext(), R.color.text_very_important));

                holder.tLaunchTest.setBackgroundResource(R.drawable.bg_plan_chip_missed);
                holder.tLaunchTest.setOnClickListener(null);
            } else if (dateRel > 0) {
                holder.tLaunchTest.setText(R.string.t_test_scheduled);
                holder.tLaunchTest.setTextColor(Helper.getColor(getContext(), R.color.plan_status_text));

                holder.tLaunchTest.setBackgroundResource(R.drawable.bg_plan_status);
                holder.tLaunchTest.setOnClickListener(null);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's looked-up views so a recycled row skips repeating findViewById.
     */
    static class ViewHolder {
        TextView tName;
        TextView tDateStart;
        TextView tErrorCount;
        TextView tDuration;
        ImageView iGrade;

        ImageView iNext;
        TextView tLaunchTest;
        TextView tTheory;
    }
}
