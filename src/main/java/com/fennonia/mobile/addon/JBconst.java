/*
 * Holds the app's shared string constants: the server base address, the endpoint and image URLs
 * built from it, the SharedPreferences file names that JBfunction reads and writes, and
 * notification channel IDs with their display names.
 */
package com.fennonia.mobile.addon;

public class JBconst {
	
	// 환경설정 
	public static final String SET_APP_VER			= "new1";
	/**
	 * Each URL constant below is this base plus a path, joined when the class loads, so changing
	 * it moves every endpoint and image address together.
	 */
	public static final String SET_DOMAIN			= "http://m.auction-app.example";

	// global 세팅
	public static final String SHARED_PREF			= "ah_firebase";
	/**
	 * Preferences file behind JBfunction's member getters and setters; delMember clears the whole
	 * file.
	 */
	public static final String PREF_MEMBER			= "chat_member";
	/**
	 * Preferences file behind LoadPref and SavePref, which also caches the generated device UUID,
	 * so clearing it forces that UUID to be recomputed.
	 */
	public static final String PREF_COOKIE			= "chat_cookie";
	public static final String PREF_POPUP			= "auction_popup";

	// 경매 
	public static final String URL_AUCTION_MAIN             = SET_DOMAIN+"/nchat/auction_main.php";		// 전체 리스트 
	public static final String URL_AUCTION_POPUP            = SET_DOMAIN+"/nchat/auction_popup.php";        	// 팝업 플래그
	public static final String URL_AUCTION_VIEW             = SET_DOMAIN+"/nchat/auction_view.php";
	public static final String URL_AUCTION_BEST             = SET_DOMAIN+"/nchat/auction_best.php";
	public static final String URL_AUCTION_GET             	= SET_DOMAIN+"/nchat/auction_detail.php";      	// 상세 보기
	public static final String URL_AUCTION_BID             	= SET_DOMAIN+"/nchat/auction_bid.php";      	// 입찰 처리 
	public static final String URL_AUCTION_WRITE_CHECK      = SET_DOMAIN+"/nchat/auction_write_check.php";	// 경매작품 등록 폼 레디 여부  
	public static final String URL_AUCTION_WRITE            = SET_DOMAIN+"/nchat/auction_write.php";       	// 경매작품 등록 
	public static final String URL_AUCTION_MEMO             = SET_DOMAIN+"/nchat/auction_memo.php";			// 메모 등록
	public static final String URL_AUCTION_MEMO_DELETE      = SET_DOMAIN+"/nchat/auction_memo_delete.php";  // 메모 삭제
	public static final String URL_AUCTION_MEMO_EDIT        = SET_DOMAIN+"/nchat/auction_memo_edit.php";	// 메모 수정
	
	// 채팅 
	public static final String URL_POLICE_REPORT            = SET_DOMAIN+"/nchat/police_report.php";       // 신고 처리 
	public static final String URL_MESS_SEND                = SET_DOMAIN+"/nchat/mess_send.php";           // 메시지 처리 
	public static final String URL_BANG_MESSAGE             = SET_DOMAIN+"/nchat/bang_message.php";
	public static final String URL_BANG_FRIEND              = SET_DOMAIN+"/nchat/bang_friend.php";
	public static final String URL_BANG_BLOCK               = SET_DOMAIN+"/nchat/bang_block.php";          // 채팅방 차단 
	public static final String URL_BANG_DELETE              = SET_DOMAIN+"/nchat/bang_delete.php";         // 채팅방 삭제 
	public static final String URL_AREA1                    = SET_DOMAIN+"/nchat/area_get.php";            // 지역 리스트 
	public static final String URL_ARTICLE_GET              = SET_DOMAIN+"/nchat/article_get.php";            //포스트 
	 
	// 마이페이지
	public static final String URL_IMAGE_PROFILE_NO         = SET_DOMAIN+"/nchat/profile_no.png";         // 프로필 사진 
	public static final String URL_IMAGE_PROFILE_WRITE      = SET_DOMAIN+"/nchat/profile_write.png";       // 프로필 사진 
	public static final String URL_PROFILE_GET              = SET_DOMAIN+"/nchat/profile_get.php";	// 프로필 정보 
	
	// alert 
	public static final String NOTIFICATION_CHANNEL_ID1             	= "alarm_chat";
	public static final String NOTIFICATION_CHANNEL_ID2             	= "alarm_event";
	public static final String NOTIFICATION_CHANNEL_NAME1           	= "채팅 알림";
	public static final String NOTIFICATION_CHANNEL_NAME2           	= "이벤트 알림";

}
