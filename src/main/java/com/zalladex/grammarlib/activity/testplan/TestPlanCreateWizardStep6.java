/*
 * Runs the last wizard step: a plan-name field plus a summary rebuilt from the wizard activity's
 * collected data whenever the view is created or the step is selected. The summary has three stat
 * tiles from the activity's plan statistics. It then adds icon rows for topics, duration with date
 * range, learning days and strategy, each only when that setting is present. A banner appears when
 * the per-day figure exceeds the activity's cap. Verification requires a non-blank name, and
 * Complete stores the trimmed name on the activity before finishing the stepper.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TestPlanCreateWizardStep6 extends Fragment implements Step, BlockingStep
{
    private static final int DEFAULT_TEST_STRATEGY = 1;
    /**
     * Line limit for the collapsed topics row; the row's click handler also compares against it to
     * tell whether the row is collapsed or expanded.
     */
    private static final int TOPICS_COLLAPSED_LINES = 3;

    EditText ePlanName;

    private LinearLayout contSummaryRows;
    private TextView tSummaryLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.activity_testplan_create_wizard_step6, container, false);
        final TextView tDesc = rootView.findViewById(R.id.TextStepDesc);
        tDesc.setTypeface(AppLib.typefaceNormal);

        ePlanName = rootView.findViewById(R.id.EditTextPlanName);
        ePlanName.setTypeface(AppLib.typefaceNormal);

        contSummaryRows = rootView.findViewById(R.id.ContSummaryRows);
        tSummaryLoad = rootView.findViewById(R.id.TextSummaryLoad);
        tSummaryLoad.setTypeface(AppLib.typefaceBold);

        // Fills the summary as soon as the view exists; onSelected rebuilds it on each later
        // entry.
        buildSummary();

        return rootView;
    }

    @Override
    public VerificationError verifyStep()
    {
        String planName = ePlanName.getText().toString().trim();
        // Because the text is trimmed first, a name made only of spaces counts as empty and blocks
        // completion.
        if (planName.equals(""))
            return new VerificationError(getString(R.string.msg_test_plan_name_not_entered));
        return null;
    }

    @Override
    public void onSelected()
    {
        buildSummary();
    }

    /** Rebuilds the data-driven wizard summary on step entry: stat tiles, one row per filled setting, and a load warning. */
    private void buildSummary()
    {
        TestPlanCreateWizardActivity a = (TestPlanCreateWizardActivity) getActivity();
        // Skips the rebuild when the fragment is detached or the view has not been created yet,
        // since onSelected calls this method as well.
        if ((a == null) || (contSummaryRows == null))
            return;

        // Clears the previous rows so that repeated rebuilds replace the summary instead of
        // appending to it.
        contSummaryRows.removeAllViews();
        final Locale locale = LangManager.getLocale4Context(getContext());
        EnumStudyStrategy strategy = a.getDataStrategy();
        // Index 2 drives both the third tile's warning color and the banner at the end, so both
        // use the same cap comparison.
        int[] stats = a.planStats(strategy);

        // stat tiles: tests / days / perDay (max-per-day tile styled as a warning when over the cap)
        LinearLayout tiles = new LinearLayout(getContext());
        tiles.setOrientation(LinearLayout.HORIZONTAL);
        float d = getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels for the gap before the second and third tiles; at density 2.0
        // the gap is 16 px.
        int sep = Math.round(8 * d);
        addTile(tiles, stats[0], R.string.t_navig_tests, false, 0);
        addTile(tiles, stats[1], R.string.t_testplan_create_days, false, sep);
        addTile(tiles, stats[2], R.string.t_testplan_max_per_day_short, stats[2] > TestPlanCreateWizardActivity.MANY_PER_DAY, sep);
        contSummaryRows.addView(tiles);

        // topics
        List<QuestionSet> topics = a.getDataQuestionSetList();
        if ((topics != null) && !topics.isEmpty())
        {
            List<String> names = new ArrayList<String>();
            for (QuestionSet qs : topics)
                names.add(qs.getName());
            // Topic names are joined into one comma-separated list, and the row is collapsible, so
            // a long list starts clipped to three lines.
            addIconRow(R.drawable.ic_plan_wiz_topics, getString(R.string.t_testplan_topics_count, topics.size()), TextUtils.join(", ", names), null, true);
        }

        // duration + date range
        int days = a.getDataDuration();
        if ((days > 0) && (a.getDataDateStart() != null))
        {
            String[] durTitles = getResources().getStringArray(R.array.spinnerDuration);
            // These day counts are matched by position against the duration title array. A count
            // not in the list, such as 10, falls back to the plain number.
            int[] durValues = new int[]{7, 14, 21, 30, 45, 60, 90};
            String durLabel = String.valueOf(days);
            for (int i = 0; (i < durValues.length) && (i < durTitles.length); i++)
                if (durValues[i] == days)
                    durLabel = durTitles[i];
            // Cloned so that adding days does not move the activity's stored start date.
            Calendar end = (Calendar) a.getDataDateStart().clone();
            // The range is inclusive: 7 days starting on the 1st end on the 7th, hence days - 1.
            end.add(Calendar.DATE, days - 1);
            java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale);
            String range = getString(R.string.t_date_range, df.format(a.getDataDateStart().getTime()), df.format(end.getTime()));
            addIconRow(R.drawable.ic_plan_wiz_duration, getString(R.string.t_testplan_create_duration), durLabel, range, false);
        }

        // learning days
        if ((a.getDataLearningDays() != null) && !a.getDataLearningDays().isEmpty())
            addIconRow(R.drawable.ic_plan_wiz_days, getString(R.string.t_testplan_create_days), describeDays(a.getDataLearningDays(), locale), null, false);

        // strategy
        if (strategy != null)
        {
            String[] stratTitles = getResources().getStringArray(R.array.spinnerStudyStrategy);
            // Skips the row when the strategy's ordinal has no matching title in the array.
            if (strategy.ordinal() < stratTitles.length)
                addIconRow(R.drawable.ic_plan_wiz_strategy, getString(R.string.t_testplan_create_study_strategy), stratTitles[strategy.ordinal()], null, false);
        }

        // load warning banner
        if (stats[2] > TestPlanCreateWizardActivity.MANY_PER_DAY)
        {
            tSummaryLoad.setText(R.string.t_testplan_edit_too_many);
            tSummaryLoad.setTextColor(Helper.getColor(getContext(), R.color.plan_warn_text));
            tSummaryLoad.setVisibility(View.VISIBLE);
        }
        else
            tSummaryLoad.setVisibility(View.GONE);
    }

    private void addTile(LinearLayout parent, int value, int labelRes, boolean warning, int leftMargin)
    {
        // Inflated against the parent without attaching it, so the weighted layout params set
        // below apply when the tile is added.
        View tile = LayoutInflater.from(getContext()).inflate(R.layout.item_plan_wizard_summary_tile, parent, false);
        TextView tValue = tile.findViewById(R.id.TextValue);
        TextView tCaption = tile.findViewById(R.id.TextCaption);
        tValue.setTypeface(AppLib.typefaceBold);
        tCaption.setTypeface(AppLib.typefaceNormal);
        tValue.setText(String.valueOf(value));
        tValue.setTextColor(Helper.getColor(getContext(), warning ? R.color.plan_warn_text : R.color.button2_color));
        tCaption.setText(labelRes);

        // Zero width with weight 1 gives each tile an equal share of the row, after the left
        // margins are taken out.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        lp.leftMargin = leftMargin;
        parent.addView(tile, lp);
    }

    private void addIconRow(int iconRes, String label, String value, String sub, boolean collapsible)
    {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_plan_wizard_summary_row, contSummaryRows, false);
        ImageView img = row.findViewById(R.id.ImgIcon);
        TextView tCaption = row.findViewById(R.id.TextCaption);
        final TextView tValue = row.findViewById(R.id.TextValue);
        TextView tDetail = row.findViewById(R.id.TextDetail);

        tCaption.setTypeface(AppLib.typefaceNormal);
        tValue.setTypeface(AppLib.typefaceBold);
        tDetail.setTypeface(AppLib.typefaceNormal);

        img.setImageResource(iconRes);
        tCaption.setText(label);
        tValue.setText(value);
        // The detail line is made visible only when a subtitle is passed; in this class only the
        // duration row passes one, with its date range.
        if (sub != null)
        {
            tDetail.setText(sub);
            tDetail.setVisibility(View.VISIBLE);
        }

        if (collapsible)
        {
            tValue.setMaxLines(TOPICS_COLLAPSED_LINES);
            tValue.setEllipsize(android.text.TextUtils.TruncateAt.END);
            row.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The state is read from the current line limit: at the collapsed limit the
                    // row expands to unlimited lines, otherwise it collapses back to three.
                    final boolean collapsed = tValue.getMaxLines() == TOPICS_COLLAPSED_LINES;
                    tValue.setMaxLines(collapsed ? Integer.MAX_VALUE : TOPICS_COLLAPSED_LINES);
                }
            });
        }
        contSummaryRows.addView(row);
    }

    /** Compact day list (Mon, Wed, Fri using the locale's short weekday names); "every day" when all 7 are selected. */
    private String describeDays(List<EnumDayOfWeek> days, Locale locale)
    {
        if (days.size() == 7)
            return getString(R.string.t_testplan_days_every_day);
        String[] shortNames = new DateFormatSymbols(locale).getShortWeekdays();
        // The fixed Monday-first order makes the output independent of the order of the input
        // list.
        EnumDayOfWeek[] order = new EnumDayOfWeek[]{EnumDayOfWeek.Monday, EnumDayOfWeek.Tuesday, EnumDayOfWeek.Wednesday,
                EnumDayOfWeek.Thursday, EnumDayOfWeek.Friday, EnumDayOfWeek.Saturday, EnumDayOfWeek.Sunday};
        List<String> parts = new ArrayList<String>();
        for (EnumDayOfWeek day : order)
            if (days.contains(day))
                parts.add(shortNames[day.value()]);
        return TextUtils.join(", ", parts);
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback)
    {

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback)
    {
        String planName = ePlanName.getText().toString().trim();
        TestPlanCreateWizardActivity a = (TestPlanCreateWizardActivity) getActivity();
        // Stores the same trimmed name that verifyStep checked, then tells the stepper to
        // complete.
        a.setDataPlanName(planName);
        callback.complete();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback)
    {
        callback.goToPrevStep();
    }

    @Override
    public void onError(VerificationError error)
    {

    }

}
