/*
 * Shows the user's test plans as stacked cards, with a help panel that is visible only when there
 * are no plans. On each resume it takes the plan list from the hosting TestPlanActivity, loads
 * each plan's tests and derived info, and rebuilds every card. Plans without tests get no card.
 * Each card's links carry a MyTag holding the plan and its array index, and onClick uses it to
 * open the create wizard, the edit screen or stats, to confirm deletion or rescheduling, or to
 * toggle an embedded all-tests fragment inside that card. Edits, reschedules and deletes reload
 * the activity's plans, rebuild the list and set the activity's refresh flag. The host must be a
 * TestPlanActivity, since the code casts getActivity() to it throughout.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import com.zalladex.grammarlib.service.NotificationEventReceiver;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eralp.circleprogressview.CircleProgressView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogOk;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestPlanFragmentPlanList extends Fragment implements View.OnClickListener{
		
	private RelativeLayout contItems;
	private FloatingActionButton fabTestPlanAdd;
	private List<TestPlan> plans;
	/**
	 * Parallel arrays sized to plans.size() and indexed by position in plans, not by card order.
	 * Slots for plans skipped for having no tests stay null.
	 */
	private RelativeLayout[] viewItem;
	private FrameLayout[] viewFrameAllTests;
	/**
	 * One timestamp shared by every clickable view, so the 500 ms debounce spans different buttons
	 * too.
	 */
	private long mLastClickTime = 0;
	private View view;
	private List<TestPlanTest> tests2Do;
	ScrollView scrollView;
	RelativeLayout rTestPlanHelp;
	/**
	 * Set when the created-plan dialog sends the user to fix notifications while they are off.
	 * onResume consumes it once on the way back.
	 */
	private boolean pendingNotificationSettingsReturn = false;

	/**
	 * On success it only shows the notification dialog or a toast. The list itself is rebuilt by
	 * onResume when the fragment becomes visible again.
	 */
	private final ActivityResultLauncher<Intent> createPlanLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					boolean notificationWanted = PrefManager.getInstance().isNotificationTestPlanTodayTestsEnabled();
					if (NotificationPermissionManager.needsUserActionForNotifications(
							getActivity(), notificationWanted)) {
						showPlanCreatedNotificationDialog(notificationWanted);
					} else {
						ToastHandler.showToast(getActivity(), getString(R.string.testplan_created_toast), Toast.LENGTH_SHORT);
					}
				}
			});

	/**
	 * A successful edit changes plan data, so plans are reloaded from the activity before the
	 * cards are redrawn.
	 */
	private final ActivityResultLauncher<Intent> editPlanLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					refreshAfterPlanChange();
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	  }
		  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  			
	    // attachToRoot is false because the fragment framework adds the returned view to the
	    // container itself.
	    view = inflater.inflate(R.layout.activity_testplan_list, container, false);
	
		scrollView = view.findViewById(R.id.ScrollView);
	    fabTestPlanAdd = view.findViewById(R.id.FabTestPlanAdd);
	    contItems = view.findViewById(R.id.ContItems);
		rTestPlanHelp = view.findViewById(R.id.ContTestPlanHelp);

		((TextView) view.findViewById(R.id.TextViewStudyPlanTitle)).setTypeface(AppLib.typefaceBold);
		// The help string holds an intro followed by h3-headed steps, and buildHelpSteps turns it
		// into step rows.
		buildHelpSteps(inflater, getString(R.string.t_testplan_help));

		Button btnCreate = view.findViewById(R.id.ButtonCreatePlan);
		btnCreate.setTypeface(AppLib.typefaceBold);
		btnCreate.setOnClickListener(this);
		
		return view;
	  }
	  
	  @Override
	  public void onResume() {
		  super.onResume();
		  // The flag is cleared before checking, so only the first resume after the settings trip
		  // can act on it. The preference is switched on only if notifications are now enabled,
		  // and left alone otherwise.
		  if (pendingNotificationSettingsReturn) {
			  pendingNotificationSettingsReturn = false;
			  if (NotificationPermissionManager.areNotificationsEnabled()) {
				  PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(true);
			  }
		  }
		  // loadData must run first, because buildView sizes its arrays and builds cards from the
		  // freshly loaded plans.
		  loadData();
		  buildView();
	  }

	/**
	 * Paints the root, the scroll view's parent, the scroll view, its first child and contItems
	 * with one resolved color, so no layer shows a different shade through gaps.
	 */
	private void setListBackground(int colorId) {
		int color = Helper.getColor(getContext(), colorId);
		view.setBackgroundColor(color);
		if (scrollView.getParent() instanceof View) {
			((View) scrollView.getParent()).setBackgroundColor(color);
		}
		scrollView.setBackgroundColor(color);
		if (scrollView.getChildCount() > 0) {
			scrollView.getChildAt(0).setBackgroundColor(color);
		}
		contItems.setBackgroundColor(color);
	}

	private void buildHelpSteps(LayoutInflater inflater,String html) {
		TextView tvDesc = view.findViewById(R.id.TextViewStudyPlanDesc);
		tvDesc.setTypeface(AppLib.typefaceNormal);
		LinearLayout cont = view.findViewById(R.id.ContPlanHelpSteps);
		cont.removeAllViews();
		// Case-insensitive split: parts[0] is the intro, and each later part is
		// "title</h3>content". For example, "Intro<h3>1. Pick</h3>Text" gives ["Intro", "1.
		// Pick</h3>Text"].
		String[] parts = html.split("(?i)<h3>");

		tvDesc.setText(trimHtml(parts[0]));

		// step titles look like "1. Title" or "1) Title"
		Pattern pattern = Pattern.compile("^\\s*(\\d+)\\s*[.)]\\s*(.*)$", Pattern.DOTALL);

		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			String title = "";
			String content = part;
			// The search runs on a lowercased copy so "</H3>" also matches. Without a closing tag,
			// the title stays empty and the whole part becomes the step text.
			int end = part.toLowerCase().indexOf("</h3>");
			if (end >= 0) {
				title = part.substring(0, end);
				content = part.substring(end + "</h3>".length());
			}
			// Default step number is the part's position, used when the title has no leading
			// number.
			String num = String.valueOf(i);
			Matcher m = pattern.matcher(Helper.fromHtml(title).toString().trim());
			String stepTitle = Helper.fromHtml(title).toString().trim();
			// For example, "2) Choose days" gives number "2" and title "Choose days". A title like
			// "Choose days" keeps number i and its full text. DOTALL lets the title span line
			// breaks.
			if (m.matches()) {
				num = m.group(1);
				stepTitle = m.group(2).trim();
			}

			View step = inflater.inflate(R.layout.activity_testplan_help_step, cont, false);
			((TextView) step.findViewById(R.id.TextStepNumber)).setTypeface(AppLib.typefaceBold);
			((TextView) step.findViewById(R.id.TextStepNumber)).setText(num);
			((TextView) step.findViewById(R.id.TextStepTitle)).setTypeface(AppLib.typefaceBold);
			((TextView) step.findViewById(R.id.TextStepTitle)).setText(stepTitle);
			((TextView) step.findViewById(R.id.TextStepText)).setTypeface(AppLib.typefaceNormal);
			((TextView) step.findViewById(R.id.TextStepText)).setText(trimHtml(content));
			cont.addView(step);
		}
	}

	/**
	 * The input is trimmed before conversion, and the converted text is trimmed again with
	 * Character.isWhitespace. This drops any whitespace left at either end after HTML conversion.
	 */
	private static CharSequence trimHtml(String html) {
		CharSequence s = Helper.fromHtml(html.trim());
		int start = 0;
		int end = s.length();
		while (start < end && Character.isWhitespace(s.charAt(start))) start++;
		while (end > start && Character.isWhitespace(s.charAt(end - 1))) end--;
		return s.subSequence(start, end);
	}

	  private void buildView() {
	  		// The help panel and the lighter default background are used only when there are no
	  		// plans. Any plan at all hides the help and switches to the secondary background.
	  		if (plans != null && plans.size() >= 1) {
				rTestPlanHelp.setVisibility(View.GONE);
				setListBackground(R.color.background_secondary);
			} else {
				rTestPlanHelp.setVisibility(View.VISIBLE);
				setListBackground(R.color.background_default);
			}
		  	fabTestPlanAdd.setOnClickListener(this);
		  	
		  	viewItem = new RelativeLayout[plans.size()];
		  	viewFrameAllTests = new FrameLayout[plans.size()];

		  	contItems.removeAllViews();
		  	// Holds the id of the last card added, which the next card is placed BELOW. 0 means no
		  	// card yet, so the first card sits at the top.
		  	int liId = 0;

	  		for (int i = 0; i<plans.size(); i++) {

	  			View view = buildItemView(plans.get(i), liId, i);

				// A null view means the plan had no tests. The anchor is left unchanged, so the
				// next card still stacks under the previous visible one.
				if (view != null) {
					contItems.addView(view);
					liId = view.getId();
				}

	  		}
	  }

	  private View buildItemView(TestPlan plan, int anchorId, int itemIndex) {

  		// Returning early for zero tests also protects the percentage divisions and the last-test
  		// lookup below from a zero count or an empty list.
  		if(plan.getTestsCount()<1) return null;

		viewItem[itemIndex] = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_testplan_list_item, null);;
		// itemIndex+1 keeps every card id positive, which buildView relies on when it treats
		// anchor 0 as "no card above".
		viewItem[itemIndex].setId(itemIndex+1);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


		viewItem[itemIndex].setTag(new MyTag(plan, itemIndex));
		viewItem[itemIndex].setOnClickListener(this);

		params.setMargins(0, 0, 0, 10);

		// Only later cards get a BELOW rule, and the first card keeps the default top position.
		if(anchorId>0)
			params.addRule(RelativeLayout.BELOW, anchorId);
		viewItem[itemIndex].setLayoutParams(params);

		// For example, plan index 0 gets frame id 100 and plan index 3 gets 103.
		viewFrameAllTests[itemIndex] = viewItem[itemIndex].findViewById(R.id.FragmentAllTestsView);
		// Each item's tests frame needs its own id. The fragment transaction in
		// showAllTestsFragment finds its container by this id.
		viewFrameAllTests[itemIndex].setId(itemIndex+100);


		TextView tvPlanName = viewItem[itemIndex].findViewById(R.id.TextViewTestPlanName);
		tvPlanName.setTypeface(AppLib.typefaceBold);
		tvPlanName.setText(plan.getName());

		TextView tvPlanStrategy = viewItem[itemIndex].findViewById(R.id.TextViewTestPlanStrategy);
		tvPlanStrategy.setTypeface(AppLib.typefaceNormal);
		// The enum's value() is used directly as an index into the string array, so array order
		// must match the enum values. The status text below works the same way.
		tvPlanStrategy.setText(getResources().getStringArray(R.array.spinnerStudyStrategy)[plan.getStrategy().value()]);

		TextView tvPlanStatus = viewItem[itemIndex].findViewById(R.id.TextViewTestPlanStatus);
		tvPlanStatus.setTypeface(AppLib.typefaceBold);
		tvPlanStatus.setText(getResources().getStringArray(R.array.TestPlanStatus)[plan.getStatus().value()]);

		// Integer division truncates. For example, 7 of 9 completed gives 700/9 = 77, so "77%".
		// The count is at least 1 here.
		String progress = String.valueOf(100*plan.getTestsCompleted()/plan.getTestsCount())+"%";
		TextView tvProgress = viewItem[itemIndex].findViewById(R.id.TextViewProgress);
		tvProgress.setTypeface(AppLib.typefaceBold);
		tvProgress.setText(progress);
		((TextView) viewItem[itemIndex].findViewById(R.id.TextViewProgressUnit)).setTypeface(AppLib.typefaceNormal);
		((TextView) viewItem[itemIndex].findViewById(R.id.TextViewProgressDetail)).setTypeface(AppLib.typefaceNormal);

		CircleProgressView circleProgressView = viewItem[itemIndex].findViewById(R.id.CircleProgressBar);
		circleProgressView.setTextEnabled(true);
		circleProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
		// The ring animates to the same truncated percentage over 2000 ms. It ends with its
		// built-in text off, because TextViewProgress shows the number.
		circleProgressView.setProgressWithAnimation(100*plan.getTestsCompleted()/plan.getTestsCount(),2000);
		circleProgressView.setTextEnabled(false);


		// Short date style in the locale from LangManager.getOriginalLocale.
		DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
		TextView tvDateStart = (TextView) viewItem[itemIndex].findViewById(R.id.TextDateStart);
		tvDateStart.setTypeface(AppLib.typefaceNormal);

		tvDateStart.setText(f.format(new Date(plan.getDateStartMilis())));

		TextView tvDateEnd = (TextView) viewItem[itemIndex].findViewById(R.id.TextDateEnd);
		tvDateEnd.setTypeface(AppLib.typefaceNormal);

		// The end date is the latest test start date when one is known (positive). Otherwise it is
		// the start date of the last test in the plan's list, which needs the tests loaded by
		// loadData.
		long endMilis = plan.getTestsMaxDateStart() > 0
				? plan.getTestsMaxDateStart()
				: plan.getTests().get(plan.getTestsCount() - 1).getDateStartMilis();
		tvDateEnd.setText(f.format(new Date(endMilis)));

		TextView tvPlanWeekDays = viewItem[itemIndex].findViewById(R.id.TextViewWeekDays);
		tvPlanWeekDays.setTypeface(AppLib.typefaceBold);
		String planDaysShort = plan.getDaysShortString(getContext());
		if (planDaysShort != null) {
			// Normalizes separators. For example, "Mon,Tue,  Wed" becomes "Mon, Tue, Wed". A null
			// string is passed to the view unchanged.
			planDaysShort = planDaysShort.replaceAll(",\\s*", ", ");
		}
		tvPlanWeekDays.setText(planDaysShort);

		TextView tvNavigTests = viewItem[itemIndex].findViewById(R.id.TextViewNavigTests);
		tvNavigTests.setTypeface(AppLib.typefaceBold);
		tvNavigTests.setOnClickListener(this);
		// Each link gets its own MyTag, but all of them point to the same plan and array index.
		tvNavigTests.setTag(new MyTag(plan, itemIndex));

		TextView tvNavigStats = viewItem[itemIndex].findViewById(R.id.TextViewNavigStats);
		tvNavigStats.setTypeface(AppLib.typefaceBold);
		tvNavigStats.setOnClickListener(this);
		tvNavigStats.setTag(new MyTag(plan, itemIndex));

		TextView tvNavigEdit = viewItem[itemIndex].findViewById(R.id.TextViewNavigEdit);
		tvNavigEdit.setTypeface(AppLib.typefaceBold);
		tvNavigEdit.setOnClickListener(this);
		tvNavigEdit.setTag(new MyTag(plan, itemIndex));

		TextView tvReschedule = viewItem[itemIndex].findViewById(R.id.TextViewRescheduleMissed);
		int missedCount = plan.getMissedTestsCount();
		// The reschedule link appears, with its count, only when the plan has missed tests.
		// Otherwise it is removed from the layout and gets no listener.
		if (missedCount > 0) {
			tvReschedule.setText(getString(R.string.t_testplan_reschedule_missed, missedCount));
			tvReschedule.setTypeface(AppLib.typefaceBold);
			tvReschedule.setVisibility(View.VISIBLE);
			tvReschedule.setOnClickListener(this);
			tvReschedule.setTag(new MyTag(plan, itemIndex));
		} else {
			tvReschedule.setVisibility(View.GONE);
		}

		TextView tvNavigDelete = viewItem[itemIndex].findViewById(R.id.TextViewNavigDelete);
		tvNavigDelete.setTypeface(AppLib.typefaceBold);
		tvNavigDelete.setOnClickListener(this);
		tvNavigDelete.setTag(new MyTag(plan, itemIndex));

		View contItem = viewItem[itemIndex].findViewById(R.id.ContItem);
		// Padding is captured before the background swap so it can be restored afterwards.
		int pad_start = contItem.getPaddingLeft();
		int pad_top = contItem.getPaddingTop();
		int pad_end = contItem.getPaddingRight();
		int pad_bottom = contItem.getPaddingBottom();

		// Only ACTIVE plans get the plain rounded card, and every other status uses the
		// completed-plan style.
		if (plan.getStatus() == EnumTestPlanStatus.ACTIVE) {
			contItem.setBackgroundResource(R.drawable.rounded_layout);
		} else {
			contItem.setBackgroundResource(R.drawable.rounded_layout_test_plan_completed);
		}

		// setting a background resource resets the padding
		contItem.setPadding(pad_start, pad_top, pad_end, pad_bottom);

  		return viewItem[itemIndex];
  	}
      
  	
	@Override
	public void onClick(View v) {
		// preventing double, using threshold of 500 ms
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
	        return;
	    // The timestamp is updated only for accepted clicks, so repeated taps within 500 ms of one
	    // accepted click are all dropped.
	    mLastClickTime = SystemClock.elapsedRealtime();

	  	if (v.getId()==R.id.FabTestPlanAdd || v.getId() == R.id.ButtonCreatePlan) {
			((TestPlanActivity) getActivity()).setLastOpenPageIdx(0);
			Intent intent = new Intent(getActivity(), TestPlanCreateWizardActivity.class);
			createPlanLauncher.launch(intent);
		}
	  	else if (v.getId()==R.id.TextViewNavigDelete) {
	  		deletePlan(v);
	  	}
	  	else if (v.getId()==R.id.TextViewNavigEdit) {
	  		MyTag tag = (MyTag) v.getTag();

	  		((TestPlanActivity) getActivity()).setLastOpenPageIdx(0);
	  		Intent intent = new Intent(getActivity(), TestPlanEditActivity.class);
	  		intent.putExtra(Constants.BUNDLE_PLAN_ID, tag.testPlan.getPlanId());
	  		editPlanLauncher.launch(intent);
	  	}
	  	else if (v.getId()==R.id.TextViewRescheduleMissed) {
	  		MyTag tag = (MyTag) v.getTag();
	  		rescheduleMissed(tag);
	  	}
	  	else if (v.getId()==R.id.TextViewNavigStats) {
	  		MyTag tag = (MyTag) v.getTag();

	  		((TestPlanActivity) getActivity()).setLastOpenPageIdx(0);
	  		// Stats open only for a plan with a positive id.
	  		if(tag.testPlan!=null && tag.testPlan.getPlanId()>0) {
	  			Intent intent = new Intent(getActivity(), StatsTabsContainerActivity.class);
	  			intent.putExtra(Constants.BUNDLE_PLAN_ID, tag.testPlan.getPlanId());
	  			((TestPlanActivity) getActivity()).startActivityWithAnim(intent);
	  		}
	  	}
	  	else if (v.getId()==R.id.TextViewNavigTests) {
	  		MyTag tag = (MyTag) v.getTag();

	  		((TestPlanActivity) getActivity()).setLastOpenPageIdx(0);

	  		// The frame is found by the tag's index into viewFrameAllTests. Hiding just sets GONE
	  		// and leaves the fragment in place. Showing replaces it with a new fragment, so each
	  		// opening loads the tests again.
	  		FrameLayout frameAllTests = viewFrameAllTests[tag.viewIndex];
	  		if(frameAllTests.getVisibility()==View.VISIBLE) {
	  			frameAllTests.setVisibility(View.GONE);
	  		}
	  		else {
	  			frameAllTests.setVisibility(View.VISIBLE);
	  			showAllTestsFragment(frameAllTests.getId(), tag.testPlan.getPlanId());
	  		}
	  	}
	}

	/**
	 * The message joins an explanation with an optional action hint. The "take me to settings"
	 * checkbox, checked by default, is offered only when notifications are off and no system
	 * permission prompt will be shown.
	 */
	private void showPlanCreatedNotificationDialog(boolean notificationWanted) {
		Bundle args = new Bundle();
		args.putString(Constants.BUNDLE_DIALOG_OK_TITLE, getString(R.string.testplan_created_title));
		String action = NotificationPermissionManager.getNotificationActionHint(
				getActivity(),
				notificationWanted,
				getString(R.string.testplan_created_allow_notifications),
				getString(R.string.testplan_created_notifications_disabled),
				getString(R.string.testplan_created_notifications_app_disabled));
		String text = "\n\n" + getString(R.string.testplan_created_notifications_explain);
		if (action != null) {
			text += "\n\n" + action;
		}
		args.putString(Constants.BUNDLE_DIALOG_OK_TEXT, text);
		final boolean showCheckbox = !NotificationPermissionManager.willShowSystemPermissionPrompt(getActivity())
				&& !NotificationPermissionManager.areNotificationsEnabled();
		if (showCheckbox) {
			args.putString(Constants.BUNDLE_DIALOG_OK_CHECKBOX_TEXT, getString(R.string.t_take_me_to_system_settings));
			args.putBoolean(Constants.BUNDLE_DIALOG_OK_CHECKBOX_CHECKED, true);
		}
		DialogOk dialog = new DialogOk();
		dialog.setArguments(args);
		dialog.setOnButtonClickListener(ok -> {
			if (!ok) return;
			// With the checkbox shown but unchecked, OK just closes the dialog without any
			// settings action.
			if (showCheckbox && !dialog.isCheckboxChecked()) return;
			// The flag is raised before resolving so that onResume can re-check notifications when
			// the user comes back from system settings.
			if (!NotificationPermissionManager.areNotificationsEnabled()) {
				pendingNotificationSettingsReturn = true;
			}
			// The callback turns on the today-tests notification preference when the issue is
			// resolved through it.
			NotificationPermissionManager.resolveNotificationIssue(
					getActivity(), notificationWanted,
					() -> PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(true));
		});
		dialog.show(requireActivity().getSupportFragmentManager(), "tag_dialog_ok");
	}

	/**
	 * Uses the activity's list object directly. Tests are loaded before loadInfoFromTests, since
	 * the card data is derived from them.
	 */
	private void loadData() {
		plans = ((TestPlanActivity) getActivity()).getTestPlans();

		for (int i=0; i<plans.size(); i++) {
			plans.get(i).loadTests();
			plans.get(i).loadInfoFromTests();
		}
	}

	/**
	 * The activity reloads first, so loadData picks up the updated list. The alarm is set up again
	 * so notifications follow the changed schedule.
	 */
	private void refreshAfterPlanChange() {
		((TestPlanActivity) getActivity()).loadData();
		loadData();
		buildView();
		((TestPlanActivity) getActivity()).setFlagRefreshFragment(1);
		NotificationEventReceiver.setupAlarm(AppLib.getContext());
	}

	/**
	 * The missed count is read when the dialog is built and is shown in its confirmation text.
	 */
	private void rescheduleMissed(MyTag tag) {
		final TestPlan plan = tag.testPlan;
		final int missedCount = plan.getMissedTestsCount();
		AlertDialog.Builder alert = Helper.getAlertDialogBuider(getActivity());
		alert.setMessage(getString(R.string.t_testplan_reschedule_missed_confirm, missedCount));
		alert.setPositiveButton(getString(R.string.dialog_yes), (dialog, whichButton) -> {
			dialog.dismiss();
			// Reschedules with the plan's current name, day count, weekdays and strategy. A false
			// result shows the no-days message and leaves the list unchanged.
			if (plan.applyReschedule(plan.getName(), plan.getLearningDaysCount(),
					plan.getWeekDays(), plan.getStrategy(), true)) {
				refreshAfterPlanChange();
			} else {
				ToastHandler.showToast(getActivity(), getString(R.string.t_testplan_edit_no_days), Toast.LENGTH_LONG);
			}
		});
		alert.setNegativeButton(getString(R.string.dialog_no), (dialog, whichButton) -> dialog.dismiss());
		alert.create();
		alert.show();
	}

	private void deletePlan(final View v) {
		MyTag tag = (MyTag) v.getTag();

		AlertDialog.Builder alert = Helper.getAlertDialogBuider(getActivity());
		alert.setMessage(getString(R.string.dialog_testplan_delete));
		alert.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {

				// Same reload sequence as refreshAfterPlanChange, except that the notification
				// alarm is not set up again.
				tag.testPlan.delete();
				((TestPlanActivity) getActivity()).loadData();
				loadData();
				buildView();
				((TestPlanActivity) getActivity()).setFlagRefreshFragment(1);

				dialog.dismiss();
		  }
		});
		alert.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.dismiss();
		  }
		});
		alert.create();
		alert.show();
  	}

  	/**
  	 * Links a card's view to its plan and to its index in viewItem and viewFrameAllTests.
  	 */
  	private class MyTag {
  		TestPlan testPlan;
  		int viewIndex;

  		public MyTag(TestPlan testPlan, int index) {
  			this.testPlan = testPlan;
  			this.viewIndex = index;
		}
	}

  	/**
  	 * Uses the activity's fragment manager with replace, so toggling a card open again swaps out
  	 * the earlier instance instead of stacking a new one. The embedded flag is passed in the
  	 * fragment's arguments.
  	 */
  	private void showAllTestsFragment(int frameAllTestsId, int planId) {
  		FragmentManager fm = getActivity().getSupportFragmentManager();
  		FragmentTransaction ft = fm.beginTransaction();
  		TestPlanFragmentAllTestsView frgViewAllTests = new TestPlanFragmentAllTestsView();


		Bundle b = new Bundle();
		b.putInt(Constants.BUNDLE_PLAN_ID, planId);
		b.putBoolean(Constants.BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED, true);
		frgViewAllTests.setArguments(b);

  		ft.replace(frameAllTestsId, frgViewAllTests).commit();
  	}

}
