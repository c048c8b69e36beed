/*
 * Carries one bike reminder between the greenDao Reminder entity and the API's JSON.
 * SerializedName maps the multi-word fields to snake_case keys. The constructor copies every field
 * from a stored entity to build a request body, and the no-argument constructor serves Gson when
 * it parses responses. The reminder is triggered by a date, by a one-time mileage, or by a mileage
 * recurrence interval measured from the last recurrence mileage.
 */
package com.valrivan.app.model.reminder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import greenDao.Reminder;

import java.util.Date;

public class ReminderDto {

    @Expose
    public Long id;
    @Expose
    public String name;
    @Expose
    @SerializedName("date_to_display")
    public Date dateToDisplay;
    @Expose
    @SerializedName("full_description")
    public String fullDescription;
    @Expose
    @SerializedName("is_recurring")
    public boolean isRecurring;
    @Expose
    @SerializedName("is_one_time")
    public boolean isOneTime;
    /**
     * The mileage fields are boxed Integers and may stay null, while the primitive boolean flags
     * default to false when incoming JSON omits their key.
     */
    @Expose
    @SerializedName("one_time_mileage")
    public Integer oneTimeMileage;
    @Expose
    @SerializedName("recurrence_interval")
    public Integer recurrenceInterval;
    @Expose
    @SerializedName("last_recurrence_mileage")
    public Integer lastRecurrenceMileage;
    @Expose
    public boolean completed;
    @Expose
    @SerializedName("last_sent_at")
    public Date lastReminderSent;

    public ReminderDto() {}

    public ReminderDto(Reminder reminder) {
        // Uses the entity's API id, not its local greenDao key, so the DTO identifies the reminder
        // to the server.
        this.id = reminder.getApiId();
        this.name = reminder.getName();
        this.dateToDisplay = reminder.getDateOfReminder();
        this.fullDescription = reminder.getFullDescription();
        this.completed = reminder.getIsCompleted();
        this.isRecurring = reminder.getIsRecurring();
        this.isOneTime = reminder.getIsOneTime();
        this.oneTimeMileage = reminder.getOneTimeMileage();
        this.recurrenceInterval = reminder.getRecurrenceInterval();
        this.lastRecurrenceMileage = reminder.getLastRecurrenceMileage();
        this.lastReminderSent = reminder.getLastReminderSent();
    }
}
