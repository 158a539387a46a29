/*
 * Lets the user pick, photograph, crop and store a square custom image for a tag, and shows that
 * image or a default one in image views. requestForCustomImage starts a chooser with
 * REQUEST_CODE_GET_IMAGE, requestToCropImage then starts a crop with REQUEST_CODE_CROP_IMAGE, and
 * getImageFromResult turns the crop result into a bitmap and a temporary PNG. saveImageForTag
 * later renames that PNG to the file named after hwAddress. All files share one hidden directory
 * on external storage, two fixed temp names and the ".png" extension. The view helpers mark each
 * ImageView's tag with IMAGE_TAG_CUSTOM or IMAGE_TAG_DEFAULT, and the default state clears the
 * temp files.
 */
package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.activities.ImageRemoveHandlerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageUtil {
	
	public final static int IMAGE_TAG_DEFAULT = 798;
	
	public final static int IMAGE_TAG_CUSTOM = 925;

	public final static int REQUEST_CODE_GET_IMAGE = 639869;

	public final static int REQUEST_CODE_CROP_IMAGE = 1987869;

	public final static int RESULT_CODE_REMOVE_IMAGE = 8946048;

	private static final String IMAGE_FILE_EXTENSION = ".png";

	/**
	 * Edge length in pixels that the crop activity is asked to output (outputX and outputY).
	 */
	private static final int CROP_IMAGE_FILE_SIZE = 256;
	
	private static final String TEMP_FILE_NAME = "tempImg";
	
	private static final String TEMP_CAMERA_FILE_NAME = "tempCamImg";

	private static final String TAG = ImageUtil.class.getCanonicalName();

	private static final String IMAGE_FILE_STORAGE_PATH = Environment.getExternalStorageDirectory() + "/.Gtag";

	private ImageUtil() {

	}
	
	/**
	 * Puts every gallery and camera activity into one chooser; the result comes back to
	 * onActivityResult with REQUEST_CODE_GET_IMAGE.
	 */
	public static void requestForCustomImage(Activity activity, String hwAddress) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		List<Intent> allImageIntents = new ArrayList<Intent>();
		PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> listGallery = packageManager.queryIntentActivities(photoPickerIntent, 0);
		for (ResolveInfo res : listGallery) {
			String packageName = res.activityInfo.packageName;
			// Each match gets its own explicit copy of the pick intent so the chooser lists it as
			// a separate entry.
			Intent intent = new Intent(photoPickerIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			allImageIntents.add(intent);
		}
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		File file = getImageStorageFile(TEMP_CAMERA_FILE_NAME);
		for (ResolveInfo res : listCam) {
			String packageName = res.activityInfo.packageName;
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			// Camera apps write the photo into the temporary camera file
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			allImageIntents.add(intent);
		}
		// With neither a gallery nor a camera app installed there is nothing to offer, so only a
		// toast is shown.
		if (allImageIntents.isEmpty()) {
			Toast.makeText(activity, R.string.no_app_available_for_request, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent chooserIntent = null;
		// If a stored image or a pending temp image exists, the chooser's main target is the
		// remove-image action handled by ImageRemoveHandlerActivity, and every pick and capture
		// intent moves into the extra initial intents.
		if (isTagImageAvailableOnSD(hwAddress)) {
			Intent removeImageIntent = new Intent("com.bririvel.gigatag.REMOVE_IMAGE");
			removeImageIntent.setComponent(new ComponentName(activity, ImageRemoveHandlerActivity.class));
			removeImageIntent.setPackage(activity.getPackageName());
			chooserIntent = Intent.createChooser(removeImageIntent, null);
		} else {
			// Otherwise the last collected intent becomes the chooser's main target; it is removed
			// from the list so it is not offered twice.
			chooserIntent = Intent.createChooser(allImageIntents.remove(allImageIntents.size() - 1), null);
		}

		// Add all other intents
		if (!allImageIntents.isEmpty()) {
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allImageIntents.toArray(new Parcelable[allImageIntents.size()]));
		}
		activity.startActivityForResult(chooserIntent, REQUEST_CODE_GET_IMAGE);
	}

	/**
	 * A gallery result carries the picked image's URI; a camera result may carry none, so the temp
	 * camera file that EXTRA_OUTPUT pointed at is cropped instead.
	 */
	public static void requestToCropImage(Activity activity, Intent data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		File file = getImageStorageFile(TEMP_FILE_NAME);
		if (data != null && data.getData() != null) {
			intent.setDataAndType(data.getData(), "image/*");
		} else {
			intent.setDataAndType(Uri.fromFile(getImageStorageFile(TEMP_CAMERA_FILE_NAME)), "image/*");
		}

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_IMAGE_FILE_SIZE);
		intent.putExtra("outputY", CROP_IMAGE_FILE_SIZE);
		// The crop is asked both to return the bitmap in the "data" extra and to write it to the
		// temp file, and getImageFromResult accepts either.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * data must not be null because its extras are read at once. The returned bitmap comes from
	 * the "data" extra when present, otherwise from the temp file scaled to
	 * custom_tag_height_width.
	 */
	public static Bitmap getImageFromResult(Intent data, Context ctx) {

		Bitmap croppedImage = null;

		// get the cropped bitmap from extras
		Bundle extras = data.getExtras();
		if (extras == null || extras.getParcelable("data") == null) {
			croppedImage = BitmapFactory.decodeFile(getImageStorageFile(TEMP_FILE_NAME).getAbsolutePath());
			croppedImage = ThumbnailUtils.extractThumbnail(croppedImage, (int) ctx.getResources().getDimension(R.dimen.custom_tag_height_width), (int) ctx.getResources()
					.getDimension(R.dimen.custom_tag_height_width));
		} else {
			// The EXIF data is read from the camera temp file, so after a gallery pick that file
			// is usually absent; the IOException is then logged and the bitmap is left unrotated.
			croppedImage = (Bitmap) extras.getParcelable("data");

			// check orientation, rotate if necessary
			try {
				ExifInterface exif = new ExifInterface(getImageStorageFile(TEMP_CAMERA_FILE_NAME).getAbsolutePath());
				int rotation = 0;
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				}
				if (rotation != 0) {
					int w = croppedImage.getWidth();
					int h = croppedImage.getHeight();
					Matrix mtx = new Matrix();
					mtx.preRotate(rotation);
					// Creating the bitmap through the rotation matrix yields a rotated copy; at 90
					// or 270 degrees width and height swap, so a 200x300 crop becomes 300x200.
					croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, w, h, mtx, false);

				}
			} catch (IOException e) {
				Log.e(TAG, "Error occured while rotating the tag", e);
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(getImageStorageFile(TEMP_FILE_NAME));
				// The bitmap is also written to the temp file because saveImageForTag only renames
				// that file, and a bitmap taken from the extras does not exist on disk yet.
				croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
				File camTempFile = getImageStorageFile(TEMP_CAMERA_FILE_NAME);
				if (camTempFile.exists()) {
					Log.e(TAG, "Delete CAM TEMP FILE");
					camTempFile.delete();
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Error while saving file", e);
			} finally {
				try {
					if(out != null) {
						out.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "Error while Closing the file", e);
				}
			}
		}

		return croppedImage;
	}

	public static boolean isRemoveImageRequested(int resultCode) {
		return RESULT_CODE_REMOVE_IMAGE == resultCode;
	}

	public static boolean isImageReceived(int requestCode) {

		return REQUEST_CODE_GET_IMAGE == requestCode;
	}

	public static boolean isCroppedImageReceived(int requestCode) {

		return REQUEST_CODE_CROP_IMAGE == requestCode;
	}

	/**
	 * Creates the storage directory on first use and maps a name to "<directory>/<name>.png"; the
	 * result is never null.
	 */
	private static File getImageStorageFile(String fileName) {
		File filedir = new File(IMAGE_FILE_STORAGE_PATH);

		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		return new File(IMAGE_FILE_STORAGE_PATH, fileName + IMAGE_FILE_EXTENSION);
	}

	/**
	 * Returns false when no temp image is pending or when the rename fails; on success the temp
	 * file no longer exists under its temp name.
	 */
	public static boolean saveImageForTag(String hwAddress) {
		File tempImageFile = getImageStorageFile(TEMP_FILE_NAME);
		if (tempImageFile.exists()) {
			return tempImageFile.renameTo(getImageStorageFile(hwAddress));
		} else {
			return false;
		}
	}

	/**
	 * A null bitmap leaves the view unchanged; the instanceof test is also false for a null view.
	 */
	public static void setCustomImage(ImageView imageView, Bitmap bitmap, boolean isStateGreen) {
		if (imageView instanceof ImageView) {
			if (bitmap != null) {
				setImageViewBorder(imageView, isStateGreen);
				imageView.setImageBitmap(bitmap);
				imageView.setTag(IMAGE_TAG_CUSTOM);
			}
		}

	}

	private static void setCustomImage(ImageView imageView, File imageFile, boolean isStateGreen) {
		if (imageView instanceof ImageView) {
			setImageViewBorder(imageView, isStateGreen);
			try {
				int heightWidth = (int) imageView.getContext().getResources().getDimension(R.dimen.custom_tag_height_width);
				// The corner radius is converted from pixels back to dp because
				// getRoundedCornerBitmap converts dp to pixels again; a 14px dimension at density
				// 2.0 gives 7 dp, which comes back as 14px.
				int radius = (int) (imageView.getContext().getResources().getDimension(R.dimen.custom_tag_corner_radius) / imageView.getContext().getResources().getDisplayMetrics().density);
				Bitmap image = getRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), heightWidth, heightWidth), radius,
						imageView.getContext());
				imageView.setImageBitmap(image);
				imageView.setTag(IMAGE_TAG_CUSTOM);
			} catch (Exception ex) {
				Log.e(TAG, "Error while decoding a tag image", ex);
			}
		}

	}

	/**
	 * Returns true only when a stored file exists for hwAddress; otherwise the view is reset to
	 * defaultImageID.
	 */
	public static boolean setCustomImage(ImageView imageView, boolean isStateGreen, int defaultImageID, String hwAddress) {
		boolean isSet = false;
		if (imageView instanceof ImageView) {
			File imageFile = getImageStorageFile(hwAddress);
			if (imageFile != null && imageFile.exists()) {
				setCustomImage(imageView, imageFile, isStateGreen);
				isSet = true;
			} else {
				// No address is passed here, so no stored image is targeted, but
				// deleteImageFromSDCard still clears both temp files.
				removeImage(imageView, null, defaultImageID);
			}
		}
		return isSet;

	}

	public static void setImageViewBorder(ImageView imageView, boolean isStateGreen) {
		if (isStateGreen) {
			imageView.setBackgroundResource(R.drawable.border_green);
		} else {
			imageView.setBackgroundResource(R.drawable.border_gray);
		}
		// The 4 dp padding keeps the green or gray border background visible around the image; at
		// 480 dpi that is 12px.
		int padding = (int) ImageUtil.convertDpToPixel(4.0f, imageView.getContext());
		imageView.setPadding(padding, padding, padding, padding);
		
	}

	/**
	 * Undoes setImageViewBorder by removing the background and padding, then deletes the stored
	 * file for hwAddress and both temp images.
	 */
	public static void removeImage(ImageView imageView, String hwAddress, int defaultImageId) {

		imageView.setBackgroundResource(0);
		imageView.setPadding(0, 0, 0, 0);
		imageView.setImageResource(defaultImageId);
		imageView.setTag(IMAGE_TAG_DEFAULT);
		deleteImageFromSDCard(hwAddress);

	}

	public static void deleteImageFromSDCard(String fileName) {
		if (!StringUtils.isEmpty(fileName)) {
			File imageFile = getImageStorageFile(fileName);
			if (imageFile.exists()) {
				imageFile.delete();
			}
		}
		// The temp images are cleared whether or not a file name was given.
		clearTempImage();
	}

	/**
	 * True when either the stored image for hwAddress or a pending temp image exists;
	 * requestForCustomImage uses this to decide whether to offer removal.
	 */
	private static boolean isTagImageAvailableOnSD(String hwAddress) {
		boolean available = true;
		File imageFile = getImageStorageFile(hwAddress);
		if (imageFile == null || !imageFile.exists()) {
			imageFile = getImageStorageFile(TEMP_FILE_NAME);
			if (imageFile == null || !imageFile.exists()) {
				available = false;
			}
		}
		return available;
	}

	public static void clearTempImage() {
		File tempImageFile = getImageStorageFile(TEMP_FILE_NAME);
		if (tempImageFile != null && tempImageFile.exists()) {
			Log.e(TAG, "Temp image cleared");
			tempImageFile.delete();
		}

		tempImageFile = getImageStorageFile(TEMP_CAMERA_FILE_NAME);
		if (tempImageFile.exists()) {
			Log.e(TAG, " ---------- Delete CAM TEMP FILE");
			tempImageFile.delete();
		}
	}

	/**
	 * getTag must hold an Integer here, or the cast throws. A view still showing the default image
	 * discards any pending temp image, so it can't be saved later by mistake.
	 */
	public static void checkIfTagImageIsSetForView(ImageView imageView) {

		if (imageView instanceof ImageView) {
			if (imageView.getTag() != null) {
				int imageTag = (Integer) imageView.getTag();
				if (IMAGE_TAG_DEFAULT == imageTag) {
					clearTempImage();
				}
			}

		}

	}

	public static Bitmap getTagBitmap(String hwAddress, int h, int w) {
		File imageFile = getImageStorageFile(hwAddress);
		if (imageFile != null && imageFile.exists()) {
			try {
				// extractThumbnail takes width before height, so w is passed first despite the
				// parameter order; any decoding error is logged and yields null.
				return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), w, h);
			} catch (Exception ex) {
				Log.e(TAG, "Error while decoding a tag image", ex);
			}
		}
		return null;
	}

	/**
	 * Draws an opaque white rounded rectangle on a transparent ARGB canvas as a mask. SRC_IN then
	 * keeps each source pixel only where the mask is opaque, so the corners stay transparent.
	 * cornerDips is in dp and is converted to pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerDips, Context context) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xffffffff;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		final int cornerSizePx = (int) convertDpToPixel(cornerDips, context);

		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		// Prepare for rounded image by first creating the bounds
		// Draw rounded rectangle shape
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

		// Keep only the source pixels inside the rounded shape
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// And finally draw the bitmap
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android's baseline density is 160 dpi, so 4 dp at 480 dpi gives 4 * 3 = 12px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Puts the stored image, or defaultImage when fileName is null or has no file, into the
	 * main_icon layer of the tag outline drawable.
	 */
	public static void setEditPageImage(ImageView imageView, String fileName, int defaultImage, Context context) {
		if (imageView != null) {
			File imageFile = null;
			if (fileName != null) {
				imageFile = getImageStorageFile(fileName);
			}
			LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.tag_outline_drawable);
			if (imageFile != null && imageFile.exists()) {
				int heightWidth = (int) imageView.getContext().getResources().getDimension(R.dimen.custom_tag_height_width);
				int radius = (int) (imageView.getContext().getResources().getDimension(R.dimen.custom_tag_corner_radius) / imageView.getContext().getResources().getDisplayMetrics().density);
				Bitmap image = getRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), heightWidth, heightWidth), radius,
						imageView.getContext());
				if (image != null) {
					layerDrawable.setDrawableByLayerId(R.id.main_icon, new BitmapDrawable(context.getResources(), image));
				}
				imageView.setTag(IMAGE_TAG_CUSTOM);
			} else {
				layerDrawable.setDrawableByLayerId(R.id.main_icon, context.getResources().getDrawable(defaultImage));
				// The default branch also marks the view as default and clears the temp images.
				removeEditTagImage(imageView, fileName);
			}
			// mutate gives this view its own drawable state instead of the state shared by
			// drawables loaded from the same resource.
			imageView.setImageDrawable(layerDrawable.mutate());
		}
	}

	public static void setEditPageImageForBitmap(ImageView imageView, Bitmap imageBitmap, int defaultImage, Context context) {
		if (imageView != null) {
			BitmapDrawable bitmapDrawable = null;
			if (imageBitmap != null) {
				// The corner radius here is a fixed 7 dp rather than the custom_tag_corner_radius
				// dimension used for stored images.
				bitmapDrawable = new BitmapDrawable(context.getResources(), ImageUtil.getRoundedCornerBitmap(imageBitmap, 7, context));
			}
			LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.tag_outline_drawable);
			if (bitmapDrawable != null) {
				layerDrawable.setDrawableByLayerId(R.id.main_icon, bitmapDrawable);
				imageView.setTag(IMAGE_TAG_CUSTOM);
			} else {
				layerDrawable.setDrawableByLayerId(R.id.main_icon, context.getResources().getDrawable(defaultImage));
				removeEditTagImage(imageView, null);
			}
			imageView.setImageDrawable(layerDrawable.mutate());
		}
	}

	/**
	 * Shows defaultImage inside the tag outline, marks the view as default and deletes the file
	 * for fileName together with the temp images.
	 */
	public static void removeEditTagImage(ImageView imageView, String fileName, int defaultImage, Context context) {
		if (imageView != null) {
			LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.tag_outline_drawable);
			layerDrawable.setDrawableByLayerId(R.id.main_icon, context.getResources().getDrawable(defaultImage));
			removeEditTagImage(imageView, fileName);
			imageView.setImageDrawable(layerDrawable.mutate());
		}
	}

	/**
	 * Changes only the view's tag and the files, not the displayed drawable.
	 */
	public static void removeEditTagImage(ImageView imageView, String hwAddress) {
		imageView.setTag(IMAGE_TAG_DEFAULT);
		deleteImageFromSDCard(hwAddress);
	}
	
}
