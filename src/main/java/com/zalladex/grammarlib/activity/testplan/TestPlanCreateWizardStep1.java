/*
 * First wizard step: lists question sets in an expandable list, grouped by question category or by
 * test class as chosen in a radio group, and checks the selection before moving on. onCreateView
 * builds the list through buildQuestionSetGroupList and reapplies any question sets the hosting
 * TestPlanCreateWizardActivity already holds. verifyStep reads the selection from the adapter into
 * questionSets. onNextClicked then hands that field and the grouping choice to the activity, so
 * verification must run before next is handled.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.TestClass;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPlanCreateWizardStep1 extends Fragment implements Step, BlockingStep {
    /**
     * Upper bound on selected question sets. verifyStep accepts 1 to 50, so selecting 51 gives the
     * max-reached error.
     */
    private static int MAX_TOPICS = 50;

    TestPlanQuestionSetAdapter adapter;
    ExpandableListView listView;
    RadioGroup radioGroup;
    List<QuestionSet> questionSets;

    public TestPlanCreateWizardStep1() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step1, container, false);
	    ((TextView)view.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);

	    ((RadioButton)view.findViewById(R.id.RadioByTopics)).setTypeface(AppLib.typefaceNormal);
	    ((RadioButton)view.findViewById(R.id.RadioByClass)).setTypeface(AppLib.typefaceNormal);
	    radioGroup = view.findViewById(R.id.RadioGroup);
	    // Each change of the radio selection rebuilds the list with a new adapter for the chosen
	    // grouping.
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    boolean byClass = (checkedId == R.id.RadioByClass);
		    	buildQuestionSetGroupList(byClass);
		    }
	    });

        if (AppLib.HIDE_TESTCLASSES) {
            radioGroup.setVisibility(View.GONE);
        }

	    listView = view.findViewById(R.id.ExpandableListView);
        TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
        // Class grouping is used only when the activity exists, it last stored class grouping, and
        // test classes are not hidden.
        boolean byClasses = activity != null && activity.isDataByClasses() && !AppLib.HIDE_TESTCLASSES;
        if (byClasses) {
            // The listener is already registered, so checking this button builds the class-grouped
            // list through onCheckedChanged. The else branch builds the category list directly.
            radioGroup.check(R.id.RadioByClass);
        } else {
            buildQuestionSetGroupList(false);
        }

        // Runs after the adapter exists, so the question sets stored on the activity show as
        // selected.
        if (activity != null && adapter != null) {
            adapter.setSelectedQuestionSets(activity.getDataQuestionSetList());
        }

        return view;
    }

	@Override
	public VerificationError verifyStep() {
    	if (adapter == null) return new VerificationError(getString(R.string.msg_test_plan_questions_not_found));
    	// Kept in a field because onNextClicked later passes this list to the activity.
    	questionSets = adapter.getSelectedQuestionSets();
		if (questionSets.size() < 1) {
			return new VerificationError(getString(R.string.msg_test_plan_questions_not_found));
		} else if (questionSets.size() > MAX_TOPICS) {
			return new VerificationError(getString(R.string.msg_test_plan_question_set_max_reached));
		}
		return null;
	}

	@Override
	public void onSelected() {
	}

	@Override
    public void onError(@NonNull VerificationError error) {

    }

    private void buildQuestionSetGroupList(boolean byClass) {
	    List<? extends QuestionSetGroup> groups;;
	    HashMap<Integer, List<QuestionSet>> data = new HashMap<Integer, List<QuestionSet>>();
	    if (byClass) {
		    groups = ContentLoader.getTestClass();
		    // Test classes load their question sets from codes before getItems is read below. The
		    // cast assumes getTestClass returns TestClass instances.
		    for (int i=0; i<groups.size(); ++i) {
		    	TestClass c = (TestClass)groups.get(i);
		    	c.loadQuestionSetsFromCodes();
		    }
	    } else {
		    groups = ContentLoader.getQuestionCategoryDescriptor();
	    }
	    for (int i=0; i<groups.size(); ++i) {
		    QuestionSetGroup c = groups.get(i);
		    // Maps each group id to its children. If two groups share an id, only the last one's
		    // items are kept.
		    data.put(c.getId(), c.getItems());
	    }

        // The last argument gives the adapter the grouping mode: 1 for classes, 0 for categories.
        adapter = new TestPlanQuestionSetAdapter(getActivity(), new ArrayList<QuestionSetGroup>(groups), data, byClass ? 1 : 0);
	    listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                QuestionSet item = adapter.getChild(groupPosition, childPosition);

                TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
                // Tapping a question set passes its paid code to the activity's product check.
                // Returning true marks the click as handled.
                activity.checkProductAndOpenCart(item.getPaidCode());

                return true;
            }
        });
    }

	@Override
	public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    	((TestPlanCreateWizardActivity)getActivity()).setDataQuestionSetList(questionSets);
        ((TestPlanCreateWizardActivity)getActivity()).setDataByClasses(radioGroup.getCheckedRadioButtonId() == R.id.RadioByClass);

		callback.goToNextStep();
	}

	@Override
	public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

	}

	@Override
	public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

	}
}
