/*
 * Shows job attachment photos as swipeable, zoomable pages that load from the server through
 * Glide. instantiateItem inflates a page, builds the photo URL and registers the PhotoView under
 * the attachment name. refreshItem, rotatePhoto and downloadPhoto later find that view again by
 * the same name. A listener records failed loads by page position, and rotatePhoto and
 * downloadPhoto check that record first so they never act on the error icon.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import dev.ralvilin.R;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter showing job attachment photos
 */

public class ViewPagerPacJobAttachSliderAdapter extends PagerAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<PacJobAttach> pacJobAttachList = new ArrayList<PacJobAttach>();
	private RequestOptions glideRequestOptions;
	/**
	 * Keyed by attachment name, so two attachments with the same name share one entry. destroyItem
	 * does not remove entries from this map.
	 */
	private Map<String, PhotoView> photoViewMap = new HashMap<String, PhotoView>();
	/**
	 * Set when a Glide load fails; each new load at that position clears it first.
	 */
	private Map<Integer, Boolean> photoErrorIndex = new HashMap<Integer, Boolean>();
	/**
	 * The server base URL is read once, when the adapter is built.
	 */
	private String serv;

	public ViewPagerPacJobAttachSliderAdapter(Activity activity, List<PacJobAttach> pacJobAttachList) {
		this.activity = activity;
		this.pacJobAttachList = pacJobAttachList;
		this.serv = HttpManager.getInstance().getServer();

		// Scales photos with centerInside and shows the red error drawable when a load fails.
		glideRequestOptions = new RequestOptions()
				.centerInside()
				.error(R.drawable.ic_action_explanation_red);

		if (null == inflater) {
			this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	/**
	 * Returns the page view itself as the key object, which isViewFromObject compares by identity.
	 */
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.adapter_photo_slider, container, false);
		PhotoView photoView = view.findViewById(R.id.zoomageView);
		PacJobAttach pacJobAttach = pacJobAttachList.get(position);
		if(BeanUtils.isNotEmpty(pacJobAttach)) {
			loadPhoto(photoView, pacJobAttach, position);
			photoViewMap.put(pacJobAttach.getName(), photoView);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Reloads into the view registered by instantiateItem. If that page was never instantiated,
	 * the map lookup yields null.
	 */
	public void refreshItem(int position) {
		PacJobAttach pacJobAttach = pacJobAttachList.get(position);
		if(BeanUtils.isNotEmpty(pacJobAttach)) {
			loadPhoto(photoViewMap.get(pacJobAttach.getName()), pacJobAttach, position);
		}
	}

	private void loadPhoto(PhotoView photoView, PacJobAttach pacJobAttach, int position) {
		String path = pacJobAttach.getPath();
		// Keeps the text after the first "../". For example, "../uploads/jobs/" with name "a.jpg"
		// gives serv + "uploads/jobs/a.jpg".
		path = path.substring(path.indexOf("../") + 3);
		String url = serv + path + pacJobAttach.getName();
		photoErrorIndex.remove(position);
		Glide.with(activity)
				.setDefaultRequestOptions(glideRequestOptions)
				.load(url)
				.listener(new GlideRequestListener(position))
				.into(photoView);
	}

	/**
	 * Takes the bitmap currently shown and turns it 90 degrees, so repeated calls add up and four
	 * calls return it to the start. If the drawable is not a BitmapDrawable, the cast fails and
	 * the message is toasted.
	 */
	public void rotatePhoto(int position) {

		if(isPhotoError(position)) {
			return;
		}

		PacJobAttach pacJobAttach = pacJobAttachList.get(position);
		if(BeanUtils.isNotEmpty(pacJobAttach)) {
			PhotoView photoView = photoViewMap.get(pacJobAttach.getName());
			if(photoView != null) {
				try {
					Bitmap src = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
					src = ImageUtils.rotateBitmap(src, 90);
					Glide.with(activity).load(src).into(photoView);
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(activity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Saves the bitmap as it is currently shown, including any rotations, as a JPEG under the
	 * app's DCIM folder.
	 */
	public void downloadPhoto(int position) {
		PacJobAttach pacJobAttach = pacJobAttachList.get(position);

		if(isPhotoError(position)) {
			AppUtils.showToast(activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));
			return;
		}

		if(BeanUtils.isNotEmpty(pacJobAttach)) {
			PhotoView photoView = photoViewMap.get(pacJobAttach.getName());
			if(photoView != null) {
				try {
					// Makes sure the target directory exists before the file is written.
					DataUtils.checkDCIMDirectory();
					final Bitmap image =  ((BitmapDrawable) photoView.getDrawable()).getBitmap();
					// Names the file THGPS_ followed by the date in yyyy_MM_dd form and the
					// current milliseconds, so repeated saves on the same day get different names.
					String filename = "THGPS_" + DateUtils.formatDate(DateUtils.getNow(), "yyyy_MM_dd") + "_" + DateUtils.getCurrentTimeInMillis();
					ImageUtils.saveImageFile(activity, AppConstant.DIR_DCIM_THGPS + File.separator + filename, image, Bitmap.CompressFormat.JPEG, new ImageUtils.OnImageGeneratedListeners() {
						@Override
						public void onImageGenerated(String path) {
							// The success toast comes only from the save callback.
							AppUtils.showToast(activity, activity.getString(R.string.info_picture_saved));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));
				}
			}
		} else {
			AppUtils.showToast(activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));
		}
	}

	/**
	 * photoViewMap and photoErrorIndex are not reset, so their entries keep referring to the old
	 * list's names and positions.
	 */
	public void setPacJobAttachList(List<PacJobAttach> pacJobAttachList) {
		this.pacJobAttachList = pacJobAttachList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pacJobAttachList.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View)object);
	}

	/**
	 * Records load failures under the page position it was created for.
	 */
	class GlideRequestListener implements RequestListener<Drawable> {

		private int pos;

		public GlideRequestListener(int pos) {
			this.pos = pos;
		}

		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
			photoErrorIndex.put(pos, true);
			// Returning false lets Glide still apply the error drawable from the request options.
			return false;
		}

		@Override
		public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
			// Returning false lets Glide place the loaded drawable into the view.
			return false;
		}
	}

	public boolean isPhotoError(int position) {
		// A position that has no recorded failure counts as false.
		return BeanUtils.isNotEmpty(photoErrorIndex.get(position)) ? photoErrorIndex.get(position) : false;
	}
}
