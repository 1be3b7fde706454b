/*
 * Login response: the consultant's profile, organization, location, level and rating, plus a
 * token.
 */
package com.zennevo.columbusserver.bean.response;

public class LoginResult extends BaseResult {

	public LoginResultData data;

	public static class LoginResultData {
    public int id;
    public int organizeid;
    public String invitecode;
	public String username;
	public String memo;
	public String phone;
	public int age;
	public int level;
	public String servicearea;
	/**
	 * Longitude and latitude arrive as Strings here, unlike the double fields sent in
	 * UpdateAreaParam.
	 */
	public String longitude;
	public String photo;
	public int gender;
	public String cityname;
	public String token;
	public int scid;
	public String specialty;
	public String professional;
	public int peopleid;
	public String qrcodeimg;
	public int authenticationstate;
	public float score;
	public String loginname;
	public String latitude;
  }

}
