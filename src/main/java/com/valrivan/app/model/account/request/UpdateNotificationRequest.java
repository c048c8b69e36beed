/*
 * Gson request body holding two notification flags, sent under the keys email_notifications and
 * push_notifications. The constructor sets both flags, so neither is left at its default.
 */
package com.valrivan.app.model.account.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateNotificationRequest {

	@Expose
	@SerializedName("email_notifications")
	public boolean emailNotification;

	@Expose
	@SerializedName("push_notifications")
	public boolean pushNotification;

	public UpdateNotificationRequest(boolean emailNotification, boolean pushNotification) {
		this.emailNotification = emailNotification;
		this.pushNotification = pushNotification;
	}
}
