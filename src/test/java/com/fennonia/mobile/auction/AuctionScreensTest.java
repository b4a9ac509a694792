/*
 * Exercises the auction screens under Robolectric against the test site. These are the overview
 * and category fragments in AuctionMain, a single item in AuctionView, registration in
 * AuctionWrite, and the daily AuctionPopup raised from MainActivity's home page. openAuction and
 * openItem start a screen from LINK, or from the intent a card started, and wait for its first
 * data. awaitFragment waits on a fragment by tag, until its container draws a card. The tests use
 * tName0 for the overview, tName1 to tName4 for the categories and tName5 for past winners.
 * Requests reaching the site are read back through server.site.requests.
 */
package com.fennonia.mobile.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.fennonia.mobile.MainActivity;
import com.fennonia.mobile.R;
import com.fennonia.mobile.SiteTestBase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class AuctionScreensTest extends SiteTestBase {
	/**
	 * info wraps this into the INFO extra that AuctionMain is started with.
	 */
	static final String LINK = "http://m.mobile-site.example/auction/index.php?sibakauction=yes&p=main";

	/**
	 * Returns once txtTop exists and has text; the null check matters because the view may not be
	 * inflated when the condition first runs.
	 */
	private AuctionMain openAuction() throws Exception {
		final AuctionMain auction = start(AuctionMain.class, new Intent().putExtra("INFO", info(LINK)));
		await("the overview", new Callable<Boolean>() {
			public Boolean call() {
				View top = auction.findViewById(R.id.txtTop);
				return top != null && ((TextView) top).getText().length() > 0;
			}
		});
		return auction;
	}

	/**
	 * Reads a label under any view, so cards and rows can be read as well as whole screens.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The cast throws if the id names a view that is not a container.
	 */
	static ViewGroup group(Activity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	/** Waits for the fragment the tag names to have drawn its first card. */
	private static void awaitFragment(final AuctionMain auction, final String tag, final int container) throws Exception {
		await(tag, new Callable<Boolean>() {
			public Boolean call() {
				// Requires the fragment, its view and a child in the container, since a fragment
				// found by tag may not have drawn anything yet.
				android.support.v4.app.Fragment f = auction.getSupportFragmentManager().findFragmentByTag(tag);
				return f != null && f.getView() != null && ((ViewGroup) f.getView().findViewById(container)).getChildCount() > 0;
			}
		});
	}

	@Test
	public void theOverviewShowsTheCategoryCardsBidsAndComments() throws Exception {
		AuctionMain auction = openAuction();
		assertEquals("제3회 시간경매", text(auction.findViewById(android.R.id.content), R.id.txtTop));
		// Each category container's first child is its top item's card.
		View ch1 = group(auction, R.id.layCh1).getChildAt(0);
		assertEquals("지영", text(ch1, R.id.txtName));
		assertEquals("주말 브런치 데이트", text(ch1, R.id.txtDetail));
		assertEquals("현재가", text(ch1, R.id.txtPriceName));
		assertEquals("17,000원", text(ch1, R.id.txtPrice));
		assertEquals("2", text(ch1, R.id.txtBidCount));
		assertEquals("준호", text(group(auction, R.id.layMore1), R.id.txtName));
		assertEquals("재즈 공연 관람", text(group(auction, R.id.layCh2).getChildAt(0), R.id.txtDetail));
		assertEquals("캠핑 하루", text(group(auction, R.id.layCh3).getChildAt(0), R.id.txtDetail));
		// no item in the fourth category: the card to register one
		View empty = group(auction, R.id.layCh4).getChildAt(0);
		// The empty card's imgWrite starts AuctionWrite.
		empty.findViewById(R.id.imgWrite).performClick();
		assertEquals(AuctionWrite.class.getName(), shadowOf(auction).getNextStartedActivity().getComponent().getClassName());

		// comments and bids, newest first; only one's own comment can be edited
		ViewGroup comments = group(auction, R.id.layComment);
		// Comments and bids share layComment, so rows differ by which views are visible: a bid row
		// shows txtBid.
		assertEquals(4, comments.getChildCount());
		View own = comments.getChildAt(0);
		assertEquals("응원합니다", text(own, R.id.txtMemo));
		assertEquals(View.VISIBLE, own.findViewById(R.id.imgEdit).getVisibility());
		View other = comments.getChildAt(1);
		assertEquals("멋진 경매네요", text(other, R.id.txtMemo));
		assertEquals(View.GONE, other.findViewById(R.id.imgEdit).getVisibility());
		View bid = comments.getChildAt(2);
		assertEquals("17,000원", text(bid, R.id.txtBid));
		assertEquals(View.VISIBLE, bid.findViewById(R.id.txtBid).getVisibility());

		own.findViewById(R.id.imgEdit).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.edtMessage)).setText(" ");
		box.findViewById(R.id.bt_right).performClick();
		assertEquals("입력된 메세지가 없습니다.", alertMessage());
		((EditText) box.findViewById(R.id.edtMessage)).setText("끝까지 응원합니다");
		box.findViewById(R.id.bt_right).performClick();
		await("the edit", toastSays("수정 되었습니다."));
		// A final copy for the anonymous class; the first row must show the edited text once the
		// list is redrawn.
		final AuctionMain shown = auction;
		await("the edited comment", new Callable<Boolean>() {
			public Boolean call() {
				View first = group(shown, R.id.layComment).getChildAt(0);
				return first != null && text(first, R.id.txtMemo).equals("끝까지 응원합니다");
			}
		});
	}

	@Test
	public void theMenuAndTheArrowSwitchCategories() throws Exception {
		AuctionMain auction = openAuction();
		Button menu = (Button) auction.findViewById(R.id.show_dropdown_menu);
		menu.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Picking dropdown_menu3 switches to the fragment tagged tName2 and renames the menu
		// button after that category.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.dropdown_menu3));
		awaitFragment(auction, "tName2", R.id.layCh1);
		assertEquals("영화/공연", menu.getText().toString());
		View card = group(auction, R.id.layCh1).getChildAt(0);
		assertEquals("재즈 공연 관람", text(card, R.id.txtDetail));

		// the arrow: 2 -> 3 -> 4 -> the overview -> 1
		String[] next = { "tName3", "tName4", "tName0", "tName1" };
		// Each imgChange press moves to the next tag in the sequence, wrapping from the fourth
		// category through the overview to the first.
		for (String tag : next) {
			auction.findViewById(R.id.imgChange).performClick();
			awaitFragment(auction, tag, R.id.layCh1);
		}
		assertEquals("애인/이성", menu.getText().toString());
		// Ending on the first category, its layCh1 holds that category's two items.
		assertEquals(2, group(auction, R.id.layCh1).getChildCount());

		// back twice closes
		auction.onBackPressed();
		assertEquals("'뒤로'버튼 한번 더 누르시면 경매화면을 종료합니다.", ShadowToast.getTextOfLatestToast());
		// The first back press only raises the toast and keeps the screen; the second press
		// finishes it.
		assertTrue(!auction.isFinishing());
		auction.onBackPressed();
		assertTrue(auction.isFinishing());
	}

	/**
	 * Calls the latest popup menu's click listener directly, so the caller must have opened the
	 * menu first.
	 */
	private static void choose(int menuItem) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
	}

	@Test
	public void aCategoryListsItsItemsAndDeletesOwnComments() throws Exception {
		final AuctionMain auction = openAuction();
		auction.findViewById(R.id.show_dropdown_menu).performClick();
		choose(R.id.dropdown_menu2);
		awaitFragment(auction, "tName1", R.id.layComment);
		assertEquals("애인/이성", text(auction.findViewById(android.R.id.content), R.id.txtTitle));
		ViewGroup cards = group(auction, R.id.layCh1);
		assertEquals(2, cards.getChildCount());
		assertEquals("주말 브런치 데이트", text(cards.getChildAt(0), R.id.txtDetail));
		assertEquals("자전거 한강 데이트", text(cards.getChildAt(1), R.id.txtDetail));
		// The second card labels its price as the start price, while the first labels its price as
		// the current one.
		assertEquals("시작가", text(cards.getChildAt(1), R.id.txtPriceName));
		assertTrue(text(cards.getChildAt(0), R.id.txtRemainTime).endsWith("남음"));

		ViewGroup comments = group(auction, R.id.layComment);
		assertEquals(4, comments.getChildCount());
		comments.getChildAt(0).findViewById(R.id.imgDel).performClick();
		assertEquals("댓글을 삭제 하시겠습니까?", alertMessage());
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		await("the deletion", toastSays("삭제 되었습니다."));
		await("the list without it", new Callable<Boolean>() {
			public Boolean call() {
				return group(auction, R.id.layComment).getChildCount() == 3;
			}
		});

		// The card's photo starts AuctionView with the category name as extra p.
		group(auction, R.id.layCh1).getChildAt(1).findViewById(R.id.userPhoto).performClick();
		Intent item = shadowOf(auction).getNextStartedActivity();
		assertEquals(AuctionView.class.getName(), item.getComponent().getClassName());
		assertEquals("애인/이성", item.getStringExtra("p"));
	}

	@Test
	public void pastWinnersByWeek() throws Exception {
		final AuctionMain auction = openAuction();
		auction.findViewById(R.id.show_dropdown_menu).performClick();
		choose(R.id.dropdown_menu6);
		awaitFragment(auction, "tName5", R.id.layCh2);
		// The week chooser reuses the hunting_purpose id and lists two weeks.
		final Spinner weeks = (Spinner) auction.findViewById(R.id.hunting_purpose);
		assertEquals(2, weeks.getCount());
		View winner = group(auction, R.id.layCh2).getChildAt(0);
		assertEquals("지영", text(winner, R.id.txtName));
		assertEquals("써니 40,000원", text(winner, R.id.txtPrice));
		// In the latest week, the first category's slot holds a view without txtName, so no winner
		// is named there.
		assertNull(group(auction, R.id.layCh1).getChildAt(0).findViewById(R.id.txtName));

		// the first week's travel winner has no photo: its card still shows, without an image
		weeks.setSelection(1);
		await("the first week", new Callable<Boolean>() {
			public Boolean call() {
				View card = group(auction, R.id.layCh3).getChildAt(0);
				// Waits for the travel slot to hold a named card, which shows even though that
				// winner has no photo.
				return card != null && card.findViewById(R.id.txtName) != null;
			}
		});
		assertEquals("준호 22,000원", text(group(auction, R.id.layCh3).getChildAt(0), R.id.txtPrice));
		assertEquals("써니 12,000원", text(group(auction, R.id.layCh1).getChildAt(0), R.id.txtPrice));
		assertEquals(2, weeks.getCount());
		// The second auction_best request comes from the spinner change and asks for week_cnt 1;
		// the spinner still lists both weeks.
		assertEquals("1", server.site.requests("auction_best").get(1).get("week_cnt"));
	}

	@Test
	public void screensLeftBeforeTheSiteAnswersDrawNothing() throws Exception {
		AuctionMain auction = openAuction();
		// the site holds its answers while the user cancels each wait and goes on: the past winners, the
		// overview, a category, then the past winners again
		synchronized (server.site) {
			// Each choice starts a load whose dialog is cancelled at once, and the last choice,
			// the past winners, is the one left showing.
			for (int item : new int[] { R.id.dropdown_menu6, R.id.dropdown_menu1, R.id.dropdown_menu2, R.id.dropdown_menu6 }) {
				auction.findViewById(R.id.show_dropdown_menu).performClick();
				choose(item);
				// Idling lets the choice's dialog appear so it can be cancelled.
				ShadowLooper.idleMainLooper();
				ShadowDialog.getLatestDialog().cancel();
			}
		}
		// After the lock is released, the wait ends when the past winners' fragment draws a card;
		// the abandoned screens draw nothing.
		awaitFragment(auction, "tName5", R.id.layCh2);
	}

	/** The first category's top item, opened as its card opens it. */
	private AuctionView openItem() throws Exception {
		AuctionMain auction = openAuction();
		group(auction, R.id.layCh1).getChildAt(0).findViewById(R.id.userPhoto).performClick();
		// The intent the card started is handed to start, so the item receives the card's extras.
		final AuctionView item = start(AuctionView.class, shadowOf(auction).getNextStartedActivity());
		await("the item", new Callable<Boolean>() {
			public Boolean call() {
				return text(item.findViewById(android.R.id.content), R.id.txtTitle).length() > 0;
			}
		});
		return item;
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	@Test
	public void anItemShowsItsPhotosDetailsBidsAndComments() throws Exception {
		AuctionView item = openItem();
		assertEquals("지영님의 경매", text(item, R.id.txtTitle));
		assertEquals("주말 브런치 데이트", text(item, R.id.txtBookTitle));
		assertEquals("17,000원", text(item, R.id.txtPrice));
		assertEquals("10,000원", text(item, R.id.txtPriceStart));
		assertEquals("부산 수영구", text(item, R.id.txtArea));
		assertEquals("브런치 제공\n토요일 11시", text(item, R.id.txtInfo));
		ViewGroup bids = group(item, R.id.layBidList);
		assertEquals(2, bids.getChildCount());
		assertEquals("민호", text(bids.getChildAt(0), R.id.txtName));
		assertEquals("제가 모실게요", text(bids.getChildAt(0), R.id.txtComment));
		assertEquals(4, group(item, R.id.layComment).getChildCount());
		// With two photos, the third image view stays hidden.
		assertEquals(View.GONE, item.findViewById(R.id.user_photo2).getVisibility());
		int[] photos = { R.id.user_photo, R.id.user_photo1 };
		for (int n = 0; n < photos.length; n++) {
			item.findViewById(photos[n]).performClick();
			Intent photo = shadowOf(item).getNextStartedActivity();
			assertEquals("com.fennonia.mobile.addon.PhotoViewAc", photo.getComponent().getClassName());
			// Each shown photo opens PhotoViewAc with an image_url numbered from 1.
			assertEquals("http://m.auction-server.example/nchat/img/item_4_" + (n + 1) + ".png", photo.getStringExtra("image_url"));
		}
	}

	@Test
	public void biddingWithAnAmountAndAComment() throws Exception {
		final AuctionView item = openItem();
		EditText price = (EditText) item.findViewById(R.id.edtPrice);
		EditText comment = (EditText) item.findViewById(R.id.edtComment);
		item.findViewById(R.id.imgSave).performClick();
		// An empty amount is refused on the device, before any request.
		assertEquals("금액을 입력해 주세요.", alertMessage());
		comment.setText("제가 더 잘해요");
		price.setText("17500");
		item.findViewById(R.id.imgSave).performClick();
		// This refusal comes from the site, so it is awaited rather than checked at once.
		await("the refusal", alertSays("입찰 금액은 18,000원 이상이어야 합니다."));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		price.setText("18000");
		item.findViewById(R.id.imgSave).performClick();
		await("the bid", alertSays("18,000원에 입찰 되었습니다."));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		await("the new price", new Callable<Boolean>() {
			public Boolean call() {
				return text(item, R.id.txtPrice).equals("18,000원");
			}
		});
		// After the bid, the price, the bid count (from 2 to 3) and the top bidder all update.
		assertEquals("3", text(item, R.id.txtBidCount));
		assertEquals("써니", text(group(item, R.id.layBidList).getChildAt(0), R.id.txtName));

		// not enough points: the voucher page
		login("5005");
		AuctionView poor = openItem();
		((EditText) poor.findViewById(R.id.edtPrice)).setText("19000");
		((EditText) poor.findViewById(R.id.edtComment)).setText("응원해요");
		poor.findViewById(R.id.imgSave).performClick();
		// Member 5005 lacks points; confirming opens the voucher page with the three task flags
		// and finishes the item.
		await("the recharge question", alertSays("보유 포인트(3,000원)가 부족합니다. 충전 하시겠습니까?"));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		Intent page = shadowOf(poor).getNextStartedActivity();
		assertEquals("new1app://new1?url=http://m.voucher-site.example/mtime_my_time_voucher.php", page.getDataString());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, page.getFlags() & flags);
		assertTrue(poor.isFinishing());
	}

	@Test
	public void commentingEditingAndDeletingOwnComments() throws Exception {
		final AuctionView item = openItem();
		((EditText) item.findViewById(R.id.edtMemo)).setText("좋은 경매네요");
		item.findViewById(R.id.btnMemo).performClick();
		await("the comment", alertSays("댓글이 등록 되었습니다."));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		await("the new comment", new Callable<Boolean>() {
			public Boolean call() {
				return group(item, R.id.layComment).getChildCount() == 5;
			}
		});
		// The new comment goes first, making five rows; the row at index 2 is another member's and
		// has no edit icon.
		View mine = group(item, R.id.layComment).getChildAt(0);
		assertEquals("좋은 경매네요", text(mine, R.id.txtMemo));
		assertEquals(View.GONE, group(item, R.id.layComment).getChildAt(2).findViewById(R.id.imgEdit).getVisibility());

		mine.findViewById(R.id.imgEdit).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.edtMessage)).setText("정말 좋은 경매네요");
		box.findViewById(R.id.bt_right).performClick();
		await("the edit", toastSays("수정 되었습니다."));
		await("the edited comment", new Callable<Boolean>() {
			public Boolean call() {
				View first = group(item, R.id.layComment).getChildAt(0);
				return first != null && text(first, R.id.txtMemo).equals("정말 좋은 경매네요");
			}
		});

		group(item, R.id.layComment).getChildAt(0).findViewById(R.id.imgDel).performClick();
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		await("the deletion", toastSays("삭제 되었습니다."));
		await("the list without it", new Callable<Boolean>() {
			public Boolean call() {
				// Deleting the edited comment brings the list back to four rows.
				return group(item, R.id.layComment).getChildCount() == 4;
			}
		});
	}

	/**
	 * True once the spinner has items and its first one equals the given value, which shows the
	 * list was loaded or reloaded.
	 */
	private static Callable<Boolean> lists(final Spinner spinner, final String first) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getCount() > 0 && spinner.getItemAtPosition(0).equals(first);
			}
		};
	}

	@Test
	public void registeringANewItemWithAPhotoAfterTheWriteCheck() throws Exception {
		AuctionMain auction = openAuction();
		group(auction, R.id.layCh4).getChildAt(0).findViewById(R.id.imgWrite).performClick();
		AuctionWrite write = start(AuctionWrite.class, shadowOf(auction).getNextStartedActivity());
		Spinner area1 = (Spinner) write.findViewById(R.id.spnArea1);
		Spinner area2 = (Spinner) write.findViewById(R.id.spnArea2);
		await("the areas", lists(area2, "강남구"));
		// Choosing the second first-level area reloads the district list, and its first entry
		// changes to match.
		area1.setSelection(1);
		await("the second list of 부산", lists(area2, "해운대구"));
		area2.setSelection(1);
		((Spinner) write.findViewById(R.id.spnPurpose)).setSelection(3);
		((EditText) write.findViewById(R.id.edtSubject)).setText("이색 알바 같이 해요");
		((EditText) write.findViewById(R.id.edtDetail)).setText("주말 플리마켓 판매 도우미");
		((EditText) write.findViewById(R.id.edtArea3)).setText("광안리 해변");
		((EditText) write.findViewById(R.id.edtAmountStart)).setText("8000");
		((EditText) write.findViewById(R.id.edtAmountUnit)).setText("500");
		write.findViewById(R.id.btnSave).performClick();
		// Saving without a photo is refused before any request.
		assertEquals("사진을 1장 이상 등록해 주세요.", alertMessage());

		write.findViewById(R.id.imgPhoto1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		File picked = photo(new File(write.getCacheDir(), "item.jpg"), Color.GREEN);
		shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		write.findViewById(R.id.btnSave).performClick();
		await("the registration", alertSays("이색 알바 같이 해요 경매가 등록 되었습니다."));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		assertTrue(write.isFinishing());
		Map<String, String> sent = server.site.requests("auction_write").get(0);
		// The purpose and area choices reach the site as names, not as indexes.
		assertEquals("이색알바/기타", sent.get("booking_purpose"));
		assertEquals("부산", sent.get("booking_area1"));
		assertEquals("수영구", sent.get("booking_area2"));

		// the overview shows it; a second one this week is refused by the check
		final AuctionMain again = openAuction();
		assertEquals("이색 알바 같이 해요", text(group(again, R.id.layCh4).getChildAt(0), R.id.txtDetail));
		// A second write screen, started with no extras, gets the weekly check's refusal on
		// opening and finishes once it is confirmed.
		AuctionWrite second = start(AuctionWrite.class, new Intent());
		await("the check's refusal", alertSays("이번 주에 이미 등록한 경매가 있습니다."));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		assertTrue(second.isFinishing());
	}

	@Test
	public void theDailyPopupShowsOnTheHomePageAtMostOnceADay() throws Exception {
		String home = "http://m.mobile-site.example/mtime_index.php";
		Intent popupIntent = homePageLoaded(home);
		assertEquals(AuctionPopup.class.getName(), popupIntent.getComponent().getClassName());
		final AuctionPopup popup = start(AuctionPopup.class, popupIntent);
		await("the offer", new Callable<Boolean>() {
			public Boolean call() {
				return text(popup, R.id.txtMessage).length() > 0;
			}
		});
		assertEquals("제3회 시간경매 진행중!\n4개의 경매가 입찰을 기다립니다.", text(popup, R.id.txtMessage));
		SharedPreferences prefs = app.getSharedPreferences("auction_popup", Context.MODE_PRIVATE);
		// popup_time in the auction_popup preferences records when the popup last showed, here
		// within the last minute.
		assertTrue(System.currentTimeMillis() - prefs.getLong("popup_time", 0) < 60000);

		// the same day: another start of the app shows none
		assertNull(homePageLoaded(home));
		// a day later it shows again
		prefs.edit().putLong("popup_time", System.currentTimeMillis() - 1441 * 60000L).commit();
		assertEquals(AuctionPopup.class.getName(), homePageLoaded(home).getComponent().getClassName());

		popup.findViewById(R.id.btnAuction).performClick();
		// The popup's auction button opens AuctionMain and closes the popup.
		assertEquals(AuctionMain.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());

		// nothing to offer (no answer for an unknown member): it closes by itself
		login("9999");
		final AuctionPopup none = start(AuctionPopup.class, new Intent());
		await("the popup to close", new Callable<Boolean>() {
			public Boolean call() {
				// Member 9999 gets no answer from the site, so the popup finishes by itself.
				return none.isFinishing();
			}
		});
	}

	/** A new start of the app whose web view finishes loading the given page: the screen that opens, if any. */
	private Intent homePageLoaded(String url) throws Exception {
		// not destroyed: MainActivity.onDestroy ends the process
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The web view is found by walking the decor view, since it may not exist right after
		// setup.
		await("the web view", new Callable<Boolean>() {
			public Boolean call() {
				return webView(main.getWindow().getDecorView()) != null;
			}
		});
		WebView web = webView(main.getWindow().getDecorView());
		// Drains the intents started during setup, so the one returned below can only come from
		// onPageFinished.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the start itself opened (the permission request)
		}
		// Calling the client's onPageFinished directly with the home address runs the popup check;
		// the next started intent, or null, is the result.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Depth-first search that returns the first WebView found; for a view that is not a group, the
	 * loop ends at once and the result is null.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
