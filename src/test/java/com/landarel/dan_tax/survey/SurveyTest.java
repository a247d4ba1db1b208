/*
 * Covers the survey list, answering a survey question by question, and leaving one with back. The
 * list opens a survey with its id and question count. The detail screen shows one question's
 * choices as check boxes and keeps its menu item disabled until a box is checked. After the last
 * question it submits the answers under the device's ANDROID_ID.
 */
package com.landarel.dan_tax.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SurveyTest extends TaxTestBase {
	@Test
	public void listOpensASurveyWithItsQuestionCount() {
		SurveyListActivity list = start(SurveyListActivity.class);
		ListView view = list.findViewById(R.id.pull_refresh_listView);
		// the server gives every survey at once, and "more" shows each of them once
		waitFor(() -> rows(view) == 11);
		View more = list.findViewById(R.id.listview_footer_more_btn);
		// Before more is pressed its footer is visible; after it, the count stays 11 and the
		// footer is gone.
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
		more.performClick();
		waitLoaded();
		assertEquals(11, rows(view));
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
		shadowOf(view).performItemClick(2);
		Intent intent = nextStarted(list);
		// The started intent carries the survey id and its question count.
		assertEquals("s2", intent.getStringExtra("surveyId"));
		assertEquals(1, intent.getIntExtra("count", -1));
	}

	@Test
	public void questionsAreAnsweredOneAtATimeAndSubmittedAfterTheLast() {
		// Answers are filed under this ANDROID_ID, which the check of surveyAnswers below reads
		// back.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		SurveyDetailActivity survey = start(SurveyDetailActivity.class,
				new Intent().putExtra("surveyId", "s1").putExtra("count", 2));
		TextView title = survey.findViewById(R.id.survey_detail_question_textview);
		LinearLayout boxes = survey.findViewById(R.id.survey_detail_selction);
		// Three boxes means the first question has loaded.
		waitFor(() -> boxes.getChildCount() == 3);
		assertEquals("您对办税服务厅的服务态度是否满意？", title.getText().toString());
		Menu menu = menu(survey);
		// With count 2 the first question offers 下一个 (next), and the last one offers 完成.
		assertEquals("下一个", menu.getItem(0).getTitle().toString());

		// next is enabled only with a box checked; SINGLE: checking a box clears the others
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		assertTrue(menu.getItem(0).isEnabled());
		((CheckBox) boxes.getChildAt(0)).setChecked(false);
		assertFalse(menu.getItem(0).isEnabled());
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
		assertTrue(menu.getItem(0).isEnabled());
		// The menu selection moves on to question two, with the menu item disabled again.
		selectMenuOrder(survey, 100);

		// multiple choice keeps every checked box
		assertEquals("您常用哪些办税渠道？", title.getText().toString());
		assertEquals("完成", menu.getItem(0).getTitle().toString());
		assertFalse(menu.getItem(0).isEnabled());
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(2)).setChecked(true);
		assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked());
		selectMenuOrder(survey, 100);

		waitForDialog("提交成功！");
		// q1 holds only q1b because checking the second box cleared the first; q2 keeps both
		// checked boxes, q2a and q2c.
		assertEquals("[{\"id\":\"q1\",\"items\":[{\"id\":\"q1b\"}]},{\"id\":\"q2\",\"items\":[{\"id\":\"q2a\"},{\"id\":\"q2c\"}]}]",
				server.surveyAnswers.get("9774d56d682e549c").toString());
		// Confirming the success dialog finishes the screen.
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(survey.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		SurveyDetailActivity survey = start(SurveyDetailActivity.class,
				new Intent().putExtra("surveyId", "s2").putExtra("count", 1));
		// Back goes through onKeyDown, which asks first instead of finishing; only the positive
		// button finishes the screen.
		survey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确认退出吗？", dialogMessage());
		assertFalse(survey.isFinishing());
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(survey.isFinishing());
	}
}
