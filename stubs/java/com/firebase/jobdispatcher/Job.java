// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; a job only holds what its builder was given.
package com.firebase.jobdispatcher;

public class Job
{
	private final Class<? extends JobService> mService;
	private final String mTag;
	private final boolean mRecurring;
	private final int mLifetime;
	private final Trigger mTrigger;
	private final boolean mReplaceCurrent;
	private final int[] mConstraints;

	private Job(Builder builder)
	{
		mService = builder.mService;
		mTag = builder.mTag;
		mRecurring = builder.mRecurring;
		mLifetime = builder.mLifetime;
		mTrigger = builder.mTrigger;
		mReplaceCurrent = builder.mReplaceCurrent;
		mConstraints = builder.mConstraints;
	}

	public Class<? extends JobService> getService()
	{
		return mService;
	}

	public String getTag()
	{
		return mTag;
	}

	public boolean isRecurring()
	{
		return mRecurring;
	}

	public int getLifetime()
	{
		return mLifetime;
	}

	public Trigger getTrigger()
	{
		return mTrigger;
	}

	public boolean shouldReplaceCurrent()
	{
		return mReplaceCurrent;
	}

	public int[] getConstraints()
	{
		return mConstraints;
	}

	public static class Builder
	{
		private Class<? extends JobService> mService;
		private String mTag;
		private boolean mRecurring;
		private int mLifetime = Lifetime.UNTIL_NEXT_BOOT;
		/**
		 * In this stub the trigger stays null unless it is set, whereas JobDispatcher's builder
		 * starts with Trigger.NOW.
		 */
		private Trigger mTrigger;
		private boolean mReplaceCurrent;
		private int[] mConstraints = new int[0];

		public Builder setService(Class<? extends JobService> service)
		{
			mService = service;
			return this;
		}

		public Builder setTag(String tag)
		{
			mTag = tag;
			return this;
		}

		public Builder setRecurring(boolean recurring)
		{
			mRecurring = recurring;
			return this;
		}

		public Builder setLifetime(int lifetime)
		{
			mLifetime = lifetime;
			return this;
		}

		public Builder setTrigger(Trigger trigger)
		{
			mTrigger = trigger;
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent)
		{
			mReplaceCurrent = replaceCurrent;
			return this;
		}

		public Builder setConstraints(int... constraints)
		{
			mConstraints = constraints;
			return this;
		}

		public Job build()
		{
			// This stub builds with no checks, unlike JobDispatcher, whose build validates the job
			// and throws when it is invalid.
			return new Job(this);
		}
	}
}
