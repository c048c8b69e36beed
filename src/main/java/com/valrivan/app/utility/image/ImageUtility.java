package com.valrivan.app.utility.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.valrivan.app.base.FeedbackApplication;

import greenDao.Bike;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Bike photos: picking one from the library, a file for the camera, and storing the picture in the
 * bike as JPEG bytes with a thumbnail.
 */
public class ImageUtility
{
	/**
	 * Longest side in pixels of the stored photo and of its thumbnail.
	 */
	private static final int PHOTO_MAX_SIZE = 1024;
	private static final int THUMB_MAX_SIZE = 200;
	private static final int JPEG_QUALITY   = 85;

	/**
	 * The image types BitmapFactory decodes, by file extension.
	 */
	private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

	/**
	 * An intent that lets the user pick an image; the result's data is the image's URI.
	 */
	public static Intent selectPhotoIntent()
	{
		Intent lIntent = new Intent(Intent.ACTION_GET_CONTENT);
		lIntent.setType("image/*");
		lIntent.addCategory(Intent.CATEGORY_OPENABLE);
		return lIntent;
	}

	/**
	 * A new, empty .jpg file for the camera in the app's external Pictures folder, which the
	 * FileProvider shares.
	 */
	public static File createImageFile() throws IOException
	{
		Context lContext = FeedbackApplication.getAppContext();
		String lTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File lStorageDir = lContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile("JPEG_" + lTimeStamp + "_", ".jpg", lStorageDir);
	}

	/**
	 * Asks the media scanner to add the file at that path to the gallery.
	 */
	public static void addImageFileToGallery(Context context, String path)
	{
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	/**
	 * True when the path ends in the extension of an image type the app accepts, in any case.
	 */
	public static boolean isValidImageExtension(String path)
	{
		if (path == null)
		{
			return false;
		}

		int lDot = path.lastIndexOf('.');
		if (lDot < 0)
		{
			return false;
		}

		String lExtension = path.substring(lDot + 1).toLowerCase(Locale.US);
		for (String lImageExtension : IMAGE_EXTENSIONS)
		{
			if (lImageExtension.equals(lExtension))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the image at the content URI in the bike. Returns the bike, or null when the data is
	 * no image; throws when the URI cannot be read.
	 */
	public static Bike setImageForBike(Bike bike, Uri uri) throws IOException
	{
		InputStream lStream = FeedbackApplication.getAppContext().getContentResolver().openInputStream(uri);
		if (lStream == null)
		{
			return null;
		}
		return setImageForBike(bike, readAndClose(lStream));
	}

	/**
	 * Stores the image in the file at that path in the bike. Returns the bike, or null when the file
	 * is no image; throws when the file cannot be read.
	 */
	public static Bike setImageForBike(Bike bike, String path) throws IOException
	{
		return setImageForBike(bike, readAndClose(new FileInputStream(path)));
	}

	private static byte[] readAndClose(InputStream stream) throws IOException
	{
		try
		{
			return IOUtils.toByteArray(stream);
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Decodes the image, scales it down to the photo and thumbnail sizes and stores both as JPEG
	 * bytes in the bike.
	 */
	private static Bike setImageForBike(Bike bike, byte[] data)
	{
		BitmapFactory.Options lOptions = new BitmapFactory.Options();
		lOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, lOptions);
		if (lOptions.outWidth <= 0 || lOptions.outHeight <= 0)
		{
			return null;
		}

		// Decodes at the largest power-of-two reduction that still leaves the longest side at
		// least PHOTO_MAX_SIZE, which saves memory on large camera pictures.
		int lLongestSide = Math.max(lOptions.outWidth, lOptions.outHeight);
		int lSampleSize = 1;
		while (lLongestSide / (lSampleSize * 2) >= PHOTO_MAX_SIZE)
		{
			lSampleSize *= 2;
		}
		lOptions = new BitmapFactory.Options();
		lOptions.inSampleSize = lSampleSize;
		Bitmap lBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, lOptions);
		if (lBitmap == null)
		{
			return null;
		}

		bike.setPhotoData(toJpeg(scaleDown(lBitmap, PHOTO_MAX_SIZE)));
		bike.setPhotoThumbData(toJpeg(scaleDown(lBitmap, THUMB_MAX_SIZE)));
		return bike;
	}

	/**
	 * The bitmap scaled so that its longest side is at most maxSize, keeping its proportions.
	 */
	private static Bitmap scaleDown(Bitmap bitmap, int maxSize)
	{
		int lWidth = bitmap.getWidth();
		int lHeight = bitmap.getHeight();
		int lLongestSide = Math.max(lWidth, lHeight);
		if (lLongestSide <= maxSize)
		{
			return bitmap;
		}

		float lScale = (float) maxSize / lLongestSide;
		int lNewWidth = Math.max(1, Math.round(lWidth * lScale));
		int lNewHeight = Math.max(1, Math.round(lHeight * lScale));
		return Bitmap.createScaledBitmap(bitmap, lNewWidth, lNewHeight, true);
	}

	private static byte[] toJpeg(Bitmap bitmap)
	{
		ByteArrayOutputStream lOutput = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, lOutput);
		return lOutput.toByteArray();
	}
}
