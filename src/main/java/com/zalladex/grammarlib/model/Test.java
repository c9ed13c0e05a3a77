package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.UserTestDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test: questions drawn from question sets, asked one after another, and the user's answers.
 * The questions of all the sets are pooled and shuffled; the test asks the first questionCount of
 * them (all of them when questionCount is 0 or more than the pool holds), each once.
 */
public class Test implements Serializable {

	private final EnumTestType testType;
	private final List<String> questionSetCodes;
	private final List<Question> questions = new ArrayList<>();
	private final UserTest userTest;
	private final Boolean[] answers;
	private int step = 0;
	private boolean running = false;
	private boolean questionLoaded = false;
	private int testPlanTestId;

	public Test(EnumTestType testType, List<String> questionSetCodes, int questionCount) {
		this.testType = testType;
		this.questionSetCodes = new ArrayList<>(questionSetCodes);
		for (String code : questionSetCodes) {
			QuestionSet set = ContentLoader.loadQuestionSetFromCode(code);
			if (set != null && set.getItems() != null) {
				questions.addAll(set.getItems());
			}
		}
		Collections.shuffle(questions);
		if (questionCount > 0 && questionCount < questions.size()) {
			questions.subList(questionCount, questions.size()).clear();
		}
		userTest = new UserTest(questions.size());
		answers = new Boolean[questions.size()];
	}

	/**
	 * The text an option is shown with: an escaped gap character loses its backslash, as in
	 * Question.getQuestion(true).
	 */
	public static String getAnswerText(String option) {
		return option.replace("\\" + AppLib.QUESTION_CHAR_REPLACE, String.valueOf(AppLib.QUESTION_CHAR_REPLACE));
	}

	public EnumTestType getTestType() {
		return testType;
	}

	public List<String> getQuestionSetCodes() {
		return questionSetCodes;
	}

	public int getQuestionCount() {
		return questions.size();
	}

	public UserTest getUserTest() {
		return userTest;
	}

	/**
	 * The plan's scheduled test (TestPlanTest id) that this test takes, 0 for none.
	 */
	public int getTestPlanTestId() {
		return testPlanTestId;
	}

	public void setTestPlanTestId(int testPlanTestId) {
		this.testPlanTestId = testPlanTestId;
	}

	/**
	 * Null once the test is over.
	 */
	public Question getCurrentQuestion() {
		return step < questions.size() ? questions.get(step) : null;
	}

	/**
	 * Null for the first question.
	 */
	public Question getPrevQuestion() {
		return step > 0 && step <= questions.size() ? questions.get(step - 1) : null;
	}

	public Question getQuestion(int index) {
		return questions.get(index);
	}

	/**
	 * Whether the answer to the question at index was correct; null when it was not answered.
	 */
	public Boolean getAnswer(int index) {
		return answers[index];
	}

	/**
	 * The number of questions done: the current question's index, or all of them once the test
	 * is stopped as completed.
	 */
	public int getStep() {
		return step;
	}

	public void start() {
		step = 0;
		running = true;
		questionLoaded = false;
		userTest.start();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Moves on to the next question; false when the current one was the last.
	 */
	public boolean loadNextQuestion() {
		if (step + 1 >= questions.size()) {
			return false;
		}
		step++;
		questionLoaded = false;
		return true;
	}

	/**
	 * The current question is shown: it takes one answer.
	 */
	public void setQuestionLoaded() {
		questionLoaded = true;
	}

	/**
	 * Counts the answer to the current question: only while the test runs, only once the question
	 * is shown, and only the first answer to it.
	 *
	 * @param chosenOption the chosen option's position in the question's options, 1 for the first
	 */
	public void recordAnswer(int chosenOption, boolean correct) {
		if (!running || !questionLoaded) {
			return;
		}
		questionLoaded = false;
		userTest.addAnswer(correct);
		answers[step] = correct;
	}

	/**
	 * The shown text of the current question's option at index (0 for the first).
	 */
	public String getAnswerOption(int index) {
		return getAnswerText(getCurrentQuestion().getOptions().get(index));
	}

	/**
	 * Ends the test and its clock; a completed test counts all its questions as done and is saved.
	 */
	public void stop(boolean completed) {
		running = false;
		questionLoaded = false;
		userTest.stop();
		if (completed) {
			step = questions.size();
			new UserTestDAO().insert(this);
		}
	}
}
