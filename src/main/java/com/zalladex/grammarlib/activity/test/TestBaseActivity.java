/*
 * Runs one multiple-choice test screen and is extended by concrete activities that supply the Test
 * through setTest and decide through answerHandler whether the test goes on. After setup, either
 * plain TextViews or two asset-page WebViews (math mode) show each question, and its options are
 * shuffled onto up to eight buttons, lettered cards or a True/False swipe card, depending on
 * questionMode. An answer maps the shuffled position back to the original option, records it in
 * the Test, colours and animates the result, then continues to the next question or to stop(). The
 * UI thread and a background AsyncTask share the test object and the finishedBackgroundTask flag;
 * the task ticks the timer every 100 ms. Call order matters: views must be ready (startWhenReady)
 * and setTest must have run before loadQuestion reads the test.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogCalc;
import com.zalladex.grammarlib.activity.dialog.DialogExitTest;
import com.zalladex.grammarlib.activity.dialog.DialogLearn;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo;
import com.zalladex.grammarlib.activity.placement.PlacementTestFinishedActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.lib.AnswerAnimationCallback;
import com.zalladex.grammarlib.lib.ChoiceButtonAnimator;
import com.zalladex.grammarlib.lib.ChoiceCardsController;
import com.zalladex.grammarlib.lib.GapAnswerAnimator;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.QuestionTypeHelper;
import com.zalladex.grammarlib.lib.SVGHelper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.lib.SwipeCardController;
import com.zalladex.grammarlib.lib.WebGapMarker;
import com.zalladex.grammarlib.lib.fabricview.FabricView;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

abstract public class TestBaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Character-count thresholds for smaller fonts: question text over 50 chars gets the normal
     * size and over 200 the small size, the math WebView compares against 30, and answer text over
     * 35 (or over 25 when an explanation is also shown) drops from big to normal.
     */
    private final static int TEXT_LENGTH_TO_DECREASE_FONT_SIZE = 50;
    private final static int TEXT_LENGTH_TO_DECREASE_FONT_SIZE_MATH = 30;
    private final static int TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE = 200;
    private final static int TEXT_LENGTH_ANSWER_TO_DECREASE_FONT_SIZE = 35;
    private final static int TEXT_LENGTH_ANSWER_WITH_EXPL_TO_DECREASE_FONT_SIZE = 25;

    /**
     * Slide-up and slide-down animations for the drawing-pad container, loaded in onCreate and
     * started from onClick when the pen or close icon is tapped.
     */
    Animation animNotesIn, animNotesOut;

    private Test test;
    // tu sa mi da nastavit pocet buttonov
    private final int buttonCount = 8;//max 8
    /**
     * One debounce timestamp shared by the option buttons, onClick, onChoiceCardClick and
     * onTrueFalseSwipe, so a second tap of any kind within 300 ms of the last one is dropped.
     */
    private long mLastClickTime = 0;
    private int fontSizeDefaultLarge;
    private int fontSizeDefaultSmall;
    private int fontSizeDefaultNormal;
    private int fontSizeDefaultBigPlus;
    private int fontSizeDefaultBig;

    protected TextView tvTimer;
    private TextView tvQuestion;
    private TextView tvAnswer;
    private TextView tvExplanation;
    private TextView tvQuestionIntro;
    private TextView tvAnswerLabel;
    private TextView tvErrorCount;
    private TextView tvCorrectCount;
    private ImageView iNext;
    /**
     * Used twice: as the fade-in duration of each new question and as the delay before the next
     * question (or stop) once an answer has been shown; 0 means both happen immediately.
     */
    private int questionAnimDelay = 0;
    protected ProgressBar progressBar;
    private RelativeLayout contQuestion;
    private RelativeLayout contAnswer;
    protected RelativeLayout rlErrorCountCont;
    protected RelativeLayout rlLivesContainer;
    protected RelativeLayout rlAnswerText;
    private ImageView iDifficulty;
    private ImageView iYesNo;
    RelativeLayout contFabricView;
    FabricView fabricView;
    /**
     * Each visible button's tag holds its 1-based position in the shuffled option order; hidden
     * buttons carry tag 0.
     */
    private Button[] buttons;
    protected SoundPoolPlayer player;

    /**
     * Started at the end of onCreate and cancelled in onDestroy; its loop only ends when
     * finishedBackgroundTask becomes true.
     */
    protected BackgroundTask backgroundTask;
    private ImageView iCalculator;
    private ImageView iLearn;
    protected boolean finishedBackgroundTask=false;
    /**
     * Set by answer() and cleared only by loadQuestion, so each question accepts a single answer
     * from buttons, cards or swipes.
     */
    private boolean answered=false;
    /**
     * When true the user advances with the iNext icon; when false the next question loads by
     * itself after questionAnimDelay.
     */
    private boolean isNextButton=false;
    private String lastUserTestChoiceStr;//toto sa pouziva len pri report bug
    /**
     * Set in buildView for plain mode, or in onPageFinished of the question page for math mode,
     * right before startWhenReady is called.
     */
    protected boolean viewsLoaded=false;
    protected boolean testPrepared=false;
    protected boolean isLastAnswerCorrect=false;
    /**
     * 1-based position of the correct option inside the shuffled order, recomputed by
     * getShuffledOptions for every question; -1 until the first question is laid out.
     */
    protected int correctAnswerIndex=-1;

    /**
     * Mode values chosen per question by detectQuestionMode: lettered questions show their options
     * as cards, true/false questions use the swipe card with False fixed on the first button and
     * True on the second.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_LETTERED = 1;
    private static final int MODE_TRUE_FALSE = 2;
    private int questionMode = MODE_DEFAULT;
    private QuestionTypeHelper.Lettered lettered;
    /**
     * Count of consecutive correct answers; the streak badge is only shown once it reaches
     * ANSWER_STREAK_MIN (3).
     */
    private int answerStreak = 0;
    private static final int ANSWER_STREAK_MIN = 3;
    private android.animation.ObjectAnimator progressAnim;
    private ImageView iAnswerStreak;
    private TextView tvAnswerStreak;
    private ChoiceButtonAnimator buttonAnimator;
    /**
     * True only when the math question HTML was rebuilt by WebGapMarker, which lets
     * startAnswerAnimation fly the answer into gaps measured inside the WebView.
     */
    private boolean webGapsMarked = false;
    /**
     * The swipe card peeks after 600 ms, and only while the stored hint counter is below 3; a real
     * swipe sets the counter straight to 3.
     */
    private static final long SWIPE_PEEK_DELAY = 600;
    private static final int SWIPE_PEEK_TIMES = 3;
    private LinearLayout contSwipeHint, contChoiceToolbar, contChoiceResult, contChoiceFooter;
    private TextView tvSwipeTrue, tvSwipeFalse;
    /**
     * Generation counter for the WebView gap measurement: every increment, including the one in
     * cancelGapAnimation, makes older JavaScript results and fallback timers ignore themselves.
     */
    private int webGapRequest = 0;
    private boolean animationsOn = false;
    /**
     * -1 means the layout margin has not been captured yet; detectQuestionMode stores the real
     * value on first use.
     */
    private int tvQuestionDefaultTopMargin = -1;
    /**
     * Holds the intro when it is shown in place of an empty question text; loadQuestion then hides
     * the separate intro view, and answerPlain reuses it as the question.
     */
    private String introAsQuestionText = null;
    private ChoiceCardsController choiceCards;
    private LinearLayout contChoiceCards;
    private TextView tvChoiceExplanation;
    private GapAnswerAnimator gapAnimator;
    /**
     * Original (unshuffled) index of the "true" option, 0 or 1, when the question is treated as
     * true/false; -1 otherwise.
     */
    private int trueOptionIndex = -1;
    /**
     * Tells the swipe card animation whether the card was already dragged off by the user or must
     * be animated from a button tap.
     */
    private boolean answerFromSwipe = false;
    private SwipeCardController swipeCard;
    private static final int PEN_WIDTH = 8;
    /**
     * Records of icons reparented into the choice toolbar, kept so moveAnswerIconsToToolbar can
     * put them back in reverse order.
     */
    private final List<MovedView> movedIcons = new ArrayList<>();

    WebView vMathQuestion;
    WebView vMathAnswer;
    /**
     * Asset page chosen for the current screen size; both the question and answer WebViews load it
     * and are then filled through JavaScript.
     */
    private String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();
    /**
     * The progress bar maximum is questionCount × 100, so the animator can move through 100
     * sub-steps per question; with 10 questions the max is 1000 and step 3 maps to 300.
     */
    private static final int PROGRESS_SCALE= 100;

    private int fontSizeWebViewLarge;
    private int fontSizeWebViewSmall;
    private int fontSizeWebViewNormal;
    /**
     * -1 until setWebViewBottomSpace records the WebView's layout bottom margin, which later
     * spaces are added to.
     */
    private int webViewDefaultBottomMargin = -1;
    /**
     * Current rule state of the question WebView, so setWebViewLetteredLayout only rewrites layout
     * params on a real change.
     */
    private boolean webViewLetteredLayout = false;
    /**
     * Generation counter for height measurements; fitQuestionWebViewHeight and layout switches
     * both increment it so an older JavaScript result cannot resize the WebView.
     */
    private int webHeightRequest = 0;

    /**
     * Maps each shown position to its original option index, e.g. [2, 0, 1] means the first button
     * shows original option 2.
     */
    protected List<Integer> shuffledAnswerIndices;


    /**
     * Entry point for subclasses, which pass the question fade/advance delay and whether a Next
     * icon is used. Font sizes are read before buildView because buildView can already call
     * startWhenReady in plain mode, and the timer task is started only after the views exist.
     */
    protected void onCreate(Bundle savedInstanceState, int questionAnimDelay, boolean isNextButton) {
      super.onCreate(savedInstanceState);
      super.init();

      this.isNextButton = isNextButton;
      this.questionAnimDelay= questionAnimDelay;

      // On false nothing else is built; onDestroy returns early when isWebViewUnavailable() is
      // true, before touching the WebViews or backgroundTask.
      if (!ensureWebViewOrFinish()) return;

      setContentView(R.layout.activity_test);
      getMyActionBar().setDisplayHomeAsUpEnabled(true);

      // zisti defaultnu velkost fontu pre rozne screen size
      fontSizeDefaultLarge = Helper.pxToDp((int)getResources().getDimension(R.dimen.text_large));
      fontSizeDefaultSmall = Helper.pxToDp((int)getResources().getDimension(R.dimen.text_small));
      fontSizeDefaultNormal = Helper.pxToDp((int)getResources().getDimension(R.dimen.text_normal));
      fontSizeDefaultBigPlus = Helper.pxToDp((int)getResources().getDimension(R.dimen.text_bigplus));
      fontSizeDefaultBig = Helper.pxToDp((int)getResources().getDimension(R.dimen.text_big));

      fontSizeWebViewLarge =  Helper.pxToDp((int)getResources().getDimension(R.dimen.text_webview_large));
      fontSizeWebViewSmall =  Helper.pxToDp((int)getResources().getDimension(R.dimen.text_webview_small));
      fontSizeWebViewNormal =  Helper.pxToDp((int)getResources().getDimension(R.dimen.text_webview_normal));


        buildView();
        player = SoundPoolPlayer.getInstance();

          animNotesIn = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up);
            animNotesOut = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_down);
        // Lets the hardware volume keys adjust the music stream while the test is open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        backgroundTask = new BackgroundTask();
        backgroundTask.execute();

    }

    /**
     * Settings is consumed without any action, Support Us opens its own activity, and the home
     * arrow shows the same quit dialog as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      int id = item.getItemId();

      if (id == R.id.action_settings) {
        return true;
      }else if(id== R.id.action_support_us){
        Intent intent = new Intent(this, SupportUsActivity.class);
        startActivity(intent);
        return true;
      }else if(id==android.R.id.home){
        onBackPressed(getString(R.string.dialog_quit_test_txt));
        return true;
      }

      return super.onOptionsItemSelected(item);
    }

  /**
   * Stops running animations first, so no animator touches a view afterwards; the WebView fields
   * are set to null, which the posted load in buildForMath checks before using them. Setting
   * finishedBackgroundTask ends the timer loop.
   */
  @Override
  public void onDestroy(){
    if (isWebViewUnavailable()) {
      super.onDestroy();
      return;
    }
    cancelGapAnimation();
    vMathQuestion = destroyWebView(vMathQuestion);
    vMathAnswer = destroyWebView(vMathAnswer);

    super.onDestroy();
    backgroundTask.cancel(true);
    finishedBackgroundTask = true;
  }

  /**
   * Blanks the page, detaches the WebView from its parent and destroys it; any exception is
   * ignored so teardown continues. Returning null lets the caller clear its field in the same
   * statement.
   */
  private WebView destroyWebView(WebView webView) {
    try {
        if (webView != null) {
            webView.loadUrl("about:blank");
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    } catch (Exception ignored) {
    }
    return null;
  }

    /**
     * Looks up every view, applies typefaces and listeners, and creates the card, swipe and button
     * animators. In plain mode readiness is signalled at the end; in math mode it waits for the
     * question page to load.
     */
    protected void buildView() {
    contQuestion=findViewById(R.id.ContQuestion);
    contAnswer=findViewById(R.id.ContAnswer);
    if (AppLib.isMathView()) {
        // Math mode splits the screen by weight: 0.6 for the question container and 0.4 for the
        // answer container.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.6f);
        layoutParams.setMargins(5, 5, 5, 5);
        contQuestion.setLayoutParams(layoutParams);
        layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f);
        layoutParams.setMargins(5, 5, 5, 5);
        contAnswer.setLayoutParams(layoutParams);
    }
    rlErrorCountCont=findViewById(R.id.ErrorCountContainer);
    rlLivesContainer=findViewById(R.id.LivesContainer);
    rlAnswerText=findViewById(R.id.ContAnswerText);
    tvTimer=findViewById(R.id.TextViewRoundDuration);
    tvTimer.setTypeface(AppLib.typefaceLite);
    ImageView iTimer=findViewById(R.id.IconStopwatch);
    // Only the timer views are hidden; the background task still runs and updates the invisible
    // text.
    if(!getPrefManager().isTestTimerEnabled()){
      tvTimer.setVisibility(View.GONE);
      iTimer.setVisibility(View.GONE);
    }
    tvErrorCount=findViewById(R.id.TextViewErrorCountVal);
    tvErrorCount.setTypeface(AppLib.typefaceLite);
    iAnswerStreak = findViewById(R.id.IconAnswerStreak);
    tvAnswerStreak = findViewById(R.id.TextViewAnswerStreakVal);
    if (tvAnswerStreak != null) tvAnswerStreak.setTypeface(AppLib.typefaceBold);
    tvCorrectCount=findViewById(R.id.TextViewCorrectCountVal);
    tvCorrectCount.setTypeface(AppLib.typefaceLite);
    tvQuestion=findViewById(R.id.TextViewQuestion);
    tvQuestion.setTypeface(AppLib.typefaceLite);
    tvQuestion.setMovementMethod(new ScrollingMovementMethod());
    // Returning false lets the TextView still handle the touch itself, while the parent is told
    // not to steal the scroll gesture.
    tvQuestion.setOnTouchListener((v, m) -> {
      // let the question text scroll itself instead of the parent
      v.getParent().requestDisallowInterceptTouchEvent(true);
      return false;
       });
    tvAnswer=findViewById(R.id.TextViewAnswer);
    tvAnswer.setTypeface(AppLib.typefaceLite);
    tvExplanation=findViewById(R.id.TextViewExplanation);
    tvExplanation.setTypeface(AppLib.typefaceLiteItalic);
    tvQuestionIntro=findViewById(R.id.TextViewQuestionIntro);
    tvQuestionIntro.setTypeface(AppLib.typefaceLiteItalic);
    tvAnswerLabel=findViewById(R.id.TextViewAnswerLabel);
    tvAnswerLabel.setTypeface(AppLib.typefaceLite);
    TextView tvQuestionLabel=findViewById(R.id.TextViewQuestionLabel);
    tvQuestionLabel.setTypeface(AppLib.typefaceLite);
    TextView notesLabel=findViewById(R.id.TextViewNotes);
    notesLabel.setTypeface(AppLib.typefaceNormal);

    iDifficulty=findViewById(R.id.ImgDifficulty);
    ImageView iBug=findViewById(R.id.ImageBug);
    iBug.setOnClickListener(this);
    iCalculator=findViewById(R.id.ImageCalculator);
    iCalculator.setOnClickListener(this);

    iLearn=findViewById(R.id.ImageLearn);
    iLearn.setOnClickListener(this);
    // Without this branch the pen, rubber and close icons get no listeners and keep their layout
    // visibility.
    if(!AppLib.HIDE_TEST_PEN) {
        ImageView iPen = findViewById(R.id.ImagePen);
        iPen.setVisibility(View.VISIBLE);
        iPen.setOnClickListener(this);
        ImageView iClose = findViewById(R.id.ImageFabricClose);
        iClose.setOnClickListener(this);
        ImageView iRubber = findViewById(R.id.ImageRubber);
        iRubber.setOnClickListener(this);
    }

    progressBar=findViewById(R.id.ProgressBar);

    iNext=findViewById(R.id.ImgNext);
    iNext.setOnClickListener(this);

    // Resource IDs are built as "Button1".."Button8", so the layout must contain that many
    // buttons.
    buttons = new Button[buttonCount];
    for(int i = 0; i < buttonCount; i++) {
      //Find ResourceID
      int id = getButtonResourceId(i);
      buttons[i] = findViewById(id);
      buttons[i].setVisibility(View.GONE);
      buttons[i].setTypeface(AppLib.typefaceBold);
      //Set onClick listener to each Button
      buttons[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // Preventing multiple clicks, using threshold of 0.3 second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 300){//preventuj dvojklik!!!
              return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();
          // Hidden buttons are ignored, and the tag gives the 1-based shuffled position that
          // answer() expects.
          if (!answered && v.getVisibility() == View.VISIBLE) {
            int answer = (Integer) v.getTag();
            answer(answer, (Button) v);
          }
        }
      });
    }

    iYesNo=findViewById(R.id.ImageViewYesNo);
    buttonAnimator = new ChoiceButtonAnimator(this);
    contChoiceToolbar = findViewById(R.id.ContChoiceToolbar);
    contChoiceResult = findViewById(R.id.ContChoiceResult);
    contChoiceCards = findViewById(R.id.ContChoiceCards);
    contChoiceFooter = findViewById(R.id.ContChoiceFooter);
    // Choice cards exist only when all four containers are in the layout; if choiceCards stays
    // null, detectQuestionMode never picks the lettered mode.
    if (contChoiceCards != null && contChoiceFooter != null && contChoiceToolbar != null && contChoiceResult != null) {
      choiceCards = new ChoiceCardsController(this, contChoiceCards);
      tvChoiceExplanation = findViewById(R.id.TextViewChoiceExplanation);
      tvChoiceExplanation.setTypeface(AppLib.typefaceLiteItalic);
    }
    // In plain mode the question TextView is passed as an extra argument to the swipe controller;
    // math mode adds the question WebView as a touch source later in buildForMath.
    swipeCard = AppLib.isMathView()
            ? new SwipeCardController(this, contQuestion, contQuestion)
            : new SwipeCardController(this, contQuestion, contQuestion, tvQuestion);
    contSwipeHint = findViewById(R.id.ContSwipeHint);
    tvSwipeFalse = findViewById(R.id.TextViewSwipeFalse);
    tvSwipeTrue = findViewById(R.id.TextViewSwipeTrue);
    // Finished swipes become answers through onTrueFalseSwipe, and drag progress scales the
    // True/False buttons and hint texts.
    swipeCard.setListener(new SwipeCardController.Listener() {
      @Override public void onSwipe(boolean isTrue) { onTrueFalseSwipe(isTrue); }
      @Override public void onDragProgress(float progress) { setTrueFalseButtonsDrag(progress); }
    });

    // Math mode defers viewsLoaded and startWhenReady to the question page's onPageFinished.
    if(AppLib.isMathView()){

      buildForMath();

  } else {
    viewsLoaded = true;
    startWhenReady();
  }


  // Looked up after startWhenReady may already have run in plain mode, which is why loadQuestion
  // null-checks contFabricView.
  contFabricView=findViewById(R.id.ContFabricView);
  fabricView=findViewById(R.id.FabricView);

  fabricView.setBackgroundColor(Color.TRANSPARENT);
  fabricView.setSize(PEN_WIDTH);

}

    /**
     * Prepares both WebViews with JavaScript, no cache and UTF-8 and loads the same asset page
     * into each. Only the question page's load is observed; its completion starts the test through
     * startWhenReady.
     */
    private void buildForMath() {
    tvQuestion.setVisibility(View.GONE);
    rlAnswerText.setVisibility(View.GONE);
    vMathQuestion = findViewById(R.id.WebViewQuestion);
    vMathQuestion.setVisibility(View.VISIBLE);
    // swipe gestures may also start on the question WebView
    if (swipeCard != null) swipeCard.addTouchSource(vMathQuestion, false);
    // In math mode the cards sit below the question WebView instead of the TextView.
    if (contChoiceCards != null && contChoiceCards.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      ((RelativeLayout.LayoutParams) contChoiceCards.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.WebViewQuestion);
    }
    WebSettings webSettings = vMathQuestion.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setDefaultFontSize(fontSizeWebViewLarge);
    webSettings.setDefaultTextEncodingName("utf-8");

    // The load is posted to run after the current layout pass; the null check covers an activity
    // already destroyed by then.
    vMathQuestion.post(new Runnable() {
            @Override
            public void run() {
                    if (vMathQuestion == null) return; // uz bola aktivita znicena (napr. spat) - WebView uz nema kde nacitat
                    vMathQuestion.loadUrl("file:///android_asset/" + htmlFile);
                    vMathQuestion.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            viewsLoaded = true;
                            startWhenReady();
                        }
                    });
            }
        });
    vMathAnswer = findViewById(R.id.WebViewAnswer);
    vMathAnswer.setVisibility(View.VISIBLE);
    webSettings = vMathAnswer.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setDefaultFontSize(fontSizeWebViewLarge);
    webSettings.setDefaultTextEncodingName("utf-8");
    vMathAnswer.loadUrl("file:///android_asset/"+htmlFile);

    }


    @Override
    public void onClick(View v) {

    // Preventing multiple clicks, using threshold of 0.3 second
    if (SystemClock.elapsedRealtime() - mLastClickTime < 300){//preventuj dvojklik!!!
      return;
    }

    mLastClickTime = SystemClock.elapsedRealtime();

    // Next asks for the following question; loadQuestion calls stop() itself when the test has
    // none left.
    if(v.getId() == R.id.ImgNext) {
        loadQuestion(true);
    } else if(v.getId() == R.id.ImageBug) {
       reportBug();
    } else if(v.getId() == R.id.ImagePen){
            contFabricView.setVisibility(View.VISIBLE);
            contFabricView.startAnimation(animNotesIn);
    } else if(v.getId()==R.id.ImageRubber){
        fabricView.cleanPage();
    } else if(v.getId()==R.id.ImageFabricClose){
        contFabricView.setVisibility(View.GONE);
        contFabricView.startAnimation(animNotesOut);
    } else if(v.getId()==R.id.ImageLearn){
        showDialogLearn();
    } else if(v.getId()==R.id.ImageCalculator){
        showCalculator();
    }
  }


    /**
     * Returns the trimmed intro only when the question has no attachment and its own prompt is
     * blank; e.g. prompt "  " with intro "Choose the form" returns "Choose the form", while a
     * non-blank prompt or blank intro gives null.
     */
    private String introAsQuestion(String optionsPrompt) {
        Question currentQuestion = test != null ? test.getCurrentQuestion() : null;
        if (currentQuestion == null || currentQuestion.isAttachment()) {
            return null;
        }
        // ak je text otazky prazdny, intro (zadanie) sa povysi na znenie otazky
        if (optionsPrompt != null && !optionsPrompt.trim().isEmpty()) {
            return null;
        }
        String intro = currentQuestion.getIntro() == null ? "" : currentQuestion.getIntro().trim();
        return intro.isEmpty() ? null : intro;
    }

    /**
     * The font size is taken from the current question's own text length, not from questionText,
     * so a prefix added to the displayed text does not change the size.
     */
    private void setViewQuestion(String questionText) {
        setViewQuestion(
                questionText,
                test.getCurrentQuestion().getQuestion(true).length()
        );
    }

    /**
     * Picks the size from the given length: 250 → small, 120 → normal, 40 → big. Numbers are
     * localized before the HTML is parsed.
     */
    private void setViewQuestion(String questionText, int length) {
        if (length > TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE)
            tvQuestion.setTextSize(fontSizeDefaultSmall);
        else
        if ( length > TEXT_LENGTH_TO_DECREASE_FONT_SIZE)
            tvQuestion.setTextSize(fontSizeDefaultNormal);
        else
            tvQuestion.setTextSize(fontSizeDefaultBig);

        tvQuestion.setText(Helper.fromHtml(localizeNumbers(questionText)));
    }

    /**
     * Sets the WebView default font size, then replaces the page element "content" through
     * JavaScript and re-renders jqMath when the question uses it. Non-attachment text over 200
     * chars gets the normal size, attachment text over 50 gets the small size, and every other
     * case gets the large size; e.g. an attachment with 60 chars → small, plain text of 150 chars
     * → large.
     */
    private void setViewMathQuestion(WebView webView, String questionText, int length, boolean isQuestion) {
        boolean isAttachment = test.getCurrentQuestion().isAttachment();
        boolean introAsPrompt = introAsQuestionText == null && !test.getCurrentQuestion().getIntro().trim().equals("");

        if (length > TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE && !isAttachment) {
            webView.getSettings().setDefaultFontSize(fontSizeWebViewNormal);
        } else if (length > TEXT_LENGTH_TO_DECREASE_FONT_SIZE && isAttachment) {
            webView.getSettings().setDefaultFontSize(fontSizeWebViewSmall);
        } else if (length <= TEXT_LENGTH_TO_DECREASE_FONT_SIZE_MATH && (!introAsPrompt || !isQuestion)) {
            webView.getSettings().setDefaultFontSize(fontSizeWebViewLarge);
        } else
            webView.getSettings().setDefaultFontSize(fontSizeWebViewLarge);

        HTMLHelper.jsReplace(webView,"content", "<center>" + questionText + "</center>");
        if (test.getCurrentQuestion().isJQMathQuestion()) {
            HTMLHelper.jsJQMathReload(webView);
        }
    }


  /**
   * Loads the next question (isNext true) or re-shows the current one (isNext false). Running
   * animations are cancelled before the mode is detected, and detectQuestionMode must run before
   * loadQuestionMath/Plain because they read questionMode, lettered and set introAsQuestionText,
   * which the intro block below depends on.
   */
  protected void loadQuestion(boolean isNext)    {
    //If activity is destroyed, do nothing
    if(isDestroyed()){
        return;
    }

    // loadNextQuestion returning false means the test is over, so the result screen is opened
    // instead.
    if(isNext && !test.loadNextQuestion()) {
        stop();
        return;
    }

    cancelGapAnimation();
    detectQuestionMode();
    answered = false;
    lastUserTestChoiceStr = null;
    if(isNextButton) iNext.setVisibility(View.GONE);

    if(!AppLib.HIDE_TEST_PEN) {
        if (contFabricView != null && contFabricView.getVisibility() == View.VISIBLE) {
            fabricView.cleanPage();
        }
    }


    // questionSet may be null, in which case the learn icon and, when HIDE_CALCULATOR is set, the
    // calculator icon are hidden.
    QuestionSet questionSet = ContentLoader.getQuestionSetDescriptorFromCode(test.getCurrentQuestion().getQuestionSetCode());

    if(AppLib.SHOW_QUESTIONSET_LEARN_TEXT) {
        if (questionSet == null || !questionSet.hasLearn()) {
            iLearn.setVisibility(View.GONE);
        } else {
            iLearn.setVisibility(View.VISIBLE);
        }
    }
    if(AppLib.HIDE_CALCULATOR) {
      iCalculator.setVisibility(questionSet == null || !questionSet.allowCalculator() ? View.GONE : View.VISIBLE);
    } else {
        iCalculator.setVisibility(View.VISIBLE);
    }

    // Fade-in lasts questionAnimDelay ms; with 0 the question appears at once.
    AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
    in.setDuration(questionAnimDelay);

    if(AppLib.isMathView()){
     loadQuestionMath(in);
    } else {
     loadQuestionPlain(in);
    }

    // When the intro was promoted to the question text it is not shown a second time above it.
    String questionIntro;
    if(introAsQuestionText != null) questionIntro = "";
    else   questionIntro = test.getCurrentQuestion().getIntro().trim();
    if (questionIntro.equals(""))  {
      tvQuestionIntro.setVisibility(View.GONE);
    } else {
      tvQuestionIntro.setText(Helper.fromHtml(localizeNumbers(questionIntro)));
      tvQuestionIntro.setVisibility(View.VISIBLE);
    }

      tvExplanation.setVisibility(View.GONE);

      iYesNo.setVisibility(View.INVISIBLE);

    tvErrorCount.setText(String.valueOf(test.getUserTest().getErrorCount()));
    tvCorrectCount.setText(String.valueOf(test.getUserTest().getCorrectCount()));

      // Moves the bar to step × 100 with the same scale used by setTest.
      setProgressSmooth(test.getStep());

    loadQuestionSetButtons();

    // Difficulty 1, 2 and 3 choose the low, medium and high meter images; 0 or less hides the
    // icon.
    if (test.getCurrentQuestion().getDifficulty() > 0) {
      iDifficulty.setVisibility(View.VISIBLE);
      switch (test.getCurrentQuestion().getDifficulty()) {
        case 1:
          iDifficulty.setImageResource(R.drawable.speedmeter_low);
          break;
        case 2:
          iDifficulty.setImageResource(R.drawable.speedmeter_med);
          break;
        case 3:
          iDifficulty.setImageResource(R.drawable.speedmeter_hi);
          break;
      }
    } else {
        iDifficulty.setVisibility(View.GONE);
    }

      // Marks the question as loaded only after all views are updated.
      test.setQuestionLoaded();
  }


    /**
     * Shows either the promoted intro, the lettered prompt (hidden when blank) or the full
     * question, then resets the answer and explanation views left over from the previous slide-in.
     */
    private void loadQuestionPlain(AlphaAnimation in) {
        introAsQuestionText = introAsQuestion(questionMode == MODE_LETTERED ? lettered.prompt : test.getCurrentQuestion().getQuestion(true));
        if (introAsQuestionText != null) {
            // prazdny text otazky - zadanie (intro) sa zobrazi ako otazka
            setViewQuestion(introAsQuestionText, introAsQuestionText.length());
            tvQuestion.setVisibility(View.VISIBLE);
        } else if (questionMode == MODE_LETTERED ) {
            setViewQuestion(lettered.prompt, lettered.prompt.length());
            tvQuestion.setVisibility(
                    lettered.prompt.trim().length() == 0 ? View.GONE : View.VISIBLE
            );
        } else {
            setViewQuestion(test.getCurrentQuestion().getQuestion(true));
        }
        tvQuestion.startAnimation(in);
        tvAnswer.setVisibility(View.INVISIBLE);
        resetSlide(tvAnswer);
        resetSlide(tvExplanation);
        iYesNo.animate().cancel();
        iYesNo.setScaleX(1f);
        iYesNo.setScaleY(1f);
     }

    /**
     * Builds the question HTML for the WebView. It starts from the wrapped question; with
     * animations on, WebGapMarker may replace it with marked gaps, and a lettered prompt or
     * promoted intro replaces it again and turns gap marking off. Attachments are appended as SVG,
     * and textLengthCheck tracks the HTML length used for the font size.
     */
    private void loadQuestionMath(AlphaAnimation in) {
        String questionText = test.getCurrentQuestion().getQuestionHTMLWrapped(true);
        String questionTextCheck = localizeNumbers(questionText);
        int textLengthCheck = questionTextCheck.length();
        webGapsMarked = false;
        if (animationsOn && AppLib.ANIMATE_GAP_ANSWER) {
            String markedHtml = WebGapMarker.mark(test.getCurrentQuestion().getQuestion(false));
            if (markedHtml != null) {
                questionTextCheck = localizeNumbers("<div id=\"question\">" + markedHtml + "</div>");
                webGapsMarked = true;
            }
        }
        if (questionMode == MODE_LETTERED) {
            webGapsMarked = false;
            questionTextCheck = lettered.prompt.trim().length() == 0
                    ? "" : localizeNumbers("<div id=\"question\">" + lettered.prompt + "</div>");
            textLengthCheck = questionTextCheck.length();
        }
        introAsQuestionText = introAsQuestion(questionMode == MODE_LETTERED
                ? lettered.prompt : test.getCurrentQuestion().getQuestion(false));
        if (introAsQuestionText != null) {
            webGapsMarked = false;
            questionTextCheck = localizeNumbers("<div id=\"question\">" + introAsQuestionText + "</div>");
            textLengthCheck = questionTextCheck.length();
        }
        String imageCode = "";

        // The SVG is resized for the test; in dark mode it is either darkened or, when
        // SURPRESS_ATTACHMENT_DARKENIZATION is set, wrapped in the svg-light class instead.
        if (test.getCurrentQuestion().isAttachment()) {
            String svg = test.getCurrentQuestion().getAttachment();

            svg = SVGHelper.resizeSVG4Test(svg);

          if(AppLib.isDarkMode() && AppLib.SURPRESS_ATTACHMENT_DARKENIZATION){
              imageCode = "<div class='svg-light'>" + svg + "</div>";
          } else if (AppLib.isDarkMode()) {
            svg = SVGHelper.darkenize("<div class='svg'>" + svg + "</div>");
            imageCode = svg;
          } else {
            imageCode = "<div class='svg'>" + svg + "</div>";
          }
       }

        // Text longer than 4 chars without an attachment is wrapped for centering, and the
        // wrapper's own length is added; e.g. 20 chars become 20 plus the length of the empty
        // wrapper tags.
        if (questionTextCheck != null && textLengthCheck > 4 && !test.getCurrentQuestion().isAttachment())  {
            questionTextCheck = "<div class='center-inner'>" + questionTextCheck + "</div>";
            textLengthCheck += "<div class='center-inner'></div>".length();
        }

        setViewMathQuestion(vMathQuestion, questionTextCheck + imageCode, textLengthCheck, true);
        // in lettered mode the WebView height follows its content
        if (questionMode == MODE_LETTERED) fitQuestionWebViewHeight(0);

        vMathQuestion.startAnimation(in);
        vMathAnswer.setVisibility(View.INVISIBLE);
        resetSlide(vMathAnswer);
        iYesNo.animate().cancel();
        iYesNo.setScaleX(1f);
        iYesNo.setScaleY(1f);
        // The answer area is cleared with a non-breaking space until the user answers.
        HTMLHelper.jsReplace(vMathAnswer, "content", "&nbsp;");
     }


    /**
     * Copies the options and builds shuffledAnswerIndices: true/false questions get [false, true]
     * in fixed order, lettered questions are always shuffled, and other questions keep their order
     * only when the first two options start with "A" and "B". Needs at least two options. Example:
     * correct = 1 (original index 0) and shuffled [2, 0, 3, 1] give correctAnswerIndex = 1 + 1 =
     * 2.
     */
    private List<String> getShuffledOptions() {
        List<String> options = new ArrayList<>(test.getCurrentQuestion().getOptions());

        boolean shuffleFixed = options.get(0).startsWith("A") && options.get(1).startsWith("B");

        shuffledAnswerIndices = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            shuffledAnswerIndices.add(i);
        }
        if (questionMode == MODE_TRUE_FALSE) {
            // False na prvom mieste, True na druhom
            shuffledAnswerIndices.clear();
            // With trueOptionIndex 1 the order is [0, 1]; with 0 it is [1, 0], so the True option
            // always lands on the second button.
            shuffledAnswerIndices.add(1 - trueOptionIndex);
            shuffledAnswerIndices.add(trueOptionIndex);
        } else if (!shuffleFixed || questionMode == MODE_LETTERED) {
            Collections.shuffle(shuffledAnswerIndices);
        }

        List<String> shuffledOptions = new ArrayList<>();
        for (int index : shuffledAnswerIndices) {
            shuffledOptions.add(options.get(index));
        }
        correctAnswerIndex = shuffledAnswerIndices.indexOf(test.getCurrentQuestion().getCorrect() - 1) + 1;

        return shuffledOptions;
    }

    /**
     * Fills the buttons in shuffled order and picks one text size for all of them: medium when the
     * options total at most 16 chars and there are fewer than 5, e.g. "am", "is", "are" (7 chars,
     * 3 options); otherwise small.
     */
    private void loadQuestionSetButtons() {

    // shuffle indexes of options
    List<String> options= getShuffledOptions();

	int totalCount = 0;
	for(int i = 0; i < options.size(); i++) {
		totalCount += options.get(i).length();
	}

	int textSizeVal = (totalCount <= 16 && options.size() < 5)
		? Helper.pxToDp((int) getResources().getDimension(R.dimen.button_text_size_med))
		: Helper.pxToDp((int) getResources().getDimension(R.dimen.button_text_size_small));

    // Show or hide buttons depending on how many options exist
    for(int i = 0; i < buttonCount; i++) {
      //if there is option for this button
      if(options.size() > i) {
        //Set text
        String optionText = localizeNumbers(Test.getAnswerText(options.get(i)));
        buttons[i].setText(Helper.fromHtml(optionText));
        buttons[i].setVisibility(View.VISIBLE);
        buttons[i].setTextSize(textSizeVal);
        // The tag is the 1-based shuffled position read back by the button click listener.
        buttons[i].setTag(i + 1);
      }
      //hide button
      else {
        buttons[i].setVisibility(View.GONE);
        buttons[i].setTag(0);
      }

    }

    //Clearcolor of all buttons
    for(int i = 0; i < buttonCount; i++) {
      // Removes the correct/wrong tint changeBtnColor left on the previous question.
      buttons[i].getBackground().clearColorFilter();
    }

    // Lettered mode hides every button and shows cards in the same shuffled order, so a card's
    // index + 1 matches the button numbering answer() expects.
    if (questionMode == MODE_LETTERED) {
        for (int i = 0; i < buttonCount; i++) buttons[i].setVisibility(View.GONE);
        List<CharSequence> texts = new ArrayList<>();
        for (int index : shuffledAnswerIndices) {
            texts.add(Helper.fromHtml(localizeNumbers(lettered.options.get(index))));
        }
        choiceCards.show(texts, fontSizeDefaultNormal, this::onChoiceCardClick);
    } else if (choiceCards != null) {
        choiceCards.hide();
    }
    // Swiping is only enabled for true/false questions.
    if (swipeCard != null) swipeCard.setEnabled(questionMode == MODE_TRUE_FALSE);
    if (questionMode == MODE_TRUE_FALSE) showSwipeHint();
}

    /**
     * Fills the False/True hint texts with the option texts and shows the hint. In math mode its
     * measured height is reserved below the question WebView. The card peeks only while the stored
     * count is below 3 and animators are enabled, and each peek raises the count by one.
     */
    private void showSwipeHint() {
        if (contSwipeHint == null || swipeCard == null) return;
        List<String> options = test.getCurrentQuestion().getOptions();
        tvSwipeFalse.setText(Helper.fromHtml(getString(R.string.t_swipe_card_false,
                localizeNumbers(Test.getAnswerText(options.get(1 - trueOptionIndex))))));
        tvSwipeTrue.setText(Helper.fromHtml(getString(R.string.t_swipe_card_true,
                localizeNumbers(Test.getAnswerText(options.get(trueOptionIndex))))));
        tvSwipeFalse.setPivotX(0);
        contSwipeHint.setVisibility(View.VISIBLE);
        if (AppLib.isMathView()) {
            // reserve room for the hint below the question WebView
            contSwipeHint.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(contQuestion.getWidth(), 1), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            setWebViewBottomSpace(contSwipeHint.getMeasuredHeight());
        }
        int shown = getPrefManager().getTestSwipeHintShownCount();
        if (shown < SWIPE_PEEK_TIMES && GapAnswerAnimator.areAnimatorsEnabled()) {
            swipeCard.peek(SWIPE_PEEK_DELAY);
            getPrefManager().setTestSwipeHintShownCount(shown + 1);
        }
    }

    // bottom margin of the question WebView = its default margin + space
    private void setWebViewBottomSpace(int space) {
        if (vMathQuestion == null) return;
        if (!(vMathQuestion.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vMathQuestion.getLayoutParams();
        if (webViewDefaultBottomMargin < 0) webViewDefaultBottomMargin = lp.bottomMargin;
        if (lp.bottomMargin == webViewDefaultBottomMargin + space) return;
        lp.bottomMargin = webViewDefaultBottomMargin + space;
        vMathQuestion.setLayoutParams(lp);
    }

    /**
     * Fades the hint out over 200 ms before hiding it; detectQuestionMode restores the alpha to 1
     * for the next question.
     */
    private void hideSwipeHint() {
        if (contSwipeHint == null || contSwipeHint.getVisibility() != View.VISIBLE) return;
        contSwipeHint.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(() -> contSwipeHint.setVisibility(View.GONE))
                .start();
    }

    /**
     * Resets the per-question mode state, then, only with test animations on, tries the lettered
     * form first and true/false second. In math mode a lettered form with LaTeX is dropped.
     * Afterwards the layout is switched between lettered and normal: answer panel, moved icons,
     * footer, WebView rules or TextView margin, and scrolling back to the top.
     */
    private void detectQuestionMode() {
    questionMode = MODE_DEFAULT;
    lettered = null;
    trueOptionIndex = -1;
    answerFromSwipe = false;
    setTrueFalseButtonsDrag(0f);
    animationsOn = getPrefManager().isTestAnimationsEnabled();
    Question q = test.getCurrentQuestion();
    if (animationsOn && q != null) {
        if (AppLib.ANIMATE_LETTERED_CARDS && choiceCards != null) {
            lettered = QuestionTypeHelper.parseLettered(q);
            if (lettered != null && AppLib.isMathView() && !isLetteredUsableInWebView(q, lettered)) {
                lettered = null;
            }
            if (lettered != null) questionMode = MODE_LETTERED;
        }
        if (questionMode == MODE_DEFAULT && AppLib.ANIMATE_TRUE_FALSE_SWIPE && swipeCard != null) {
            trueOptionIndex = QuestionTypeHelper.getTrueOptionIndex(q);
            if (trueOptionIndex >= 0) questionMode = MODE_TRUE_FALSE;
        }
    }

    if (contSwipeHint != null) {
        contSwipeHint.animate().cancel();
        contSwipeHint.setAlpha(1f);
        contSwipeHint.setVisibility(View.GONE);
    }
    setWebViewBottomSpace(0);
    if (contQuestion != null) {
        // This local boolean shadows the lettered field inside this block.
        boolean lettered = (questionMode == MODE_LETTERED);
        // lettered mode: answer panel hidden, icons moved to the choice toolbar
        contAnswer.setVisibility(lettered ? View.GONE : View.VISIBLE);
        moveAnswerIconsToToolbar(lettered);
        if (contChoiceFooter != null) {
            contChoiceFooter.setVisibility(lettered ? View.VISIBLE : View.GONE);
            tvChoiceExplanation.setVisibility(View.GONE);
        }
        if (AppLib.isMathView()) {
            setWebViewLetteredLayout(lettered);
            // scroll back to the top for the new question
            if (animationsOn && contQuestion.getParent() != null && contQuestion.getParent().getParent() instanceof android.widget.ScrollView) {
                ((android.widget.ScrollView) contQuestion.getParent().getParent()).scrollTo(0, 0);
            }
        } else {
            tvQuestion.setVisibility(View.VISIBLE);
            // extra top margin for the question in lettered mode when an intro is shown
            if (tvQuestion.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvQuestion.getLayoutParams();
                // The first call stores the layout's top margin so later questions can always
                // return to it.
                if (tvQuestionDefaultTopMargin < 0) {
                    tvQuestionDefaultTopMargin = lp.topMargin;
                }
                boolean hasIntro = q != null && q.getIntro() != null && !q.getIntro().trim().equals("");
                // Lettered questions with an intro get the default margin plus margin_10; every
                // other case uses the default.
                int questionTopMargin = (lettered && hasIntro)
                        ? tvQuestionDefaultTopMargin + getResources().getDimensionPixelSize(R.dimen.margin_10)
                        : tvQuestionDefaultTopMargin;
                if (lp.topMargin != questionTopMargin) {
                    lp.topMargin = questionTopMargin;
                    tvQuestion.setLayoutParams(lp);
                }
            }
            // scroll back to the top for the new question
            if (animationsOn && contQuestion.getParent() != null && contQuestion.getParent().getParent() instanceof android.widget.ScrollView) {
                ((android.widget.ScrollView) contQuestion.getParent().getParent()).scrollTo(0, 0);
            }
        }
    }
}

    // lettered cards are not used in the WebView when options or explanation contain LaTeX ($)
    private boolean isLetteredUsableInWebView(Question q, QuestionTypeHelper.Lettered lt) {
        for (String option : lt.options) if (option.contains("$")) return false;
        String explanation = q.getExplanation();
        if (explanation != null && explanation.contains("$")) return false;
        return true;
    }

    // lettered mode: question WebView is no longer anchored above QuestionBottomAnchor
    private void setWebViewLetteredLayout(boolean lettered) {
        if (vMathQuestion == null) return;
        if (!(vMathQuestion.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;
        // Only real transitions change the layout. The counter increment cancels pending height
        // callbacks, and the height goes back to WRAP_CONTENT so a height fixed by
        // fitQuestionWebViewHeight does not carry over.
        if (webViewLetteredLayout == lettered) return;
        webHeightRequest++;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vMathQuestion.getLayoutParams();
        if (lettered) lp.removeRule(RelativeLayout.ABOVE);
        else lp.addRule(RelativeLayout.ABOVE, R.id.QuestionBottomAnchor);
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        vMathQuestion.setLayoutParams(lp);
        webViewLetteredLayout = lettered;
    }

    // sets the WebView height to its content height; JSON: {h: content height, w: inner width} in CSS pixels,
    // the width is used to convert to real pixels; retried up to 5 times while the WebView has no width
    private void fitQuestionWebViewHeight(int attempt) {
        if (vMathQuestion == null) return;
        final int request = ++webHeightRequest;
        vMathQuestion.evaluateJavascript(
                "(function(){var c=document.getElementById('content');var b=c?c.getBoundingClientRect().bottom+window.pageYOffset:document.body.scrollHeight;return JSON.stringify({h:b+8,w:window.innerWidth});})()",
                result -> {
                    // Ignores results from older requests, from a mode that is no longer lettered,
                    // or from a finishing activity.
                    if (request != webHeightRequest || questionMode != MODE_LETTERED || isFinishing()) return;
                    try {
                        Object value = new org.json.JSONTokener(result).nextValue();
                        org.json.JSONObject size = new org.json.JSONObject(value.toString());
                        double widthDp = size.getDouble("w");
                        if (vMathQuestion.getWidth() == 0 || widthDp <= 0) {
                            if (attempt < 5) vMathQuestion.postDelayed(() -> fitQuestionWebViewHeight(attempt + 1), 100);
                            return;
                        }
                        double heightDp = size.getDouble("h");
                        // Converts CSS pixels to view pixels by the width ratio; e.g. h = 300, w =
                        // 360 and a 1080 px wide view give 300 × 1080 / 360 = 900 px.
                        int height = (int) Math.ceil(heightDp * vMathQuestion.getWidth() / widthDp);
                        android.view.ViewGroup.LayoutParams lp = vMathQuestion.getLayoutParams();
                        if (lp.height != height) {
                            lp.height = height;
                            vMathQuestion.setLayoutParams(lp);
                        }
                    } catch (Exception ignored) {
                    }
                });
    }

    /**
     * Cards report a 0-based index, turned into the 1-based position used by answer(); no Button
     * is passed, so button colouring is skipped.
     */
    private void onChoiceCardClick(int choiceIndex) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300) return;
        mLastClickTime = SystemClock.elapsedRealtime();
        if (answered || questionMode != MODE_LETTERED) return;
        answer(choiceIndex + 1, null);
    }

    /**
     * A swipe to True answers position 2 and to False position 1, matching the fixed [False, True]
     * order. The stored hint count is set to its limit so no more peeks happen, and the click
     * timestamp blocks a tap right after the swipe.
     */
    private void onTrueFalseSwipe(boolean isTrue) {
        if (answered || questionMode != MODE_TRUE_FALSE) return;
        setTrueFalseButtonsDrag(0f);
        getPrefManager().setTestSwipeHintShownCount(SWIPE_PEEK_TIMES);
        answerFromSwipe = true;
        mLastClickTime = SystemClock.elapsedRealtime();
        answer(isTrue ? 2 : 1, buttons[isTrue ? 1 : 0]);
    }

    // scales the True/False buttons and hint texts while the card is dragged
    private void setTrueFalseButtonsDrag(float progress) {
        if (buttons == null) return;
        // Progress 0.5 scales True to 1.06 and leaves False at 1; progress -1 scales False to
        // 1.12. The hint texts grow by 0.3 per unit instead, with True pivoting on its right edge
        // and False on its left (pivot set in showSwipeHint).
        float scaleTrue = 1f + 0.12f * Math.max(0f, progress);
        float scaleFalse = 1f + 0.12f * Math.max(0f, -progress);
        buttons[1].setScaleX(scaleTrue);
        buttons[1].setScaleY(scaleTrue);
        buttons[0].setScaleX(scaleFalse);
        buttons[0].setScaleY(scaleFalse);
        if (tvSwipeTrue != null) {
            float textScaleTrue = 1f + 0.3f * Math.max(0f, progress);
            float textScaleFalse = 1f + 0.3f * Math.max(0f, -progress);
            tvSwipeTrue.setPivotX(tvSwipeTrue.getWidth());
            tvSwipeTrue.setScaleX(textScaleTrue);
            tvSwipeTrue.setScaleY(textScaleTrue);
            tvSwipeFalse.setScaleX(textScaleFalse);
            tvSwipeFalse.setScaleY(textScaleFalse);
        }
    }

    // choosedButtonIndex is 1-based in the shuffled order
    private void answer(int choosedButtonIndex, Button choosedBtn) {
    // Marks the question answered, records the choice, picks sound, colour and icon, and asks the
    // subclass whether to continue. The result display and the advance step are wrapped as
    // runnables so an animation can trigger them later, or they run at once.
    answered = true;

    isLastAnswerCorrect = false;
      EnumSound sound;
      int selectedColorId;
      // index of the chosen option in the original option order
      int chosenOriginalIndex = shuffledAnswerIndices.get(choosedButtonIndex - 1);
      test.recordAnswer(chosenOriginalIndex + 1, choosedButtonIndex == correctAnswerIndex);

      if(choosedButtonIndex == correctAnswerIndex) {
         isLastAnswerCorrect = true;
         sound = EnumSound.CORRECT;
         selectedColorId = R.color.button2_selected_color_correct;
          iYesNo.setImageResource(R.drawable.yes);
      } else {
         sound = EnumSound.WRONG;
         selectedColorId = R.color.button2_selected_color_wrong;
          iYesNo.setImageResource(R.drawable.no);
        }
        // Stored only for the bug report dialog.
        lastUserTestChoiceStr = test.getAnswerOption(chosenOriginalIndex);

        final boolean answerSuccess = isLastAnswerCorrect;
        final String explanation = test.getCurrentQuestion().getExplanation();
        // answerHandler returning false means the test ends after this answer instead of loading
        // another question.
        final boolean exit = !answerHandler(isLastAnswerCorrect);

        // The counters are refreshed right away, before any animation finishes.
        tvErrorCount.setText(String.valueOf(test.getUserTest().getErrorCount()));
        tvCorrectCount.setText(String.valueOf(test.getUserTest().getCorrectCount()));
        updateAnswerStreak(answerSuccess);

        // showResult fills the answer view, explanation and icon; continueFlow shows Next or
        // schedules the next question or stop after questionAnimDelay.
        Runnable showResult = () -> {
            if (AppLib.isMathView()) {
                answerMath(explanation, answerSuccess);
            } else {
                answerPlain(explanation, answerSuccess);
            }
            iYesNo.setVisibility(View.VISIBLE);
            animateAnswerPanelIn();
        };
        Runnable continueFlow = () -> {
            if(isNextButton) iNext.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                if (exit) {
                  stop();
                } else if (!isNextButton){//if non next authomatically load next question
                    loadQuestion(true);
                }
              }
            }, questionAnimDelay);
        };

        // When an animation starts, its callbacks colour the button, play the sound, reveal the
        // result and continue, so the static path below is skipped.
        if (startAnswerAnimation(choosedButtonIndex, choosedBtn, selectedColorId, sound, answerSuccess,
            showResult, continueFlow)) return;

        changeBtnColor(choosedBtn, selectedColorId);
        playAnswerSound(sound);
        showResult.run();
        continueFlow.run();
    }

    /**
     * Animates from the current progress to step × 100 over 450 ms; e.g. 200 → 300 for step 3. Any
     * running animation is cancelled first, and nothing starts when the bar is already at the
     * target.
     */
    private void setProgressSmooth(int step) {
        // plynulo doplynut na novu hodnotu progressu, a nie skocit
        int target = step * PROGRESS_SCALE;
        if (progressAnim != null) progressAnim.cancel();
        if (progressBar.getProgress() == target) return;
        progressAnim = android.animation.ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), target);
        progressAnim.setDuration(450);
        progressAnim.setInterpolator(new android.view.animation.DecelerateInterpolator());
        progressAnim.start();
    }

    /**
     * The count updates even when the streak views are missing. Example: three correct answers in
     * a row pop the icon in with rotation, a fourth makes it bounce, and a wrong answer after a
     * streak of at least 3 fades both views out and resets the count to 0.
     */
    private void updateAnswerStreak(boolean correct) {
        int previousStreak = answerStreak;
        answerStreak = correct ? answerStreak + 1 : 0;
        if (iAnswerStreak == null || tvAnswerStreak == null) return;
        iAnswerStreak.animate().cancel();
        if (answerStreak >= ANSWER_STREAK_MIN) {
            tvAnswerStreak.setText(String.valueOf(answerStreak));
            iAnswerStreak.setVisibility(View.VISIBLE);
            tvAnswerStreak.setVisibility(View.VISIBLE);
            iAnswerStreak.setAlpha(1f);
            tvAnswerStreak.setAlpha(1f);
            if (answerStreak == ANSWER_STREAK_MIN) {
                // the streak icon appears for the first time
                iAnswerStreak.setScaleX(0f);
                iAnswerStreak.setScaleY(0f);
                iAnswerStreak.setRotation(-20f);
                iAnswerStreak.animate().scaleX(1f).scaleY(1f).rotation(0f)
                        .setDuration(500)
                        .setInterpolator(new android.view.animation.OvershootInterpolator(3f))
                        .start();
            } else {
                iAnswerStreak.setScaleX(1.4f);
                iAnswerStreak.setScaleY(1.4f);
                iAnswerStreak.animate().scaleX(1f).scaleY(1f).setDuration(300)
                        .setInterpolator(new android.view.animation.OvershootInterpolator(2f))
                        .start();
            }
            tvAnswerStreak.setScaleX(1.3f);
            tvAnswerStreak.setScaleY(1.3f);
            tvAnswerStreak.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        } else if (previousStreak >= ANSWER_STREAK_MIN) {
            // the streak was broken - fade the icon out
            iAnswerStreak.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(400)
                    .withEndAction(() -> {
                        iAnswerStreak.setVisibility(View.GONE);
                        iAnswerStreak.setScaleX(1f);
                        iAnswerStreak.setScaleY(1f);
                    })
                    .start();
            tvAnswerStreak.animate().alpha(0f).setDuration(400)
                    .withEndAction(() -> tvAnswerStreak.setVisibility(View.GONE))
                    .start();
        }
    }

    /**
     * Plays only when app sounds are enabled in preferences.
     */
    private void playAnswerSound(EnumSound sound) {
        if (getPrefManager().isAppSoundsEnabled()) player.playSound(sound, false);
    }

    /**
     * Returns true when an animation takes over the answer flow. It tries, in order, lettered
     * cards, the true/false swipe, the WebView or TextView gap animation, then the choice button
     * animation. An exception is reported to Crashlytics, animations are cancelled, and false lets
     * the caller show the result without animation.
     */
    private boolean startAnswerAnimation(int selectedIndex, Button chosen, int colorResId, EnumSound sound,
                                         boolean correct, Runnable reveal, Runnable next) {
        if (!animationsOn) return false;
        // Only a position inside the buttons array yields a button to highlight.
        final Button correctBtn = correctAnswerIndex > 0 && correctAnswerIndex <= buttons.length
                ? buttons[correctAnswerIndex - 1] : null;
        AnswerAnimationCallback callback = new AnswerAnimationCallback() {
            @Override public void onChosenLanded() {
                changeBtnColor(chosen, colorResId);
                playAnswerSound(sound);
            }
            @Override public void onHighlightCorrect() {
                if (correctBtn != null && correctBtn.getVisibility() == View.VISIBLE) {
                    changeBtnColor(correctBtn, R.color.button2_selected_color_correct);
                }
            }
            @Override public void onReveal() { reveal.run(); }
            // The gap animator reference is cleared before continuing, so cancelGapAnimation does
            // not cancel a finished one.
            @Override public void onFinished() {
                gapAnimator = null;
                next.run();
            }
        };
        try {
            if (questionMode == MODE_LETTERED) {
                choiceCards.animateAnswer(selectedIndex - 1, correctAnswerIndex - 1, callback);
                return true;
            }
            if (questionMode == MODE_TRUE_FALSE) {
                boolean chosenIsTrue = selectedIndex == 2; // indexy sú fixné: [0]=False, [1]=True
                hideSwipeHint();
                swipeCard.animateAnswer(chosenIsTrue, answerFromSwipe,
                        correct, correctBtn, callback);
                return true;
            }
            if (webGapsMarked && AppLib.isMathView()) {
                if (startWebGapAnimation(selectedIndex, chosen, correctBtn, correct, callback)) return true;
            } else {
                if (startGapAnimation(selectedIndex, chosen, correctBtn, correct, callback)) return true;
            }
            if (AppLib.ANIMATE_CHOICE_BUTTONS && buttonAnimator != null && chosen != null) {
                buttonAnimator.animateAnswer(chosen, correctBtn, correct, callback);
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            cancelGapAnimation();
        }
        return false;
    }

    /**
     * Works only for a tapped button on a question GapAnswerAnimator accepts; it flies the chosen
     * and correct answer tokens into the TextView gap. If start fails the animator is dropped and
     * false lets other animations try.
     */
    private boolean startGapAnimation(int selectedIndex, Button chosen, Button correctBtn, boolean correct,
                                      AnswerAnimationCallback callback) {
        Question q = test.getCurrentQuestion();
        String question = q.getQuestion(false);
        if (chosen == null || !GapAnswerAnimator.isApplicable(question)) return false;
        List<String> options = q.getOptions();
        CharSequence[] tokens = getAnswerTokens(options.get(shuffledAnswerIndices.get(selectedIndex - 1)));
        CharSequence[] correctTokens = getAnswerTokens(options.get(q.getCorrect() - 1));
        gapAnimator = new GapAnswerAnimator(this);
        if (gapAnimator.start(tvQuestion, question, chosen, tokens, correctBtn, correctTokens, correct, callback)) {
            return true;
        }
        gapAnimator = null;
        return false;
    }

    /**
     * Measures gaps marked in the WebView page through JavaScript and always returns true, because
     * the outcome arrives later: either the gap animation or a fallback to the button animation
     * (or plain callbacks). The finished flag and request id let only one of the JavaScript result
     * and the timeout proceed. Options with LaTeX are rejected at once.
     */
    private boolean startWebGapAnimation(int selectedIndex, Button chosen, Button correctBtn, boolean correct,
                                         AnswerAnimationCallback callback) {
        if (chosen == null || vMathQuestion == null || !GapAnswerAnimator.areAnimatorsEnabled()) return false;
        Question q = test.getCurrentQuestion();
        List<String> options = q.getOptions();
        String chosenOption = options.get(shuffledAnswerIndices.get(selectedIndex - 1));
        String correctOption = options.get(q.getCorrect() - 1);
        // options with LaTeX are not animated into the gap
        if (chosenOption.contains("$") || correctOption.contains("$")) return false;
        CharSequence[] tokens = getAnswerTokens(chosenOption);
        CharSequence[] correctTokens = getAnswerTokens(correctOption);
        final int request = ++webGapRequest;
        final boolean[] finished = {false};
        // Runs at most once per request and calls the callbacks directly when the button animator
        // cannot be used.
        Runnable fallback = () -> {
            if (finished[0] || request != webGapRequest || isFinishing()) return;
            finished[0] = true;
            if (buttonAnimator != null && AppLib.ANIMATE_CHOICE_BUTTONS) {
                buttonAnimator.animateAnswer(chosen, correctBtn, correct, callback);
            } else {
                callback.onChosenLanded();
                callback.onReveal();
                callback.onFinished();
            }
        };
        vMathQuestion.evaluateJavascript(
                "(function(){var g=document.querySelectorAll('.hol-gap');var r=[];" +
                "for(var i=0;i<g.length;i++){var b=g[i].getBoundingClientRect();" +
                "r.push([b.left+b.width/2,b.top+b.height/2," +
                "parseFloat(window.getComputedStyle(g[i]).fontSize)||0]);}" +
                "return JSON.stringify({w:window.innerWidth,g:r});})()",
                result -> {
                    if (finished[0] || request != webGapRequest || isFinishing()) return;
                    List<float[]> gapCenters = new ArrayList<>();
                    float gapFontSize = 0;
                    try {
                        // evaluateJavascript vracia vysledok ako JSON string literal => nextValue() ho rozbali
                        Object value = new org.json.JSONTokener(result).nextValue();
                        org.json.JSONObject json = new org.json.JSONObject(value.toString());
                        // Scales page CSS pixels to screen pixels; e.g. a 1080 px view with
                        // innerWidth 360 gives scale 3, so a gap centre (100, 50) with the view at
                        // (0, 200) becomes (300, 350).
                        float scale = vMathQuestion.getWidth() / (float) json.getDouble("w");
                        int[] loc = new int[2];
                        vMathQuestion.getLocationInWindow(loc);
                        org.json.JSONArray gaps = json.getJSONArray("g");
                        for (int i = 0; i < gaps.length(); i++) {
                            org.json.JSONArray gap = gaps.getJSONArray(i);
                            gapCenters.add(new float[]{loc[0] + (float) gap.getDouble(0) * scale,
                                    loc[1] + (float) gap.getDouble(1) * scale});
                            gapFontSize = Math.max(gapFontSize, (float) gap.getDouble(2) * scale);
                        }
                    } catch (Exception ignored) {
                        gapCenters.clear();
                    }
                    if (gapCenters.isEmpty()) {
                        fallback.run();
                        return;
                    }
                    // text size of the flying answer: the gap font size, at least 60 % of the answer text size
                    float gapSize = Math.max(gapFontSize, tvAnswer.getTextSize() * 0.6f);
                    finished[0] = true;
                    gapAnimator = new GapAnswerAnimator(this);
                    if (!gapAnimator.startAt(vMathQuestion, gapCenters, gapSize, chosen, tokens,
                            correctBtn, correctTokens, correct, callback)) {
                        gapAnimator = null;
                        // Clears the flag again so the fallback below is not treated as already
                        // finished.
                        finished[0] = false;
                        fallback.run();
                    }
                });
        // If the JavaScript result has not arrived within 600 ms, the fallback runs instead.
        new Handler().postDelayed(fallback, WEB_GAP_TIMEOUT);
        return true;
    }

    private static final long WEB_GAP_TIMEOUT = 600;

    // splits an answer into localized tokens for the gap animation
    private CharSequence[] getAnswerTokens(String answer) {
        // Each token is localized and parsed as HTML on its own.
        String[] parts = Question.splitAnswerTokens(Test.getAnswerText(answer));
        CharSequence[] tokens = new CharSequence[parts.length];
        for (int i = 0; i < parts.length; i++) {
            tokens[i] = Helper.fromHtml(localizeNumbers(parts[i]));
        }
        return tokens;
    }

    /**
     * Stops every answer animation and invalidates pending WebView callbacks; called before each
     * question and in onDestroy.
     */
    private void cancelGapAnimation() {
        webGapRequest++; // invalidates pending WebView JS callbacks
        if (gapAnimator != null) {
            gapAnimator.cancel();
            gapAnimator = null;
        }
        if (choiceCards != null) choiceCards.cancel();
        if (swipeCard != null) swipeCard.reset();
        if (buttonAnimator != null) buttonAnimator.cancel();
    }

    /**
     * Original parent, child index and layout params of a moved icon.
     */
    private static class MovedView {
        View view; ViewGroup parent; int index; ViewGroup.LayoutParams lp;
    }

    // moves the icons to the choice toolbar and back, remembering their original place
    private void moveAnswerIconsToToolbar(boolean toToolbar) {
        if (contChoiceToolbar == null) return;
        // Moves only when nothing is moved yet. The zero-width spacer with weight 1 pushes the
        // tools icon to the right, and the result icon and Next go into the result container.
        if (toToolbar && movedIcons.isEmpty()) {
            moveIcon(findViewById(R.id.ContImgLearn), contChoiceToolbar, 0);
            contChoiceToolbar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
            moveIcon(findViewById(R.id.ContImgTools), contChoiceToolbar, 0);
            moveIcon(iYesNo, contChoiceResult, 0);
            moveIcon(iNext, contChoiceResult, Helper.dpToPx(16));
        } else if (!toToolbar && !movedIcons.isEmpty()) {
            // Restores in reverse order so each saved index is valid again; Math.min clamps it if
            // the parent has fewer children. Clearing the toolbar also removes the spacer.
            for (int i = movedIcons.size() - 1; i >= 0; i--) {
                MovedView entry = movedIcons.get(i);
                if (entry.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) entry.view.getParent()).removeView(entry.view);
                }
                entry.parent.addView(entry.view, Math.min(entry.index, entry.parent.getChildCount()), entry.lp);
            }
            movedIcons.clear();
            contChoiceToolbar.removeAllViews();
        }
        contChoiceToolbar.setVisibility(toToolbar ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the icon's width and height but uses new LinearLayout params with bottom gravity and
     * the given left margin; the old params are kept for restoring.
     */
    private void moveIcon(View view, LinearLayout toParent, int leftMarginPx) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) return;
        MovedView entry = new MovedView();
        entry.view = view;
        entry.parent = (ViewGroup) view.getParent();
        entry.index = entry.parent.indexOfChild(view);
        entry.lp = view.getLayoutParams();
        entry.parent.removeView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(entry.lp.width, entry.lp.height);
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = leftMarginPx;
        toParent.addView(view, lp);
        movedIcons.add(entry);
    }

    /**
     * Pops the result icon in with an overshoot, then slides in the answer and, 120 ms later, the
     * explanation; lettered mode has no answer panel, so it stops after the icon.
     */
    private void animateAnswerPanelIn() {
        if (!animationsOn || !GapAnswerAnimator.areAnimatorsEnabled()) return;
        iYesNo.setScaleX(0f);
        iYesNo.setScaleY(0f);
        iYesNo.animate().scaleX(1f).scaleY(1f)
                .setStartDelay(0).setDuration(350)
                .setInterpolator(new android.view.animation.OvershootInterpolator(2f))
                .start();
        if (questionMode == MODE_LETTERED) return;
        if (AppLib.isMathView()) {
            if (vMathAnswer != null) slideIn(vMathAnswer, 0);
        } else {
            slideIn(tvAnswer, 0);
            if (tvExplanation.getVisibility() == View.VISIBLE) slideIn(tvExplanation, 120);
        }
    }

    /**
     * Fades in while rising 16 dp over 300 ms after the given delay.
     */
    private void slideIn(View view, long delay) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(Helper.dpToPx(16));
        view.animate().alpha(1f).translationY(0f)
                .setStartDelay(delay).setDuration(300)
                .setInterpolator(new android.view.animation.DecelerateInterpolator())
                .start();
    }

    /**
     * Returns a slid view to full opacity and its normal position.
     */
    private void resetSlide(View view) {
        view.animate().cancel();
        view.setAlpha(1f);
        view.setTranslationY(0f);
    }

    // explanation shown below the cards in lettered mode
    private void showChoiceExplanation(String explanation) {
        // Blank explanations show nothing.
        if (tvChoiceExplanation == null || explanation == null || explanation.trim().equals("")) return;
        tvChoiceExplanation.setText(Helper.fromHtml(localizeNumbers(explanation)));
        tvChoiceExplanation.setAlpha(0f);
        tvChoiceExplanation.setVisibility(View.VISIBLE);
        tvChoiceExplanation.animate().alpha(1f).setDuration(250).start();
    }


    /**
     * Lettered mode only shows the explanation. Otherwise the correct answer goes into the answer
     * page, centred when there is no explanation and followed by a small italic explanation when
     * there is one, and the question's "question" element is replaced with the answer sentence,
     * prefixed by the verdict for true/false questions.
     */
    private void answerMath(String explanation, boolean correct) {
        if (questionMode == MODE_LETTERED) {
            showChoiceExplanation(explanation);
            return;
        }

        String answerText = localizeNumbers(test.getCurrentQuestion().getCorrectAnswer());
        // center inner div
        if (explanation == null || explanation.equals("")) {
            answerText = "<div class='center-inner'><div>" + answerText + "</div></div>";
        } else {
            answerText = answerText + "<div class=\"font-small-italic\">" + localizeNumbers(explanation) + "</div>";
        }
        vMathAnswer.setVisibility(View.VISIBLE);

        HTMLHelper.jsReplace(vMathAnswer, "content", "<center>" + answerText + "</center>");

        if (Question.isJQMathQuestion(explanation)) {
            HTMLHelper.jsJQMathReload(vMathAnswer);
        }

        String questionText = localizeNumbers(test.getCurrentQuestion().getCorrectAnswerSentence(correct));
        if (questionMode == MODE_TRUE_FALSE) {
            questionText = localizeNumbers(getTrueFalseVerdictHtml(correct)) + questionText;
        }
        HTMLHelper.jsReplace(vMathQuestion, "question", questionText);
        if (test.getCurrentQuestion().isJQMathQuestion()) {
            HTMLHelper.jsJQMathReload(vMathQuestion);
        }
    }

    /**
     * Renders the correct option in bold, coloured green or red by the result; masking with
     * 0xFFFFFF drops alpha, e.g. 0xFF112233 → "#112233".
     */
    private String getTrueFalseVerdictHtml(boolean correct) {
        Question question = test.getCurrentQuestion();
        int colorRes = correct ? R.color.button2_selected_color_correct : R.color.button2_selected_color_wrong;
        String colorHex = String.format(java.util.Locale.ROOT, "#%06X",
                Helper.getColor(this, colorRes) & 0xFFFFFF);
        return "<font color='" + colorHex + "'><b>"
                + Test.getAnswerText(question.getOptions().get(question.getCorrect() - 1))
                + "</b></font><br><br>";
    }

  /**
   * Shows the correct answer text (the lettered option text in lettered mode), then rewrites the
   * question with the verdict, the intro or the answer sentence. Answer font example: 40 chars
   * without explanation → normal (over 35); 30 chars with explanation → normal (over 25); 20 chars
   * → big.
   */
  private void answerPlain(String explanation, boolean correct)
  {
    String answerText;
    Question question = test.getCurrentQuestion();
    answerText = question.getCorrectAnswer();
    if (questionMode == MODE_LETTERED) answerText = lettered.options.get(question.getCorrect() - 1);

    tvAnswer.setVisibility(View.VISIBLE);
    tvAnswer.setText(Helper.fromHtml(localizeNumbers(answerText)));
    if (questionMode == MODE_LETTERED) {
        showChoiceExplanation(explanation);
        return;
    }
    if (questionMode == MODE_TRUE_FALSE) {
        String questionText = introAsQuestionText != null ? introAsQuestionText : question.getQuestion(true);
        setViewQuestion(getTrueFalseVerdictHtml(correct) + questionText);
    } else if (introAsQuestionText != null) {
        // the intro stands for the question text
        setViewQuestion(introAsQuestionText, introAsQuestionText.length());
    } else {
        setViewQuestion(question.getCorrectAnswerSentence(correct));
    }
    if(explanation==null || explanation.equals("")){
      if(answerText.length()> TEXT_LENGTH_ANSWER_TO_DECREASE_FONT_SIZE)
        tvAnswer.setTextSize(fontSizeDefaultNormal);
      else
        tvAnswer.setTextSize(fontSizeDefaultBig);
    } else {
      tvExplanation.setVisibility(View.VISIBLE);
      tvExplanation.setText(Helper.fromHtml(localizeNumbers(explanation)));

      if(answerText.length() > TEXT_LENGTH_ANSWER_WITH_EXPL_TO_DECREASE_FONT_SIZE)
        tvAnswer.setTextSize(fontSizeDefaultNormal);
      else
        tvAnswer.setTextSize(fontSizeDefaultBig);
    }
  }


    /**
     * Ends the test, updates streak data, fills the bar, then opens the placement or normal result
     * screen with the Test in the intent and closes this activity.
     */
    protected void stop() {
    test.stop(true);
    StreakManager.getInstance().completeTest();
    StreakManager.getInstance().awardTestPoints();
      //Update progress bar to full
      setProgressSmooth(test.getStep());

    tvQuestion.setText("");
    Intent intent;
    if(test.getTestType() == EnumTestType.PLACEMENT)
        intent = new Intent(this, PlacementTestFinishedActivity.class);
    else
        intent = new Intent(this, TestFinishedActivity.class);
    intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
    startActivity(intent);
    finish();
  }

  /**
   * Runs on the UI thread through onProgressUpdate and writes the elapsed time only while the test
   * is running.
   */
  public void callbackGUIUpdate(){
    if (test!=null && test.isRunning()){
      tvTimer.setText(Helper.getTimeDurationAsString(test.getUserTest().getCurrentDurationMS(), ""));
    }
  }

    // updates the timer every 100 ms until finishedBackgroundTask is set
    protected class BackgroundTask extends AsyncTask<String, Void, String> {

    protected void onPreExecute() {
    }

    protected String doInBackground(String... params) {
    	// AsyncTask.cancel(true) interrupts the sleep; the exception is caught and the loop exits
    	// once onDestroy has set finishedBackgroundTask.
    	while (!finishedBackgroundTask){
            try {
                Thread.sleep(100);
                publishProgress
                        ();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    protected void onProgressUpdate(Void... progress) {
    	callbackGUIUpdate();
    }

    protected void onPostExecute(String result) {
    }
}


  /**
   * Hook called once the views are ready (at the end of buildView in plain mode, after the
   * question page loads in math mode); the default does nothing.
   */
  protected void startWhenReady() {
    }

    /**
     * Called once per answer with its correctness; returning false ends the test after the result
     * is shown.
     */
    protected  abstract boolean answerHandler(boolean isAnswerSuccess);

  /**
   * An open drawing pad is closed first; otherwise the quit dialog is shown.
   */
  @Override
  public void onBackPressed() {
      if(!AppLib.HIDE_TEST_PEN) {
          if (contFabricView != null && contFabricView.getVisibility() == View.VISIBLE) {
              contFabricView.setVisibility(View.GONE);
              return;
          }
      }
      onBackPressed(getString(R.string.dialog_quit_test_txt));
  }

  /**
   * Yes closes the activity with its animation and clears the temporary unlock flag; No only
   * dismisses the dialog.
   */
  public void onBackPressed(String msgStr) {
    DialogExitTest dialogQuit=new DialogExitTest();
    dialogQuit.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
      @Override
      public void OnButtonClick(boolean yes) {
        if(yes){
          dialogQuit.dismiss();
          finishWithAnim();
            AppLib.isTemporarilyUnlocked = false;
        }else {
          dialogQuit.dismiss();
        }
      }
    });
    dialogQuit.show(getSupportFragmentManager(), "tag_dialog_exit");
  }

    protected Test getTest() {
        return test;
    }
    /**
     * Must run before any question is loaded, since the progress bar max is set here.
     */
    protected void setTest(Test test) {
        this.test = test;
        progressBar.setMax(test.getQuestionCount()* PROGRESS_SCALE);
    }

    /**
     * Tints the button background with SRC_ATOP; card and swipe answers may pass null, which does
     * nothing.
     */
    private void changeBtnColor(Button btn, int colorId) {
      if(btn==null) return;
        Drawable background = btn.getBackground();
        background.setColorFilter(Helper.getColor(getBaseContext(), colorId), PorterDuff.Mode.SRC_ATOP);
        Helper.setBackground(background, btn);
    }
  
  /**
   * Looks the ID up by name, e.g. index 0 → "Button1"; getIdentifier returns 0 when no such ID
   * exists.
   */
  private int getButtonResourceId(int index) {
		// construct resource id dynamically
		return getResources().getIdentifier("Button" + String.valueOf(index + 1), "id", getPackageName());
	}

    //report chyby
    private void reportBug() {
      // Without a current question the failure is reported with the test's set codes and no dialog
      // opens. The previous question id stays 0 when there is none, and the user's choice is null
      // until the question is answered.
      int idQ=0;
      try {
       idQ = test.getCurrentQuestion().getId();

      }catch (NullPointerException e){
          String codes = "";
          if(test != null && test.getQuestionSetCodes() != null){
              codes = StringUtils.join(test.getQuestionSetCodes(), " ");
          }
          FirebaseCrashlytics.getInstance().recordException(
                  new Exception("Error while opening Report bug dialog, Test.getCurrentQuestion is null, codes:" + codes  + ", test is null:" + (test == null ? "null" : "not null")));
          return;
      }
      int idQPrev=0;
      if(test!=null && test.getPrevQuestion()!=null) idQPrev=test.getPrevQuestion().getId();
      String userInsert=null;
        if(lastUserTestChoiceStr!=null) userInsert=lastUserTestChoiceStr;
        showReportBugDialog(idQ, idQPrev, userInsert);
    }

    /**
     * Lokalizuje numerické zobrazenie v celom QA
     *
     * @param inputStr - string
     * @return - localized string
     */
    private String localizeNumbers(String inputStr){
      // Localization is skipped globally by the LOCALIZE_NUMBERS flag or per question by
      // isDisableNumLoc.
      if(!AppLib.LOCALIZE_NUMBERS || test.getCurrentQuestion().isDisableNumLoc()) return inputStr;
      return LangManager.textFormat(inputStr);

    }

    /**
     * Opens the learn dialog only when the question set has learn HTML.
     */
    private void showDialogLearn()
    {
        QuestionSetLearn questionSetLearn = ContentLoader.getLearnByCode(test.getCurrentQuestion().getQuestionSetCode());

      if(questionSetLearn!=null && questionSetLearn.getLearnHTML() != null) {
        Bundle args = new Bundle();
        args.putSerializable(Constants.BUNDLE_DIALOG_MESSAGE, questionSetLearn.getLearnHTML());
        DialogLearn dialog = new DialogLearn();
        dialog.setArguments(args);
        dialog.show(this.getSupportFragmentManager(), "tag_dialog_learn");
      }
    }

  /**
   * Shows the calculator dialog; its visibility is controlled in loadQuestion.
   */
  private void showCalculator(){
      DialogCalc dialog = new DialogCalc();
      dialog.show(getSupportFragmentManager(), "tag_dialog_calc");
  }

}
