/*
 * Notification settings response that adds the returned user to success and message.
 */
package com.valrivan.app.model.account.response;

import com.valrivan.app.model.user.UserDto;
import com.google.gson.annotations.Expose;

public class UpdateNotificationResponse extends ApiResponse {

	@Expose
	public UserDto user;
}
