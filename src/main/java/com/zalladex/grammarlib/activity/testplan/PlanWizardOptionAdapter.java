/*
 * Shows wizard options as single text rows. Each option may have a second, smaller line, colored
 * as a warning or as secondary text. The subtitle text and the warning flag come per position from
 * a Subtitles object supplied by the caller.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.Helper;

public class PlanWizardOptionAdapter extends ArrayAdapter<String> {

    /**
     * Callers implement subtitle for each position; returning null or an empty text leaves only
     * the title.
     */
    public static abstract class Subtitles {
        public abstract CharSequence subtitle(int position);
        public boolean isWarning(int position) {
            return false;
        }
    }

    private final Subtitles subtitles;

    public PlanWizardOptionAdapter(Context context, String[] options, Subtitles subtitles) {
        super(context, R.layout.item_plan_wizard_option, options);
        this.subtitles = subtitles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view comes from the layout given in the constructor, and the cast requires that
        // layout's root to be a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(AppLib.typefaceNormal);

        String title = getItem(position);
        CharSequence subtitle = subtitles != null ? subtitles.subtitle(position) : null;
        if (subtitle == null || subtitle.length() == 0) {
            view.setText(title);
        } else {
            // subtitle on a second, smaller line
            int colorId = subtitles.isWarning(position) ? R.color.plan_warn_text : R.color.text_main_secondary;
            int subtitleColor = Helper.getColor(getContext(), colorId);

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(title);
            spanBuilder.append("\n");
            // The span start is taken after the newline. With the title "Daily" and the subtitle
            // "3 tests", both spans cover characters 6 to 13.
            int subtitleStartPos = spanBuilder.length();
            spanBuilder.append(subtitle);
            // Shrinks the subtitle to 82% of the title size.
            spanBuilder.setSpan(new RelativeSizeSpan(0.82f), subtitleStartPos, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new ForegroundColorSpan(subtitleColor), subtitleStartPos, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spanBuilder);
        }

        return view;
    }
}
