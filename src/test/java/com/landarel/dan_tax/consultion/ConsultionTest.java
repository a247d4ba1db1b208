/*
 * Tests for the consultation list, composer and comment screens, checked against the server as
 * well as the UI. Small helpers read the server's current state through HttpHelper, find a row by
 * its title and send raw touches to the pull-to-refresh list. The list test pages the list, likes
 * an entry, empties the list with a failed pull and reloads it, shares an entry, and opens
 * comments. The other tests submit a consultation and a comment and then read them back from the
 * server.
 */
package com.landarel.dan_tax.consultion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;

import org.json.JSONObject;
import org.junit.Test;

public class ConsultionTest extends TaxTestBase {
	/** The consultation as the server now has it. */
	private static JSONObject fetch(String id) throws Exception {
		// A one-element array lets the lambda store the body; it is read right after getRequest
		// returns, so the callback must already have run by then.
		final String[] body = new String[1];
		HttpHelper.getRequest(ServerAPI.getConsultionCommentsListURL(id), (result, response) -> body[0] = response);
		return new JSONObject(body[0]).getJSONArray("objs").getJSONObject(0);
	}

	/** The first page of consultations as the server now has it, with its totalCount. */
	private static JSONObject served() throws Exception {
		final String[] body = new String[1];
		HttpHelper.getRequest(ServerAPI.getConsultionListURL(0, 1), (result, response) -> body[0] = response);
		return new JSONObject(body[0]);
	}

	/** The row of the consultation with this title, wherever new ones have pushed it. */
	private static View row(ListView view, String title) {
		// Position 0 is skipped and the loop runs up to and including rows(view); if no title
		// matches, the test fails with the title it was looking for.
		for (int position = 1; position <= rows(view); position++) {
			View row = view.getAdapter().getView(position, null, view);
			if (((TextView) row.findViewById(R.id.consultion_list_item_title)).getText().toString().equals(title))
				return row;
		}
		throw new AssertionError("no row " + title);
	}

	private static void touch(ListView view, int action, float y) {
		// Both event times are 0 and x is fixed at 10, so only the action and the vertical
		// position vary between calls.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void listPagesLikesRefreshesSharesAndOpensComments() throws Exception {
		ConsultionListActivity list = start(ConsultionListActivity.class);
		ListView view = list.findViewById(R.id.pull_refresh_listView);
		// The expected total is the server's own totalCount, so the check follows whatever the
		// server holds when the test runs.
		assertPagedByMore(list, view, served().getInt("totalCount"));

		View row = row(view, "个体户如何申报？");
		String id = "c02";
		// The like count is read from the server before the click, so the checks compare against
		// the real value and not a fixed one.
		int likes = fetch(id).getInt("likeCount");
		assertEquals(String.valueOf(likes), ((TextView) row.findViewById(R.id.consultion_list_item_like_number)).getText());
		row.findViewById(R.id.consultion_list_item_like).performClick();
		waitLoaded();
		// After the click has finished loading, the server must report exactly one more like.
		assertEquals(likes + 1, fetch(id).getInt("likeCount"));

		// a pull that meets a network error empties the list, which then still takes a touch
		online(false);
		// Down at y=10, a move to y=400 and an up there make a downward pull, which starts a
		// reload.
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 400);
		touch(view, MotionEvent.ACTION_UP, 400);
		waitForDialog("网络错误，请检查网络连接后重试");
		online(true);
		// A down and an up at the same spot with no move in between.
		touch(view, MotionEvent.ACTION_DOWN, 400);
		touch(view, MotionEvent.ACTION_UP, 400);
		assertEquals(0, rows(view));

		// pulling the header down reloads the first page
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 400);
		touch(view, MotionEvent.ACTION_UP, 400);
		// Ten rows make one full first page; the row is looked up again because the reload built
		// new row views.
		waitFor(() -> rows(view) == 10);
		row = row(view, "个体户如何申报？");
		assertEquals(String.valueOf(likes + 1), ((TextView) row.findViewById(R.id.consultion_list_item_like_number)).getText());

		row.findViewById(R.id.consultion_list_item_share).performClick();
		// The share button starts a chooser, and the actual send intent rides inside it as
		// EXTRA_INTENT.
		Intent send = nextStarted(list).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://203.0.113.10:8080/dandongtax/device/v1/consultion/view/" + id, send.getStringExtra(Intent.EXTRA_TEXT));

		// c02 has no comments yet: straight to a new one; c01 has one: its list
		row.findViewById(R.id.consultion_list_item_comment).performClick();
		assertEquals(ConsultionNewCommentActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		row(view, "发票丢失怎么办？").findViewById(R.id.consultion_list_item_comment).performClick();
		Intent comments = nextStarted(list);
		assertEquals(ConsultionCommentsListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("c01", comments.getStringExtra("consultionId"));

		// The menu item of order 100 opens the composer for a new consultation.
		selectMenuOrder(list, 100);
		assertEquals(ConsultionComposerActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	@Test
	public void composerNeedsTitleAndContentThenSubmits() throws Exception {
		ConsultionComposerActivity composer = start(ConsultionComposerActivity.class);
		// Each press of the submit item checks the title first, then the content, and only submits
		// once both are filled.
		selectMenuOrder(composer, 100);
		assertEquals("标题不可空", dialogMessage());
		((EditText) composer.findViewById(R.id.consultion_composer_title)).setText("发票如何作废？");
		selectMenuOrder(composer, 100);
		assertEquals("内容不可空", dialogMessage());
		((EditText) composer.findViewById(R.id.consultion_composer_content)).setText("开错的发票怎么处理");
		selectMenuOrder(composer, 100);
		waitForDialog("提交成功！");

		// The new consultation must come first in the server's first page, with its title and
		// content stored as typed.
		JSONObject first = served().getJSONArray("objs").getJSONObject(0);
		assertEquals("发票如何作废？", first.getString("title"));
		assertEquals("开错的发票怎么处理", first.getString("content"));
	}

	@Test
	public void commentsAreListedOnceAndANewCommentIsKept() throws Exception {
		// c04 has one comment; ten more from other users make eleven, past the "more" footer's ten
		for (int i = 2; i <= 11; i++)
			HttpHelper.putRequest(ServerAPI.getConsultionNewCommentURL("u" + i),
					"{\"consultionId\":\"c04\",\"type\":\"COMMENT\",\"content\":\"评论" + i + "\"}", (result, response) -> {});
		ConsultionCommentsListActivity comments = start(ConsultionCommentsListActivity.class,
				new Intent().putExtra("consultionId", "c04"));
		ListView view = content(comments);
		// Eleven rows are the one existing comment plus the ten just added.
		waitFor(() -> rows(view) == 11);
		// Position 0 holds the comment that c04 already had, so this list's rows start at position
		// 0.
		assertEquals("我也遇到过同样的问题。", ((TextView) view.getAdapter().getView(0, null, view)
				.findViewById(android.R.id.text1)).getText());
		View more = comments.findViewById(R.id.listview_footer_more_btn);
		// The footer is visible before the press; afterwards the count stays at 11 and the footer
		// hides, so no row is loaded twice.
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
		more.performClick();
		waitLoaded();
		assertEquals(11, rows(view));
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
		selectMenuOrder(comments, 100);
		// The comment screen's menu item passes its consultationId on to the new-comment screen.
		Intent intent = nextStarted(comments);
		assertEquals("c04", intent.getStringExtra("consultionId"));

		ConsultionNewCommentActivity comment = start(ConsultionNewCommentActivity.class, intent);
		selectMenuOrder(comment, 100);
		assertEquals("内容不可空", dialogMessage());
		((EditText) comment.findViewById(R.id.consultion_composer_content)).setText("谢谢解答");
		selectMenuOrder(comment, 100);
		waitForDialog("提交成功！");
		JSONObject saved = fetch("c04");
		// 12 = 1 original + 10 added above + 1 just submitted, so index 11 is the new comment,
		// stored with type COMMENT.
		assertEquals(12, saved.getInt("subCount"));
		assertEquals("谢谢解答", saved.getJSONArray("items").getJSONObject(11).getString("content"));
		assertTrue(saved.getJSONArray("items").getJSONObject(11).getString("type").equals("COMMENT"));
	}
}
