/*
 * Drives the chat screen and the screens it opens (profile, photo viewer, recent post, report)
 * under Robolectric against the test site, checking both what each screen shows and which requests
 * the site receives. Most tests begin with openChat, which starts ChatActivity from LINK and waits
 * for the partner's name. The static rows and text helpers read the message list and labels back
 * as plain strings. broadcast posts the "Msg" local broadcast and runs the main looper. Requests
 * are read back by action name through server.site.requests, so assertions on counts and indexes
 * depend on the order of steps within each test.
 */
package com.fennonia.mobile.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.fennonia.mobile.R;
import com.fennonia.mobile.SiteTestBase;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends SiteTestBase {
	/**
	 * info wraps this into the INFO extra. The tests treat its gcm_fuser_sno of 2002 as this
	 * room's partner, so broadcasts for "2002" concern this chat and broadcasts for any other
	 * number, such as 3003, concern another room.
	 */
	static final String LINK = "http://m.mobile-site.example/mtime_talk.php?sibakchat=yes&gcm_fuser_sno=2002"
			+ "&gcm_fuser_name=%EC%A7%80%EC%98%81&current_sid=jiyoung";

	/**
	 * Returns only once the partner's name label has text, which the tests take as the point where
	 * partner and history have loaded. Callers read rows right after, and reading before this wait
	 * could see an empty adapter.
	 */
	private ChatActivity openChat() throws Exception {
		final ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("INFO", info(LINK)));
		await("the partner and the history", new Callable<Boolean>() {
			public Boolean call() {
				return text(chat, R.id.txtName).length() > 0;
			}
		});
		return chat;
	}

	/** The rows as the list shows them: each message's text (date rows too). */
	static List<String> rows(ChatActivity chat) {
		// Each row is built fresh through getView with no recycled view, so the strings follow the
		// adapter's current items rather than what is on screen.
		ListView list = (ListView) chat.findViewById(R.id.messagesContainer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView message = (TextView) row.findViewById(R.id.txtMessage);
			// Date rows have no txtMessage, so they are read from txtInfo. Only message rows reach
			// the imgMess check, which keeps that lookup off date rows.
			if (message == null) {
				message = (TextView) row.findViewById(R.id.txtInfo);
			} else if (row.findViewById(R.id.imgMess).getVisibility() == View.VISIBLE) {
				// A message row with a visible image becomes "photo " plus the item's image
				// address. This lets callers match an upload by its prefix; the cast assumes the
				// adapter holds MessageItem objects.
				rows.add("photo " + ((MessageItem) list.getAdapter().getItem(i)).getMessImg());
				continue;
			}
			rows.add(message.getText().toString());
		}
		return rows;
	}

	/**
	 * Casts the view found by id to TextView, so an id that is missing or not a text view throws
	 * instead of returning a string.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void chatOpensWithThePartnerAndTheHistory() throws Exception {
		ChatActivity chat = openChat();
		assertEquals("지영님과의 시간톡", text(chat, R.id.txt_page_title));
		assertEquals("지영 (28세) ", text(chat, R.id.txtName));
		assertEquals("부산", text(chat, R.id.txtArea1));
		assertEquals("사진(3)", text(chat, R.id.txtPhoto));
		List<String> rows = rows(chat);
		// Three rows: a date header matching year, month and day with a weekday in parentheses,
		// then the two history messages in their stored order.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("\\d{4}년 \\d+월 \\d+일 \\(.+\\)"));
		assertEquals("안녕하세요, 프로필 보고 연락 드려요.", rows.get(1));
		assertEquals("반가워요! 부산 사세요?", rows.get(2));
		// Index 0 is the opening load, so its page_init flag of Y marks it as the first fetch of
		// the room.
		assertEquals("Y", server.site.requests("bang_message").get(0).get("page_init"));
	}

	/**
	 * LocalBroadcastManager delivers on the main thread's handler, so idling the main looper makes
	 * the receiver run before the caller asserts anything.
	 */
	private void broadcast(ChatActivity chat, String sno) {
		LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("Msg").putExtra("gcm_fuser_sno", sno));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * True once some row equals the text exactly. Date rows and "photo ..." rows take part in the
	 * comparison just as rows returns them.
	 */
	private Callable<Boolean> shows(final ChatActivity chat, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(chat).contains(text);
			}
		};
	}

	@Test
	public void pollingAndTheMsgBroadcastAddOnlyNewMessages() throws Exception {
		ChatActivity chat = openChat();
		// The arguments read as a member number, a site action and name/value pairs; here they put
		// a new message from 2002 to 1001 on the site for the chat to find.
		as("2002", "mess_send", "user_sno2", "1001", "content", "지금 뭐 하세요?");
		broadcast(chat, "2002");
		await("the pushed message", shows(chat, "지금 뭐 하세요?"));
		// last_wdate: the last received message's date, which the server reads
		List<Map<String, String>> polls = server.site.requests("bang_message");
		// Only the shape of the date is checked, since its value comes from the site's clock.
		assertTrue(polls.get(polls.size() - 1).get("last_wdate").matches("\\d{4}-\\d+-\\d+ \\d+:\\d+:\\d+"));

		as("2002", "mess_send", "user_sno2", "1001", "content", "답장 주세요");
		// No broadcast precedes this one, so only the chat's own periodic poll can bring the
		// message in.
		await("the timer's poll", shows(chat, "답장 주세요"));
		settle();
		List<String> rows = rows(chat);
		// Equal first and last indexes mean each message has exactly one row, so a later poll did
		// not append either message a second time.
		assertEquals(rows.indexOf("지금 뭐 하세요?"), rows.lastIndexOf("지금 뭐 하세요?"));
		assertEquals(rows.indexOf("답장 주세요"), rows.lastIndexOf("답장 주세요"));

		// another room's message: the panel says so
		broadcast(chat, "3003");
		// For sender 3003 the chat puts the other-room notice in hiddenAlarm and makes its panel
		// visible.
		assertEquals("다른 대화방에 메세지가 도착 했습니다.", text(chat, R.id.hiddenAlarm));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.hiddenPanel).getVisibility());
	}

	@Test
	public void aClosedRoomSaysSoAndCloses() throws Exception {
		ChatActivity chat = openChat();
		// The site is told the room was deleted; the broadcast for this room's sender then makes
		// the chat learn of it and raise the notice.
		as("2002", "bang_delete", "del", "sunny");
		broadcast(chat, "2002");
		await("the closed room's notice", new Callable<Boolean>() {
			public Boolean call() {
				return alert() != null && alertMessage().equals("지영님이 대화방을 나갔습니다.");
			}
		});
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the departure notice finishes the chat.
		assertTrue(chat.isFinishing());
	}

	@Test
	public void sendingTextAndPhotos() throws Exception {
		final ChatActivity chat = openChat();
		EditText input = (EditText) chat.findViewById(R.id.chat_msg);
		input.setText("저녁 같이 드실래요?");
		chat.findViewById(R.id.sendbtn).performClick();
		await("the sent message", shows(chat, "저녁 같이 드실래요?"));
		assertEquals("저녁 같이 드실래요?", server.site.requests("mess_send").get(0).get("content"));

		// over 500 characters: refused here
		input.setText(new String(new char[501]).replace('\0', '가'));
		chat.findViewById(R.id.sendbtn).performClick();
		assertTrue(alertMessage().startsWith("한번에 전송 가능한 메세지는 500자입니다."));
		// The count stays at one, so the 500-character check ran before any request was sent.
		assertEquals(1, server.site.requests("mess_send").size());
		// Clearing the box leaves only the picked photo to send next.
		input.setText("");

		// a photo from the gallery
		chat.findViewById(R.id.imgAdd).performClick();
		// The attach dialog is the latest dialog after imgAdd; its gallery entry starts a chooser
		// for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.layGallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		File picked = photo(new File(chat.getCacheDir(), "gallery.jpg"), Color.RED);
		// The file from photo comes back to the chat as the chooser's result data, the form a
		// gallery pick arrives in.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A picked photo keeps the preview area visible until it is sent.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layPhoto).getVisibility());
		chat.findViewById(R.id.sendbtn).performClick();
		await("the sent photo", new Callable<Boolean>() {
			public Boolean call() {
				// The newest row must be a photo row whose image address lies under the upload
				// path.
				return rows(chat).get(rows(chat).size() - 1).startsWith("photo http://m.chatserver.example/nchat/upload/");
			}
		});
		// The second mess_send request names its thumbnail 1001.jpg, and sending hides the preview
		// again.
		assertEquals("1001.jpg", server.site.requests("mess_send").get(1).get("thumb_img"));
		assertEquals(View.GONE, chat.findViewById(R.id.layPhoto).getVisibility());

		// a photo from the camera, which writes it where the app's file provider says
		chat.findViewById(R.id.imgAdd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layCamera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
		Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output Uri comes from the app's provider authority rather than a plain file
		// path.
		assertEquals("com.fennonia.mobile.fileprovider", target.getAuthority());
		// Writing through the content resolver puts the image behind the same Uri the chat handed
		// to the camera.
		ParcelFileDescriptor fd = chat.getContentResolver().openFileDescriptor(target, "w");
		// written unbuffered and left open: closing the descriptor needs java.io opened to Robolectric
		new FileOutputStream(fd.getFileDescriptor()).write(Files.readAllBytes(photo(new File(chat.getCacheDir(), "shot.jpg"), Color.BLUE).toPath()));
		// The result carries no data, so the chat must take the photo from the output Uri it gave
		// out.
		shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
		chat.findViewById(R.id.sendbtn).performClick();
		await("the camera's photo", new Callable<Boolean>() {
			public Boolean call() {
				// A third mess_send request marks that the camera photo was sent.
				return server.site.requests("mess_send").size() == 3;
			}
		});
		assertEquals("1001.jpg", server.site.requests("mess_send").get(2).get("thumb_img"));
	}

	@Test
	public void thePayAndVerificationAnswersOpenTheirPages() throws Exception {
		// Each case holds a member number, the question the site's refusal raises for that member,
		// and the page the positive button then opens.
		String[][] cases = { { "5005", "시간톡 이용권이 부족합니다.\n이용권을 구매 하시겠습니까?", "http://m.chatweb.example/mtime_my_time_voucher.php" },
				{ "4004", "본인인증 후 대화할 수 있습니다.\n지금 인증 하시겠습니까?", "http://m.chatweb.example/ppcv3/pcc_seed2.php?type=mobile&goUrl=/" } };
		for (final String[] c : cases) {
			// Switching the member before the chat opens makes the site answer the send for that
			// member.
			login(c[0]);
			ChatActivity chat = openChat();
			((EditText) chat.findViewById(R.id.chat_msg)).setText("안녕하세요");
			chat.findViewById(R.id.sendbtn).performClick();
			await("the answer", new Callable<Boolean>() {
				public Boolean call() {
					return alert() != null && alertMessage().equals(c[1]);
				}
			});
			press(DialogInterface.BUTTON_POSITIVE);
			Intent page = shadowOf(chat).getNextStartedActivity();
			// The page opens through the new1app scheme, with the site address as its url
			// parameter.
			assertEquals("new1app://new1?url=" + c[2], page.getDataString());
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
			// Masking with the three flags checks that all of them are set and ignores any others.
			assertEquals(flags, page.getFlags() & flags);
			assertTrue(chat.isFinishing());
		}
	}

	@Test
	public void attachDialogFriendBlockDeleteAndCopy() throws Exception {
		ChatActivity chat = openChat();
		// a long press copies the message
		ListView list = (ListView) chat.findViewById(R.id.messagesContainer);
		// Calls the long-press listener directly for position 2, the second history message; row 0
		// is the date.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(2, null, list), 2, 2);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("반가워요! 부산 사세요?", clipboard.getText().toString());

		chat.findViewById(R.id.imgAdd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layFriend).performClick();
		await("the friend's notice", toastSays("친구 추가 되었습니다."));
		// The friend request sends the current_sid value from LINK as mb_id.
		assertEquals("jiyoung", server.site.requests("bang_friend").get(0).get("mb_id"));
		chat.findViewById(R.id.txtFriend).performClick();
		// A second add, this time from the txtFriend label, brings the site's already-a-friend
		// refusal as an alert.
		await("the site's refusal", alertSays("이미 친구 목록에 있는 회원입니다."));

		chat.findViewById(R.id.imgAdd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layBlock).performClick();
		assertEquals("대화 상대를 차단 하시겠습니까?", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		await("the block's notice", toastSays("차단 되었습니다."));
		// The site's answer to a send from 2002 reports the block, which shows the block took
		// effect on the site.
		assertEquals("상대방이 대화를 차단한 상태입니다.", as("2002", "mess_send", "user_sno2", "1001", "content", "왜요?").get("message"));

		chat.findViewById(R.id.imgDel).performClick();
		// The first delete is declined, so only the second sends bang_delete, as the count of one
		// confirms.
		press(DialogInterface.BUTTON_NEGATIVE);
		chat.findViewById(R.id.imgDel).performClick();
		assertEquals("대화방을 삭제 하시겠습니까?", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		await("the deletion", toastSays("삭제 되었습니다."));
		assertEquals(1, server.site.requests("bang_delete").size());
		assertTrue(chat.isFinishing());
		// After deleting, the chat opens the recent-talk list page and finishes.
		assertEquals("new1app://new1?url=http://m.chatweb.example/mtime_talk_recently_list3.php",
				shadowOf(chat).getNextStartedActivity().getDataString());
		// A poll for the deleted room now gets success 99 from the site.
		assertEquals(99, as("2002", "bang_message", "user_sno2", "1001", "last_wdate", "").get("success"));
	}

	@Test
	public void profilePhotosAndRecentPostShowTheSitesData() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.txtProfile).performClick();
		// The intent txtProfile started is handed to start, so the profile gets exactly the extras
		// the chat put on it.
		final Profile profile = start(Profile.class, shadowOf(chat).getNextStartedActivity());
		await("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return text(profile, R.id.txtName).length() > 0;
			}
		});
		assertEquals("지영 (28세) ", text(profile, R.id.txtName));
		assertEquals("해운대구", text(profile, R.id.txtArea2));
		assertEquals("170cm", text(profile, R.id.txt_info_1));
		assertEquals("안녕하세요, 지영입니다.", text(profile, R.id.txtInsa));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tblDetail).getVisibility());
		LinearLayout photos = (LinearLayout) profile.findViewById(R.id.layPhoto);
		assertEquals(3, photos.getChildCount());
		// The second photo's img1 opens the viewer with the large image's address as image_url.
		photos.getChildAt(1).findViewById(R.id.img1).performClick();
		Intent view = shadowOf(profile).getNextStartedActivity();
		assertEquals("http://m.sampleapp.example/nchat/img/photo_2002_1_big.png", view.getStringExtra("image_url"));
		final PhotoViewAc viewer = start(PhotoViewAc.class, view);
		await("the photo", new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) viewer.findViewById(R.id.imgPhoto)).getDrawable();
				// The viewer counts as loaded once its image view holds a drawable of that class.
				return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
			}
		});

		// photos only
		chat.findViewById(R.id.txtPhoto).performClick();
		final Profile photosOnly = start(Profile.class, shadowOf(chat).getNextStartedActivity());
		await("the photos", new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) photosOnly.findViewById(R.id.layPhoto)).getChildCount() == 3;
			}
		});
		// txtPhoto opens the same Profile screen in a photos-only mode, with the basic table gone.
		assertEquals(View.GONE, photosOnly.findViewById(R.id.tblBasic).getVisibility());

		// a member who shows neither details nor photos
		final Profile closed = start(Profile.class, new Intent().putExtra("view_mb_id", "3003"));
		await("the closed profile", new Callable<Boolean>() {
			public Boolean call() {
				return text(closed, R.id.txtName).length() > 0;
			}
		});
		// For member 3003 the no-details table shows and no photo child is added.
		assertEquals(View.VISIBLE, closed.findViewById(R.id.tblDetailNo).getVisibility());
		assertEquals(0, ((LinearLayout) closed.findViewById(R.id.layPhoto)).getChildCount());

		chat.findViewById(R.id.txtRecent).performClick();
		final Article article = start(Article.class, shadowOf(chat).getNextStartedActivity());
		await("the recent post", new Callable<Boolean>() {
			public Boolean call() {
				return text(article, R.id.hunting_title).length() > 0;
			}
		});
		assertEquals("주말 영화 친구 구해요", text(article, R.id.hunting_title));
		// trim ignores whitespace around the post's body.
		assertEquals("주말에 같이 심야 영화 보실 분 찾아요.", text(article, R.id.contents).trim());
		assertEquals("영화/공연 (심야영화)", text(article, R.id.hunting_purpose));
		assertEquals("25~35세", text(article, R.id.hunting_age));
		assertEquals(3, ((LinearLayout) article.findViewById(R.id.layPhoto)).getChildCount());
	}

	@Test
	public void theReportRefusesShortReasonsAndSendsTheCategory() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.txtSingo).performClick();
		PoliceReport report = start(PoliceReport.class, shadowOf(chat).getNextStartedActivity());
		assertEquals("지영", text(report, R.id.txtName));
		EditText reason = (EditText) report.findViewById(R.id.txt_contents);
		for (String tooShort : new String[] { "", "a" }) {
			reason.setText(tooShort);
			report.findViewById(R.id.bt_submit).performClick();
			// Both the empty reason and a one-character reason are refused with the two-character
			// minimum notice.
			assertEquals("신고 내용을 2자 이상 입력해 주십시오.", alertMessage());
		}
		((RadioButton) report.findViewById(R.id.rdo2)).setChecked(true);
		reason.setText("불쾌한 말을 했어요");
		report.findViewById(R.id.bt_submit).performClick();
		assertEquals("해당 사용자를 신고 하시겠습니까?", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		await("the site's answer", alertSays("신고가 접수되었습니다.\n(접수번호 1) 검토 후 조치하겠습니다."));
		Map<String, String> sent = server.site.requests("police_report").get(0);
		// The checked rdo2 reaches the site as its category name in ca_name; the partner's name
		// goes as wr_subject and the reason as wr_content.
		assertEquals("음란행동", sent.get("ca_name"));
		assertEquals("지영", sent.get("wr_subject"));
		assertEquals("불쾌한 말을 했어요", sent.get("wr_content"));
		press(DialogInterface.BUTTON_POSITIVE);
		// The second positive press dismisses the site's answer and finishes the report.
		assertTrue(report.isFinishing());

		// a report screen closed before the site answers gets no answer shown on it
		PoliceReport left = start(PoliceReport.class, new Intent().putExtra("user_name", "지영"));
		((RadioButton) left.findViewById(R.id.rdo3)).setChecked(true);
		((EditText) left.findViewById(R.id.txt_contents)).setText("광고를 보내요");
		left.findViewById(R.id.bt_submit).performClick();
		// The site holds its answers while this lock is held, so the confirmation and the teardown
		// both happen before the request can be answered.
		synchronized (server.site) {
			press(DialogInterface.BUTTON_POSITIVE);
			// started lists the activities started so far; the last is this report, taken through
			// pause, stop and destroy.
			started.get(started.size() - 1).pause().stop().destroy();
		}
		await("the second report", new Callable<Boolean>() {
			public Boolean call() {
				return server.site.requests("police_report").size() == 2;
			}
		});
		settle();
		// The latest alert is still the confirmation question, so the late answer raised no dialog
		// on the destroyed screen.
		assertEquals("해당 사용자를 신고 하시겠습니까?", alertMessage());
	}

	@Test
	public void aStoppedServerGivesTheNetworkMessage() throws Exception {
		server.stop();
		// The network notice is read from the internet_nogood resource, so the test follows that
		// text.
		String nogood = app.getString(R.string.internet_nogood);
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("INFO", info(LINK)));
		await("the chat's notice", toastSays(nogood));
		chat.findViewById(R.id.imgDel).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		await("the deletion's error", alertSays("삭제중 오류 발생"));
		// Toasts are reset between screens so each wait sees only the newest screen's notice.
		ShadowToast.reset();
		start(Profile.class, new Intent().putExtra("view_mb_id", "2002"));
		await("the profile's notice", toastSays(nogood));
		ShadowToast.reset();
		start(Article.class, new Intent().putExtra("view_mb_id", "2002"));
		await("the recent post's notice", toastSays(nogood));
		ShadowToast.reset();
		PoliceReport report = start(PoliceReport.class, new Intent().putExtra("user_name", "지영"));
		((EditText) report.findViewById(R.id.txt_contents)).setText("광고를 보내요");
		report.findViewById(R.id.bt_submit).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		await("the report's notice", toastSays(nogood));
	}
}
