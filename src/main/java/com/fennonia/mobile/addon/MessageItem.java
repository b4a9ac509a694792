/*
 * Plain mutable holder for one chat message and its sender's profile data. Each field is read and
 * written only through its own getter and setter, with no checks, so values pass through exactly
 * as given.
 */
package com.fennonia.mobile.addon;

public class MessageItem {

    /**
     * No constructor sets anything, so every field starts as null until its setter is called.
     */
    private String user_auth;
    private String mess_gubun;
    private String mess_mess;
    private String user_sex;
    private String user_name;
    private String user_sno;

    private String mess_sno;
  	private String mess_wdate;
  	private String user_image;
  	private String user_thum;
  	private String user_distance;
  	private String user_udate;
  	private String user_subject;
	
	private String bang_sno;

    /**
     * This is a boxed Boolean rather than a boolean, so it can be null; see getIsMe.
     */
    private Boolean is_me;

  	
	// 채팅 아이템 
    private String mess_add1;
    private String mess_add2;
    private String mess_add3;
    private String mess_img;
    private String mess_thum;

    /**
     * Parameter names don't always match the field (config for user_auth, gubun for mess_gubun).
     * The setters store the reference as passed, including null or empty strings.
     */
    public String getUserAuth() {
        return user_auth;
    }

    public void setUserAuth(String config) {
        this.user_auth = config;
    }

    public String getMessGubun() {
        return mess_gubun;
    }

    public void setMessGubun(String gubun) {
        this.mess_gubun = gubun;
    }

    public String getMessMess() {
        return mess_mess;
    }

    public void setMessMess(String mess) {
        this.mess_mess = mess;
    }

    /**
     * Returns null if setIsMe was never called; using the result directly in an if, or assigning
     * it to a boolean, then throws NullPointerException.
     */
    public Boolean getIsMe() {
        return is_me;
    }

    public void setIsMe(Boolean isMe) {
        this.is_me = isMe;
    }

    /**
     * Values are kept as strings, so ordering items by this field is lexicographic: "10" sorts
     * before "9".
     */
    public String getMessSno() {
        return mess_sno;
    }

    public void setMessSno(String sno) {
        this.mess_sno = sno;
    }

    public String getUserSex() {
        return user_sex;
    }

    public void setUserSex(String sex) {
        this.user_sex = sex;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String name) {
        this.user_name = name;
    }

    public String getUserSno() {
        return user_sno;
    }

    public void setUserSno(String sno) {
        this.user_sno = sno;
    }

    public String getMessWdate() {
        return mess_wdate;
    }

    /**
     * The date is also a string, stored with no parsing or format check.
     */
    public void setMessWdate(String wdate) {
        this.mess_wdate = wdate;
    }

    public String getUserImage() {
        return user_image;
    }

    public void setUserImage(String image) {
        this.user_image = image;
    }

    public String getUserThum() {
        return user_thum;
    }

    public void setUserThum(String thum) {
        this.user_thum = thum;
    }

    public String getUserDistance() {
        return user_distance;
    }

    public void setUserDistance(String distance) {
        this.user_distance = distance;
    }

    public String getUserUdate() {
        return user_udate;
    }

    public void setUserUdate(String udate) {
        this.user_udate = udate;
    }

    public String getUserSubject() {
        return user_subject;
    }

    public void setUserSubject(String subject) {
        this.user_subject = subject;
    }

    public String getMessAdd1() {
        return mess_add1;
    }

    public void setMessAdd1(String add1) {
        this.mess_add1 = add1;
    }

    public String getMessAdd2() {
        return mess_add2;
    }

    public void setMessAdd2(String add2) {
        this.mess_add2 = add2;
    }

    public String getMessAdd3() {
        return mess_add3;
    }

    public void setMessAdd3(String add3) {
        this.mess_add3 = add3;
    }

    public String getMessImg() {
        return mess_img;
    }

    public void setMessImg(String img) {
        this.mess_img = img;
    }

    public String getMessThum() {
        return mess_thum;
    }

    public void setMessThum(String thum) {
        this.mess_thum = thum;
    }

}
