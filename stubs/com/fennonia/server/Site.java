// Stand-in for the community site's server side (its /nchat/*.php endpoints), which the project
// cannot have: members, chat rooms and messages, friends, blocks, reports, recent posts, and the
// weekly time auction (items, bids, comments, past winners, areas). Every answer is worked out from
// the request fields and this state; the seed data below (members, their posts, earlier weeks'
// auctions, a few messages) goes through the same methods the endpoints use. SiteServer carries the
// requests here.
package com.fennonia.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Site {

	static final String UPLOAD_PATH = "/nchat/upload/";
	static final String[] CATEGORIES = { "애인/이성", "영화/공연", "여행/레저", "이색알바/기타" };
	static final long DAY = 24L * 60 * 60 * 1000;
	static final int PAGE = 30;

	static class User {
		String sno, uuid, id, nick, sex, birth, area1, area2, intro;
		int age, photos, vouchers;
		long points;
		boolean isNew, openProfile, museum, verified;
		String[] info = new String[19];
		Map<String, String> article;
		Set<String> friends = new LinkedHashSet<String>();
		Set<String> blocks = new LinkedHashSet<String>();
	}

	static class Msg {
		int sno;
		String from, to, text, gubun, img;
		long time;
		Set<String> deliveredTo = new LinkedHashSet<String>();
	}

	static class Room {
		List<Msg> msgs = new ArrayList<Msg>();
		String closedBy;
	}

	static class Item {
		int idx, week;
		String seller, purpose, title, detail, area1, area2, area3, time, money;
		long amountStart, amountUnit, created;
		List<String> photos = new ArrayList<String>();
		List<Memo> bids = new ArrayList<Memo>();
	}

	static class Memo {
		int idx, item;
		String author, message, type;
		long money, time;
	}

	static class Week {
		int cnt;
		long start;
		Map<String, Item> winners = new LinkedHashMap<String, Item>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Room> rooms = new HashMap<String, Room>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
	private final List<Memo> memos = new ArrayList<Memo>();
	private final List<Week> pastWeeks = new ArrayList<Week>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final Map<String, List<String>> areas = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
	private int weekCnt = 1;
	private long weekStart;
	private int msgSeq, itemSeq, memoSeq, uploadSeq;

	public Site() {
		long now = now();
		areas.put("서울", Arrays.asList("강남구", "마포구", "종로구"));
		areas.put("부산", Arrays.asList("해운대구", "수영구"));
		areas.put("대구", Arrays.asList("수성구", "중구"));
		areas.put("인천", Arrays.asList("남동구", "연수구"));
		areas.put("광주", Arrays.asList("서구", "북구"));

		User sunny = member("1001", "sunny", "써니", "1", 31, "서울", "강남구", true, 30, 100000);
		User jiyoung = member("2002", "jiyoung", "지영", "2", 28, "부산", "해운대구", true, 30, 80000);
		User minho = member("3003", "minho", "민호", "1", 35, "대구", "수성구", true, 30, 50000);
		User nayeon = member("4004", "nayeon", "나연", "2", 24, "인천", "남동구", false, 5, 0);
		User junho = member("5005", "junho", "준호", "1", 29, "광주", "서구", true, 0, 3000);
		sunny.museum = true;
		sunny.openProfile = true;
		jiyoung.museum = true;
		jiyoung.openProfile = true;
		jiyoung.isNew = true;
		jiyoung.photos = 3;
		minho.photos = 2;
		nayeon.photos = 1;
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("contents", "<p>주말에 같이 <b>심야 영화</b> 보실 분 찾아요.</p>");
		post.put("hunting_title", "주말 영화 친구 구해요");
		post.put("hunting_area3", "해운대 CGV");
		post.put("hunting_purpose", "영화/공연");
		post.put("hunting_purpose_ext", "(심야영화)");
		post.put("hunting_gubun", "2");
		post.put("hunting_age", "25~35세");
		post.put("dosi", "부산");
		post.put("hunting_money", "더치페이");
		post.put("hunting_time", "토요일 저녁");
		jiyoung.article = post;

		// 지난 대화: 그저께 낮
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DAY_OF_MONTH, -2);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		send(sunny, jiyoung, "안녕하세요, 프로필 보고 연락 드려요.", null, noon.getTimeInMillis() / 1000 * 1000);
		send(jiyoung, sunny, "반가워요! 부산 사세요?", null, noon.getTimeInMillis() / 1000 * 1000 + 60000);
		for (Msg m : room(sunny, jiyoung).msgs) {
			m.deliveredTo.add(m.to);
		}

		// 지난 두 주의 경매와 이번 주 경매
		weekStart = now - 16 * DAY;
		Item i1 = addItem(jiyoung, "애인/이성", "봄날 산책 데이트", "한강 산책 후 저녁 식사", "부산", "해운대구", "해운대 해변", "3시간", "각자 부담", 10000, 1000, null, weekStart + DAY);
		bid(sunny, i1, 12000, "함께 걷고 싶어요", weekStart + 2 * DAY);
		// 사진 없이 등록된 옛 경매
		Item i2 = addItem(minho, "여행/레저", "지리산 당일 등산", "초보도 가능한 코스", "대구", "수성구", "지리산 중산리", "하루", "교통비 제공", 20000, 2000, new ArrayList<byte[]>(), weekStart + DAY);
		bid(junho, i2, 22000, "등산 좋아합니다", weekStart + 3 * DAY);
		closeWeek(weekStart + 7 * DAY);
		Item i3 = addItem(jiyoung, "영화/공연", "뮤지컬 같이 봐요", "R석 두 장 있어요", "부산", "해운대구", "드림씨어터", "저녁", "티켓 제공", 30000, 5000, null, weekStart + DAY);
		bid(minho, i3, 35000, "뮤지컬 팬입니다", weekStart + 2 * DAY);
		bid(sunny, i3, 40000, "꼭 보고 싶어요", weekStart + 3 * DAY);
		closeWeek(weekStart + 7 * DAY);
		weekStart = now - 2 * DAY;
		Item c1 = addItem(jiyoung, "애인/이성", "주말 브런치 데이트", "광안리가 보이는 카페에서 브런치", "부산", "수영구", "광안리 카페거리", "토요일 11시", "브런치 제공", 10000, 1000, null, now - 2 * DAY);
		addItem(junho, "애인/이성", "자전거 한강 데이트", "자전거 타고 치맥", "광주", "서구", "영산강 자전거길", "일요일 오후", "각자 부담", 5000, 500, null, now - 2 * DAY + 1000);
		addItem(nayeon, "영화/공연", "재즈 공연 관람", "소극장 재즈 공연", "인천", "남동구", "구월동 재즈바", "금요일 8시", "티켓 제공", 20000, 2000, null, now - DAY);
		addItem(minho, "여행/레저", "캠핑 하루", "장비 다 있어요", "대구", "중구", "팔공산 캠핑장", "1박", "식사 제공", 30000, 3000, null, now - DAY);
		bid(sunny, c1, 15000, "꼭 만나고 싶어요", now - DAY);
		bid(minho, c1, 17000, "제가 모실게요", now - DAY + 60000);
		memo(minho, c1, "T", "멋진 경매네요", 0, now - 3600000);
		memo(sunny, c1, "T", "응원합니다", 0, now - 1800000);
	}

	/** The fields of every request an endpoint got, oldest first. */
	public synchronized List<Map<String, String>> requests(String endpoint) {
		List<Map<String, String>> list = requests.get(endpoint);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** Answers one endpoint (name without ".php"), or null when there is none by that name. */
	public synchronized Map<String, Object> call(String endpoint, Map<String, String> f, Map<String, byte[]> files, String origin) {
		List<Map<String, String>> log = requests.get(endpoint);
		if (log == null) {
			requests.put(endpoint, log = new ArrayList<Map<String, String>>());
		}
		log.add(new LinkedHashMap<String, String>(f));
		if (endpoint.equals("bang_message")) {
			return bangMessage(f, origin);
		} else if (endpoint.equals("mess_send")) {
			return messSend(f, files, origin);
		} else if (endpoint.equals("bang_friend")) {
			return friendOrBlock(f, "flag_friend", true);
		} else if (endpoint.equals("bang_block")) {
			return friendOrBlock(f, "flag_block", false);
		} else if (endpoint.equals("bang_delete")) {
			return bangDelete(f);
		} else if (endpoint.equals("profile_get")) {
			return profile(f, false, origin);
		} else if (endpoint.equals("article_get")) {
			return profile(f, true, origin);
		} else if (endpoint.equals("police_report")) {
			return policeReport(f);
		} else if (endpoint.equals("auction_main")) {
			return auctionMain(f, origin);
		} else if (endpoint.equals("auction_detail")) {
			return auctionDetail(f, origin);
		} else if (endpoint.equals("auction_best")) {
			return auctionBest(f, origin);
		} else if (endpoint.equals("auction_view")) {
			return auctionView(f, origin);
		} else if (endpoint.equals("auction_bid")) {
			return auctionBid(f);
		} else if (endpoint.equals("auction_memo")) {
			return auctionMemo(f);
		} else if (endpoint.equals("auction_memo_edit")) {
			return auctionMemoEdit(f);
		} else if (endpoint.equals("auction_memo_delete")) {
			return auctionMemoDelete(f);
		} else if (endpoint.equals("auction_popup")) {
			return auctionPopup(f, origin);
		} else if (endpoint.equals("auction_write_check")) {
			User me = login(f.get("user_sno"), f.get("user_uuid"));
			String refusal = me == null ? "로그인이 필요합니다." : writeRefusal(me);
			return obj("success", refusal == null ? 1 : 0, "message", refusal == null ? "" : refusal);
		} else if (endpoint.equals("area_get")) {
			String area1 = value(f, "area1");
			List<String> list = area1.equals("") ? new ArrayList<String>(areas.keySet()) : areas.get(area1);
			return obj("success", list == null ? 0 : 1, "area_list", list == null ? new ArrayList<String>() : list);
		} else if (endpoint.equals("auction_write")) {
			return auctionWrite(f, files);
		}
		return null;
	}

	synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	// ---- members

	private User member(String sno, String id, String nick, String sex, int age, String area1, String area2,
			boolean verified, int vouchers, long points) {
		User u = new User();
		u.sno = sno;
		u.id = id;
		u.uuid = id + "@example.com";
		u.nick = nick;
		u.sex = sex;
		u.age = age;
		u.birth = (Calendar.getInstance().get(Calendar.YEAR) - age) + "년생";
		u.area1 = area1;
		u.area2 = area2;
		u.intro = "<b>" + nick + "</b>입니다. 반가워요!";
		u.verified = verified;
		u.vouchers = vouchers;
		u.points = points;
		String[] info = { "", "170cm", "60kg", "보통", "호감형", "직장인", "대졸", "비흡연", "가끔", "무교", "O형", "영화감상",
				"ENFP", "", "안녕하세요, " + nick + "입니다.", "주말", "", "서울", "카톡" };
		u.info = info;
		users.put(sno, u);
		return u;
	}

	private User login(String sno, String uuid) {
		User u = sno == null ? null : users.get(sno);
		return u != null && u.uuid.equals(uuid) ? u : null;
	}

	private User byId(String id) {
		for (User u : users.values()) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static String thumb(User u, String origin) {
		return origin + "/nchat/img/user_" + u.sno + ".png";
	}

	private static String photo(User u, int n, String origin, boolean big) {
		return origin + "/nchat/img/photo_" + u.sno + "_" + n + (big ? "_big" : "") + ".png";
	}

	// ---- chat

	private Room room(User a, User b) {
		String key = a.sno.compareTo(b.sno) < 0 ? a.sno + "-" + b.sno : b.sno + "-" + a.sno;
		Room room = rooms.get(key);
		if (room == null) {
			rooms.put(key, room = new Room());
		}
		return room;
	}

	private void reopen(User a, User b) {
		String key = a.sno.compareTo(b.sno) < 0 ? a.sno + "-" + b.sno : b.sno + "-" + a.sno;
		rooms.put(key, new Room());
	}

	private List<Msg> send(User from, User to, String text, byte[] jpeg, long time) {
		List<Msg> sent = new ArrayList<Msg>();
		Room room = room(from, to);
		if (text != null && text.length() > 0) {
			sent.add(message(from, to, text, "", null, time));
		}
		if (jpeg != null) {
			String path = UPLOAD_PATH + (++uploadSeq) + ".jpg";
			uploads.put(path, jpeg);
			sent.add(message(from, to, "사진", "M", path, time));
		}
		room.msgs.addAll(sent);
		return sent;
	}

	private Msg message(User from, User to, String text, String gubun, String img, long time) {
		Msg m = new Msg();
		m.sno = ++msgSeq;
		m.from = from.sno;
		m.to = to.sno;
		m.text = text;
		m.gubun = gubun;
		m.img = img;
		m.time = time;
		m.deliveredTo.add(from.sno);
		return m;
	}

	private Map<String, Object> msg(Msg m, User reader, String origin) {
		User author = users.get(m.from);
		String img = m.img == null ? "" : origin + m.img;
		return obj("mess_sno", String.valueOf(m.sno), "mess_isme", m.from.equals(reader.sno), "mess_mess", m.text,
				"mess_gubun", m.gubun, "mess_wdate", wdate(m.time), "user_thum", thumb(author, origin),
				"user_image", photo(author, 0, origin, true), "user_name", author.nick, "user_sex", author.sex,
				"user_sno", author.sno, "mess_add1", "", "mess_add2", "", "mess_add3", "",
				"user_auth", author.verified ? "Y" : "N", "mess_img", img, "mess_thum", img);
	}

	private Map<String, Object> bangMessage(Map<String, String> f, String origin) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		User partner = users.get(value(f, "user_sno2"));
		if (me == null || partner == null) {
			return obj("success", 0, "message", me == null ? "로그인이 필요합니다." : "존재하지 않는 회원입니다.", "pageEnd", 0,
					"data_list", new ArrayList<Object>());
		}
		Room room = room(me, partner);
		List<Object> list = new ArrayList<Object>();
		if (value(f, "page_init").equals("Y")) {
			if (room.closedBy != null) {
				reopen(me, partner);
				room = room(me, partner);
			}
			List<Msg> msgs = room.msgs.subList(Math.max(0, room.msgs.size() - PAGE), room.msgs.size());
			for (Msg m : msgs) {
				m.deliveredTo.add(me.sno);
				list.add(msg(m, me, origin));
			}
			Map<String, Object> user = obj("user_sex", partner.sex, "user_nick", partner.nick, "user_age", String.valueOf(partner.age),
					"user_new", partner.isNew ? "Y" : "N", "user_area1", partner.area1, "user_basic2", partner.intro);
			return obj("success", 1, "message", "", "pageEnd", (room.msgs.size() + PAGE - 1) / PAGE, "user", user,
					"photo_count", String.valueOf(partner.photos), "data_list", list);
		}
		if (room.closedBy != null) {
			return obj("success", 99, "message", partner.nick + "님이 대화방을 나갔습니다.", "data_list", list);
		}
		long since = 0;
		String last = value(f, "last_wdate");
		if (!last.equals("")) {
			try {
				since = new SimpleDateFormat("yyyy-M-d H:m:s").parse(last).getTime();
			} catch (ParseException e) {
				return obj("success", 0, "message", "잘못된 요청입니다. (last_wdate: " + last + ")", "data_list", list);
			}
		}
		for (Msg m : room.msgs) {
			if (m.to.equals(me.sno) && !m.deliveredTo.contains(me.sno) && m.time >= since) {
				m.deliveredTo.add(me.sno);
				list.add(msg(m, me, origin));
			}
		}
		return obj("success", 1, "message", "", "data_list", list);
	}

	private Map<String, Object> messSend(Map<String, String> f, Map<String, byte[]> files, String origin) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		User partner = users.get(value(f, "user_sno2"));
		String content = value(f, "content").trim();
		byte[] jpeg = files.get("thumb_img");
		String refusal = null;
		int isPay = 1;
		String message2 = "";
		if (me == null) {
			refusal = "로그인이 필요합니다.";
		} else if (partner == null) {
			refusal = "존재하지 않는 회원입니다.";
		} else if (content.length() == 0 && jpeg == null) {
			refusal = "보낼 내용이 없습니다.";
		} else if (content.length() > 500) {
			refusal = "한번에 500자까지 보낼 수 있습니다.";
		} else if (jpeg != null && (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8)) {
			refusal = "사진은 JPEG 파일만 보낼 수 있습니다.";
		} else if (!me.verified) {
			refusal = "본인인증이 필요합니다.";
			isPay = 5;
			message2 = "본인인증 후 대화할 수 있습니다.\n지금 인증 하시겠습니까?";
		} else if (me.vouchers <= 0) {
			refusal = "이용권이 부족합니다.";
			isPay = 2;
			message2 = "시간톡 이용권이 부족합니다.\n이용권을 구매 하시겠습니까?";
		} else if (partner.blocks.contains(me.sno)) {
			refusal = "상대방이 대화를 차단한 상태입니다.";
		} else if (room(me, partner).closedBy != null) {
			refusal = "종료된 대화방입니다.";
		}
		List<Object> list = new ArrayList<Object>();
		if (refusal != null) {
			return obj("success", 0, "message", refusal, "isPay", isPay, "message2", message2, "data_list", list);
		}
		me.vouchers--;
		for (Msg m : send(me, partner, content, jpeg, now())) {
			list.add(msg(m, me, origin));
		}
		return obj("success", 1, "message", "", "isPay", isPay, "message2", "", "data_list", list);
	}

	private Map<String, Object> friendOrBlock(Map<String, String> f, String flag, boolean friend) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		User other = byId(value(f, "mb_id"));
		if (me == null || other == null) {
			return obj("success", 0, "message", me == null ? "로그인이 필요합니다." : "존재하지 않는 회원입니다.");
		}
		Set<String> set = friend ? me.friends : me.blocks;
		String what = friend ? "친구" : "차단";
		if (value(f, flag).equals("N")) {
			set.remove(other.sno);
			return obj("success", 1, "message", what + " 해제 되었습니다.");
		}
		if (!set.add(other.sno)) {
			return obj("success", 0, "message", "이미 " + what + " 목록에 있는 회원입니다.");
		}
		return obj("success", 1, "message", friend ? "친구 추가 되었습니다." : "차단 되었습니다.");
	}

	private Map<String, Object> bangDelete(Map<String, String> f) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		User other = byId(value(f, "del"));
		if (me == null || other == null) {
			return obj("success", 0);
		}
		room(me, other).closedBy = me.sno;
		return obj("success", 1);
	}

	// ---- profile, recent post, report

	private Map<String, Object> profile(Map<String, String> f, boolean article, String origin) {
		User me = login(f.get("mb_id"), f.get("mb_token"));
		User viewed = users.get(value(f, "view_mb_id"));
		if (me == null || viewed == null) {
			return obj("success", 0, "message", me == null ? "로그인이 필요합니다." : "존재하지 않는 회원입니다.");
		}
		if (viewed != me && !me.museum) {
			return obj("success", 2, "message", "박물관 이용권이 필요합니다.");
		}
		if (article && viewed.article == null) {
			return obj("success", 0, "message", viewed.nick + "님이 최근 작성한 글이 없습니다.");
		}
		boolean permit = viewed == me || viewed.openProfile || viewed.friends.contains(me.sno);
		Map<String, Object> user = obj("user_thum", thumb(viewed, origin), "user_sex", viewed.sex, "user_nick", viewed.nick,
				"user_age", String.valueOf(viewed.age), "user_new", viewed.isNew ? "Y" : "N", "user_area1", viewed.area1,
				"user_area2", viewed.area2);
		for (int i = 1; i <= 18; i++) {
			if (i != 13 && i != 16) {
				user.put("info_" + i, viewed.info[i]);
			}
		}
		user.put("user_permit", permit ? "Y" : "N");
		List<Object> photos = new ArrayList<Object>();
		for (int n = 0; permit && n < viewed.photos; n++) {
			photos.add(obj("small_url", photo(viewed, n, origin, false), "big_url", photo(viewed, n, origin, true)));
		}
		Map<String, Object> answer = obj("success", 1, "message", "", "user", user);
		if (article) {
			answer.put("article", new LinkedHashMap<String, Object>(viewed.article));
		}
		answer.put("photo_list", photos);
		return answer;
	}

	private Map<String, Object> policeReport(Map<String, String> f) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		String category = value(f, "ca_name");
		String content = value(f, "wr_content").trim();
		if (me == null) {
			return obj("success", 0, "message", "로그인이 필요합니다.");
		} else if (value(f, "wr_subject").trim().length() == 0) {
			return obj("success", 0, "message", "신고 대상이 없습니다.");
		} else if (category.length() == 0) {
			return obj("success", 0, "message", "신고 사유를 선택해 주세요.");
		} else if (content.length() < 2) {
			return obj("success", 0, "message", "신고 내용을 2자 이상 입력해 주세요.");
		}
		Map<String, String> report = new LinkedHashMap<String, String>();
		report.put("reporter", me.sno);
		report.put("subject", value(f, "wr_subject").trim());
		report.put("category", category);
		report.put("content", content);
		reports.add(report);
		return obj("success", 1, "message", "<b>신고가 접수되었습니다.</b><br/>(접수번호 " + reports.size() + ") 검토 후 조치하겠습니다.");
	}

	// ---- auction

	private Item addItem(User seller, String purpose, String title, String detail, String area1, String area2, String area3,
			String time, String money, long start, long unit, List<byte[]> jpegs, long created) {
		Item it = new Item();
		it.idx = ++itemSeq;
		it.week = weekCnt;
		it.seller = seller.sno;
		it.purpose = purpose;
		it.title = title;
		it.detail = detail;
		it.area1 = area1;
		it.area2 = area2;
		it.area3 = area3;
		it.time = time;
		it.money = money;
		it.amountStart = start;
		it.amountUnit = unit;
		it.created = created;
		if (jpegs == null) {
			it.photos.add("/nchat/img/item_" + it.idx + "_1.png");
			it.photos.add("/nchat/img/item_" + it.idx + "_2.png");
		} else {
			for (byte[] jpeg : jpegs) {
				String path = UPLOAD_PATH + (++uploadSeq) + ".jpg";
				uploads.put(path, jpeg);
				it.photos.add(path);
			}
		}
		items.put(it.idx, it);
		return it;
	}

	private Memo memo(User author, Item it, String type, String message, long money, long time) {
		Memo m = new Memo();
		m.idx = ++memoSeq;
		m.item = it.idx;
		m.author = author.sno;
		m.type = type;
		m.message = message;
		m.money = money;
		m.time = time;
		memos.add(m);
		return m;
	}

	private void bid(User bidder, Item it, long amount, String message, long time) {
		it.bids.add(memo(bidder, it, "B", message, amount, time));
	}

	private static long price(Item it) {
		return it.bids.isEmpty() ? it.amountStart : it.bids.get(it.bids.size() - 1).money;
	}

	/** Ends the running week at the given time: each category's highest bid wins. */
	private void closeWeek(long end) {
		Week week = new Week();
		week.cnt = weekCnt;
		week.start = weekStart;
		for (String category : CATEGORIES) {
			Item best = null;
			for (Item it : current(category)) {
				if (!it.bids.isEmpty() && (best == null || price(it) > price(best))) {
					best = it;
				}
			}
			if (best != null) {
				week.winners.put(category, best);
			}
		}
		pastWeeks.add(week);
		weekCnt++;
		weekStart = end;
	}

	/** The running week's items of a category (all of them for null), the highest price first. */
	private List<Item> current(String category) {
		List<Item> list = new ArrayList<Item>();
		for (Item it : items.values()) {
			if (it.week == weekCnt && (category == null || it.purpose.equals(category))) {
				list.add(it);
			}
		}
		Collections.sort(list, new java.util.Comparator<Item>() {
			public int compare(Item a, Item b) {
				return price(a) != price(b) ? (price(a) > price(b) ? -1 : 1) : a.idx - b.idx;
			}
		});
		return list;
	}

	private String title() {
		return "제" + weekCnt + "회 시간경매";
	}

	private String remainTime() {
		long left = Math.max(0, weekStart + 7 * DAY - now()) / 1000;
		return String.format("%d일 %02d:%02d:%02d 남음", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60);
	}

	private Map<String, Object> card(Item it, String origin) {
		User seller = users.get(it.seller);
		return obj("ing", "Y", "idx", String.valueOf(it.idx), "booking_purpose", it.purpose, "img_url", origin + it.photos.get(0),
				"mb_nick", seller.nick, "mb_birth", seller.birth, "price_name", it.bids.isEmpty() ? "시작가" : "현재가",
				"price", won(price(it)), "book_cnt_total", String.valueOf(it.bids.size()), "booking_area1", it.area1,
				"booking_title", it.title);
	}

	private Map<String, Object> memoJson(Memo m, String origin) {
		User author = users.get(m.author);
		return obj("memo_idx", String.valueOf(m.idx), "message", m.message, "mb_nick", author.nick, "mb_birth", author.birth,
				"insdt", date(m.time), "mb_sex", author.sex, "img_url", thumb(author, origin), "memo_type", m.type,
				"mb_id", author.sno, "money", m.type.equals("B") ? won(m.money) : "");
	}

	private List<Object> memoList(List<Item> of, String origin) {
		List<Object> list = new ArrayList<Object>();
		for (int i = memos.size() - 1; i >= 0; i--) {
			Memo m = memos.get(i);
			for (Item it : of) {
				if (it.idx == m.item) {
					list.add(memoJson(m, origin));
				}
			}
		}
		return list;
	}

	private Map<String, Object> auctionMain(Map<String, String> f, String origin) {
		if (login(f.get("user_sno"), f.get("user_uuid")) == null) {
			return obj("success", 0, "message", "로그인이 필요합니다.", "booking_title", title(), "next_start_view", "");
		}
		Map<String, Object> answer = obj("success", 1, "message", "", "booking_title", title(), "next_start_view", "");
		for (int c = 0; c < CATEGORIES.length; c++) {
			List<Item> list = current(CATEGORIES[c]);
			if (list.isEmpty()) {
				continue;
			}
			Map<String, Object> card = card(list.get(0), origin);
			List<Object> more = new ArrayList<Object>();
			for (Item it : list.subList(1, list.size())) {
				more.add(obj("mb_nick", users.get(it.seller).nick, "amount", won(price(it)), "book_cnt_total",
						String.valueOf(it.bids.size()), "idx", String.valueOf(it.idx), "booking_purpose", it.purpose,
						"img_url", origin + it.photos.get(0)));
			}
			card.put("bid_list", more);
			answer.put("ch" + (c + 1), card);
		}
		answer.put("memo_list", memoList(current(null), origin));
		return answer;
	}

	private Map<String, Object> auctionDetail(Map<String, String> f, String origin) {
		String p = value(f, "p");
		Map<String, Object> answer = obj("success", 1, "message", "", "remain_time", remainTime(), "next_start_view", "",
				"booking_title", title());
		if (login(f.get("user_sno"), f.get("user_uuid")) == null || !Arrays.asList(CATEGORIES).contains(p)) {
			answer.put("success", 0);
			answer.put("message", "잘못된 요청입니다.");
			return answer;
		}
		List<Object> list = new ArrayList<Object>();
		for (Item it : current(p)) {
			Map<String, Object> card = card(it, origin);
			card.put("booking_successful_name", "");
			list.add(card);
		}
		answer.put("bid_list", list);
		answer.put("memo_list", memoList(current(p), origin));
		return answer;
	}

	private Map<String, Object> auctionBest(Map<String, String> f, String origin) {
		Week week = null;
		String cnt = value(f, "week_cnt");
		for (Week w : pastWeeks) {
			if (cnt.equals("") || cnt.equals(String.valueOf(w.cnt))) {
				week = w;
			}
		}
		if (login(f.get("user_sno"), f.get("user_uuid")) == null || week == null) {
			return obj("success", 0, "message", "지난 경매가 없습니다.", "booking_title", title(), "next_start_view", "");
		}
		Map<String, Object> answer = obj("success", 1, "message", "", "booking_title", "제" + week.cnt + "회 베스트 경매",
				"next_start_view", "");
		List<Object> weeks = new ArrayList<Object>();
		SimpleDateFormat md = new SimpleDateFormat("M.d");
		for (int i = pastWeeks.size() - 1; i >= 0; i--) {
			Week w = pastWeeks.get(i);
			weeks.add(obj("week_cnt", String.valueOf(w.cnt), "week_name", "제" + w.cnt + "회 (" + md.format(new Date(w.start))
					+ "~" + md.format(new Date(w.start + 6 * DAY)) + ")"));
		}
		answer.put("week_list", weeks);
		for (int c = 0; c < CATEGORIES.length; c++) {
			Item it = week.winners.get(CATEGORIES[c]);
			if (it != null) {
				User seller = users.get(it.seller);
				Memo top = it.bids.get(it.bids.size() - 1);
				answer.put("ch" + (c + 1), obj("img_url", it.photos.isEmpty() ? "" : origin + it.photos.get(0), "mb_nick", seller.nick, "mb_birth", seller.birth,
						"buyer", users.get(top.author).nick + " " + won(top.money), "booking_area1", it.area1));
			}
		}
		return answer;
	}

	private Item runningItem(Map<String, String> f) {
		try {
			Item it = items.get(Integer.valueOf(value(f, "idx")));
			return it != null && it.week == weekCnt ? it : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Map<String, Object> auctionView(Map<String, String> f, String origin) {
		Item it = runningItem(f);
		if (login(f.get("user_sno"), f.get("user_uuid")) == null || it == null) {
			return obj("success", 0, "message", it == null ? "종료되었거나 없는 경매입니다." : "로그인이 필요합니다.", "idx", value(f, "idx"));
		}
		User seller = users.get(it.seller);
		Map<String, Object> answer = obj("success", 1, "message", "", "idx", String.valueOf(it.idx));
		for (int n = 0; n < 5; n++) {
			answer.put(n == 0 ? "img_url" : "img_url" + n, n < it.photos.size() ? origin + it.photos.get(n) : "");
		}
		answer.putAll(obj("mb_nick", seller.nick, "mb_age", seller.age + "세", "booking_area1", it.area1, "booking_area2", it.area2,
				"booking_title", it.title, "amount", won(price(it)), "amount_unit", won(it.amountUnit), "amount_start",
				won(it.amountStart), "detail", it.detail, "booking_time", it.time, "booking_area3", it.area3, "booking_money",
				it.money, "bid_cnt", String.valueOf(it.bids.size()), "end_auction", date(weekStart + 7 * DAY), "remain_time",
				remainTime()));
		List<Object> bids = new ArrayList<Object>();
		for (int i = it.bids.size() - 1; i >= 0; i--) {
			Memo b = it.bids.get(i);
			bids.add(obj("sno", String.valueOf(i + 1), "mb_nick", users.get(b.author).nick, "insdt", date(b.time), "money",
					won(b.money), "message", b.message));
		}
		answer.put("bid_list", bids);
		answer.put("memo_list", memoList(Collections.singletonList(it), origin));
		return answer;
	}

	private Map<String, Object> auctionBid(Map<String, String> f) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		Item it = runningItem(f);
		long amount;
		try {
			amount = Long.parseLong(value(f, "bid_amount").replace(",", "").replace("원", "").trim());
		} catch (NumberFormatException e) {
			amount = -1;
		}
		long min = it == null ? 0 : it.bids.isEmpty() ? it.amountStart : price(it) + it.amountUnit;
		String refusal = null;
		if (me == null) {
			refusal = "로그인이 필요합니다.";
		} else if (it == null) {
			refusal = "종료되었거나 없는 경매입니다.";
		} else if (it.seller.equals(me.sno)) {
			refusal = "본인의 경매에는 입찰할 수 없습니다.";
		} else if (amount < 0) {
			refusal = "입찰 금액을 숫자로 입력해 주세요.";
		} else if (amount < min) {
			refusal = "입찰 금액은 " + won(min) + " 이상이어야 합니다.";
		} else if (value(f, "bid_comment").trim().length() < 2) {
			refusal = "한줄 멘트를 2자 이상 입력해 주세요.";
		} else if (me.points < amount) {
			return obj("success", 2, "message", "보유 포인트(" + won(me.points) + ")가 부족합니다. 충전 하시겠습니까?");
		}
		if (refusal != null) {
			return obj("success", 0, "message", refusal);
		}
		bid(me, it, amount, value(f, "bid_comment").trim(), now());
		return obj("success", 1, "message", "<b>" + won(amount) + "</b>에 입찰 되었습니다.");
	}

	private Map<String, Object> auctionMemo(Map<String, String> f) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		Item it = runningItem(f);
		String comment = value(f, "bid_comment").trim();
		if (me == null || it == null) {
			return obj("success", 0, "message", me == null ? "로그인이 필요합니다." : "종료되었거나 없는 경매입니다.");
		} else if (comment.length() < 2 || comment.length() > 200) {
			return obj("success", 0, "message", "댓글은 2자 이상 200자 이하로 입력해 주세요.");
		}
		memo(me, it, "T", comment, 0, now());
		return obj("success", 1, "message", "댓글이 등록 되었습니다.");
	}

	private Memo ownComment(User me, Map<String, String> f) {
		for (Memo m : memos) {
			if (String.valueOf(m.idx).equals(value(f, "memo_idx")) && me != null && m.author.equals(me.sno) && m.type.equals("T")) {
				return m;
			}
		}
		return null;
	}

	private Map<String, Object> auctionMemoEdit(Map<String, String> f) {
		Memo m = ownComment(login(f.get("user_sno"), f.get("user_uuid")), f);
		String comment = value(f, "bid_comment").trim();
		if (m == null) {
			return obj("message", "본인이 작성한 댓글만 수정할 수 있습니다.", "success", 0);
		} else if (comment.length() == 0 || comment.length() > 200) {
			return obj("message", "댓글은 1자 이상 200자 이하로 입력해 주세요.", "success", 0);
		}
		m.message = comment;
		return obj("message", "수정 되었습니다.", "success", 1);
	}

	/** With idx (the item page or category list it was deleted from), the comment must be of that category. */
	private Map<String, Object> auctionMemoDelete(Map<String, String> f) {
		Memo m = ownComment(login(f.get("user_sno"), f.get("user_uuid")), f);
		if (m == null) {
			return obj("success", 0);
		}
		if (f.containsKey("idx")) {
			Item from = runningItem(f);
			if (from == null || !from.purpose.equals(items.get(m.item).purpose)) {
				return obj("success", 0);
			}
		}
		memos.remove(m);
		return obj("success", 1);
	}

	private Map<String, Object> auctionPopup(Map<String, String> f, String origin) {
		List<Item> running = current(null);
		if (login(f.get("user_sno"), f.get("user_uuid")) == null || running.isEmpty()) {
			return obj("success", 0, "message", "", "img_url", "");
		}
		return obj("success", 1, "message", "<b>" + title() + "</b> 진행중!<br/>" + running.size() + "개의 경매가 입찰을 기다립니다.",
				"img_url", origin + running.get(0).photos.get(0));
	}

	private String writeRefusal(User me) {
		if (!me.verified) {
			return "본인인증 후 경매를 등록할 수 있습니다.";
		}
		for (Item it : current(null)) {
			if (it.seller.equals(me.sno)) {
				return "이번 주에 이미 등록한 경매가 있습니다.";
			}
		}
		return null;
	}

	private Map<String, Object> auctionWrite(Map<String, String> f, Map<String, byte[]> files) {
		User me = login(f.get("user_sno"), f.get("user_uuid"));
		String refusal = me == null ? "로그인이 필요합니다." : writeRefusal(me);
		List<byte[]> jpegs = new ArrayList<byte[]>();
		for (int n = 1; n <= 5; n++) {
			byte[] jpeg = files.get("img_file" + n);
			if (jpeg != null && jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8) {
				jpegs.add(jpeg);
			}
		}
		long start = -1, unit = -1;
		try {
			start = Long.parseLong(value(f, "amount_start").replace(",", ""));
			unit = value(f, "amount_unit").equals("") ? 1000 : Long.parseLong(value(f, "amount_unit").replace(",", ""));
		} catch (NumberFormatException e) {
			// refused below
		}
		List<String> area2s = areas.get(value(f, "booking_area1"));
		if (refusal != null) {
			// as the check said
		} else if (!Arrays.asList(CATEGORIES).contains(value(f, "booking_purpose"))) {
			refusal = "분류를 선택해 주세요.";
		} else if (value(f, "booking_title").trim().length() < 2 || value(f, "detail").trim().length() < 2) {
			refusal = "제목과 소개를 2자 이상 입력해 주세요.";
		} else if (area2s == null || !area2s.contains(value(f, "booking_area2"))) {
			refusal = "지역을 선택해 주세요.";
		} else if (start <= 0 || unit <= 0) {
			refusal = "시작 금액과 입찰 단위를 숫자로 입력해 주세요.";
		} else if (jpegs.isEmpty()) {
			refusal = "사진을 1장 이상 등록해 주세요.";
		}
		if (refusal != null) {
			return obj("success", 0, "message", refusal);
		}
		Item it = addItem(me, value(f, "booking_purpose"), value(f, "booking_title").trim(), value(f, "detail").trim(),
				value(f, "booking_area1"), value(f, "booking_area2"), value(f, "booking_area3"), value(f, "booking_time"),
				value(f, "booking_money"), start, unit, jpegs, now());
		return obj("success", 1, "message", "<b>" + it.title + "</b> 경매가 등록 되었습니다.");
	}

	// ---- helpers

	private static long now() {
		return System.currentTimeMillis() / 1000 * 1000;
	}

	private static String wdate(long time) {
		return new SimpleDateFormat("yyyy-M-d H:m:s").format(new Date(time));
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	private static String won(long amount) {
		return String.format(Locale.ROOT, "%,d원", amount);
	}

	private static String value(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null ? "" : v;
	}

	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}
}
