/*
 * Wraps a platform SharedPreferences file: ObscuredEditor encrypts each value written, numbers and
 * booleans first turned into text, and stores Base64 of the IV followed by the ciphertext, while
 * the getters decrypt what they read and parse it into the requested type. Both directions share
 * the one AES key built in the constructor, so values read back only under that same key.
 * contains, the listeners, remove, clear, commit and apply go straight to the platform file.
 */
package com.valrivan.app.utility.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences over a platform file whose values are stored AES encrypted and Base64 encoded,
 * with a key derived from the device's ANDROID_ID and the package name. Keys stay in plain text.
 * A stored value that cannot be decrypted reads as the default.
 */
public class ObscuredSharedPreferences implements SharedPreferences
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * CBC needs a 16-byte IV, which is stored in front of each ciphertext.
	 */
	private static final int IV_LENGTH = 16;

	private final SharedPreferences mDelegate;
	private final SecretKeySpec mKey;

	private ObscuredSharedPreferences(Context context, SharedPreferences delegate)
	{
		mDelegate = delegate;
		// The seed joins the ANDROID_ID string with the package name, so another device or another
		// package gives another key.
		String lSeed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
		try
		{
			byte[] lDigest = MessageDigest.getInstance("SHA-256").digest(lSeed.getBytes(StandardCharsets.UTF_8));
			// The first 16 of the 32 SHA-256 bytes make an AES-128 key.
			mKey = new SecretKeySpec(Arrays.copyOf(lDigest, 16), "AES");
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static ObscuredSharedPreferences getPrefs(Context context, String name, int mode)
	{
		return new ObscuredSharedPreferences(context, context.getSharedPreferences(name, mode));
	}

	private String encrypt(String value)
	{
		try
		{
			byte[] lIv = new byte[IV_LENGTH];
			// A fresh random IV per write, so storing the same value twice gives different stored
			// text.
			new SecureRandom().nextBytes(lIv);
			Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
			lCipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(lIv));
			byte[] lEncrypted = lCipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// Stored bytes are the IV then the ciphertext: a 5-byte value pads to one 16-byte
			// block, giving 32 bytes and 44 Base64 characters.
			byte[] lStored = Arrays.copyOf(lIv, IV_LENGTH + lEncrypted.length);
			System.arraycopy(lEncrypted, 0, lStored, IV_LENGTH, lEncrypted.length);
			return Base64.encodeToString(lStored, Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String stored)
	{
		if (stored == null)
		{
			return null;
		}
		try
		{
			byte[] lStored = Base64.decode(stored, Base64.NO_WRAP);
			Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
			lCipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(lStored, 0, IV_LENGTH));
			return new String(lCipher.doFinal(lStored, IV_LENGTH, lStored.length - IV_LENGTH), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			// Malformed Base64, a value shorter than an IV or one that fails to decrypt all read
			// as absent, so the getters fall back to their default.
			return null;
		}
	}

	private String read(String key)
	{
		try
		{
			// getString throws ClassCastException when the key holds another type, such as a
			// string set.
			return decrypt(mDelegate.getString(key, null));
		}
		catch (ClassCastException e)
		{
			return null;
		}
	}

	@Override
	public Map<String, ?> getAll()
	{
		// Each value comes back as a decrypted string, numbers and booleans included; keys holding
		// string sets map to null.
		Map<String, String> lAll = new HashMap<>();
		for (String lKey : mDelegate.getAll().keySet())
		{
			lAll.put(lKey, read(lKey));
		}
		return lAll;
	}

	@Override
	public String getString(String key, String defValue)
	{
		String lValue = read(key);
		return lValue != null ? lValue : defValue;
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defValues)
	{
		Set<String> lStored = mDelegate.getStringSet(key, null);
		if (lStored == null)
		{
			return defValues;
		}
		Set<String> lValues = new HashSet<>();
		for (String lValue : lStored)
		{
			// Each element is decrypted on its own; one that fails adds null to the result.
			lValues.add(decrypt(lValue));
		}
		return lValues;
	}

	@Override
	public int getInt(String key, int defValue)
	{
		String lValue = read(key);
		// putInt stored the decimal text, e.g. "42"; text under this key that is not an integer
		// throws NumberFormatException.
		return lValue != null ? Integer.parseInt(lValue) : defValue;
	}

	@Override
	public long getLong(String key, long defValue)
	{
		String lValue = read(key);
		return lValue != null ? Long.parseLong(lValue) : defValue;
	}

	@Override
	public float getFloat(String key, float defValue)
	{
		String lValue = read(key);
		return lValue != null ? Float.parseFloat(lValue) : defValue;
	}

	@Override
	public boolean getBoolean(String key, boolean defValue)
	{
		String lValue = read(key);
		// Any text other than "true", in any case, reads as false.
		return lValue != null ? Boolean.parseBoolean(lValue) : defValue;
	}

	@Override
	public boolean contains(String key)
	{
		// True even for a key whose value does not decrypt, while the getters return the default
		// for it.
		return mDelegate.contains(key);
	}

	@Override
	public Editor edit()
	{
		// Each call wraps a new platform editor; nothing is written until commit or apply.
		return new ObscuredEditor(mDelegate.edit());
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		mDelegate.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		mDelegate.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Writes every value as its encrypted string form. A null string removes the key, as the
	 * platform editor does.
	 */
	public class ObscuredEditor implements Editor
	{
		private final Editor mEditor;

		private ObscuredEditor(Editor editor)
		{
			mEditor = editor;
		}

		@Override
		public Editor putString(String key, String value)
		{
			if (value == null)
			{
				mEditor.remove(key);
			}
			else
			{
				mEditor.putString(key, encrypt(value));
			}
			return this;
		}

		@Override
		public Editor putStringSet(String key, Set<String> values)
		{
			if (values == null)
			{
				mEditor.remove(key);
				return this;
			}
			Set<String> lStored = new HashSet<>();
			for (String lValue : values)
			{
				// Each element is encrypted with its own IV.
				lStored.add(encrypt(lValue));
			}
			mEditor.putStringSet(key, lStored);
			return this;
		}

		@Override
		public Editor putInt(String key, int value)
		{
			// Numbers and booleans go through putString as their String.valueOf text, e.g. 1.5f
			// becomes "1.5", which the matching getter parses back.
			return putString(key, String.valueOf(value));
		}

		@Override
		public Editor putLong(String key, long value)
		{
			return putString(key, String.valueOf(value));
		}

		@Override
		public Editor putFloat(String key, float value)
		{
			return putString(key, String.valueOf(value));
		}

		@Override
		public Editor putBoolean(String key, boolean value)
		{
			return putString(key, String.valueOf(value));
		}

		@Override
		public Editor remove(String key)
		{
			mEditor.remove(key);
			return this;
		}

		@Override
		public Editor clear()
		{
			mEditor.clear();
			return this;
		}

		@Override
		public boolean commit()
		{
			return mEditor.commit();
		}

		@Override
		public void apply()
		{
			mEditor.apply();
		}
	}
}
