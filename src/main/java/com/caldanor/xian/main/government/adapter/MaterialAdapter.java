/*
 * Drives the material list of an online application: row i shows items[i] and the uploaded urls at
 * index i of materList. Tapping upload records currentPosition, passes the row and material ID to
 * the position listener, and opens a popup whose camera or gallery result returns to the host
 * activity as request 1 or 2. Deleting one file, or clearing a row, edits that row's list inside
 * materList. It calls removePicture once per removed file, tells the matching listener and
 * redraws. With OnlineUploadActivity as host, setState writes its pendingCount and removePicture
 * calls its removePic.
 */
package com.caldanor.xian.main.government.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.constant.FileConstants;
import com.caldanor.xian.main.government.bean.MaterialListResponse.Data.MaterialItem;
import com.caldanor.xian.main.government.whactivity.OnlineUploadActivity;
import com.caldanor.xian.main.user.PhotoPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The materials of an online application, one row each: its name, its state, the files uploaded
 * for it (each with 删除) and 上传, which offers the camera (request 1, the photo written to
 * FileConstants.dir + photoFileName) or the gallery (request 2) for the row at currentPosition.
 * With state 1 (窗口补交 ticked) a row with no file is handed in at the window, and the screen's
 * pendingCount holds how many such rows there are.
 */
public class MaterialAdapter extends BaseAdapter {

	public interface PositionListener {
		void onItemPositionListener(int position, String documentId);
	}

	public interface DeleteListener {
		void onItemDeleteClick(int position);
	}

	public interface MaterialDeleteListener {
		void onMaterItemDeleteClick(String ufilename, int filesLeft);
	}

	/**
	 * The host activity's onActivityResult must compare against these codes to tell a camera shot
	 * (1) from a gallery pick (2).
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private final Activity activity;
	/**
	 * The popup of choosePhoto is shown at the bottom of this view's window.
	 */
	private final View parent;
	private List<MaterialItem> items = new ArrayList<>();
	/**
	 * Matched to items by index, so entry i holds the urls uploaded for row i. A materList shorter
	 * than items leaves the later rows with no files.
	 */
	private List<List<String>> materList = new ArrayList<>();
	/**
	 * Only the value 1 is tested: it makes empty rows show the window text and makes setState
	 * count pending rows.
	 */
	private int state;
	private PositionListener positionListener;
	private DeleteListener deleteListener;
	private MaterialDeleteListener materialDeleteListener;
	/** The row whose photo is being taken or picked. */
	public int currentPosition;
	/** The name of the camera's photo in FileConstants.dir. */
	public String photoFileName;

	public MaterialAdapter(Activity activity, View parent) {
		this.activity = activity;
		this.parent = parent;
	}

	public void setPositionListener(PositionListener listener) {
		positionListener = listener;
	}

	public void setDeleteListener(DeleteListener listener) {
		deleteListener = listener;
	}

	public void onMaterItemDeleteListener(MaterialDeleteListener listener) {
		materialDeleteListener = listener;
	}

	/**
	 * Stores the caller's list itself and redraws. materList is left as it is, so it must still
	 * line up with the new items by index.
	 */
	public void setData(List<MaterialItem> data) {
		items = data;
		notifyDataSetChanged();
	}

	/**
	 * Does exactly what setData does.
	 */
	public void upDataView(List<MaterialItem> data) {
		setData(data);
	}

	/** The urls of the files uploaded for each row. */
	public void setMaterList(List<List<String>> urls) {
		materList = urls;
		notifyDataSetChanged();
	}

	/**
	 * For example, 4 materials with materList sizes 2, 0, 1 give pendingCount 2: row 1 is empty
	 * and row 3 lies beyond materList. The count reads the current items and materList, so call
	 * this after setData and setMaterList for a current value.
	 */
	public void setState(int state) {
		this.state = state;
		if (state == 1 && activity instanceof OnlineUploadActivity) {
			int waiting = 0;
			for (int i = 0; i < items.size(); i++) {
				waiting += files(i).isEmpty() ? 1 : 0;
			}
			((OnlineUploadActivity) activity).pendingCount = waiting;
		}
		notifyDataSetChanged();
	}

	/**
	 * Rows inside materList get the stored list itself, so the delete handlers in getView change
	 * materList directly. Rows past its end get a fresh empty list on each call.
	 */
	private List<String> files(int position) {
		return position < materList.size() ? materList.get(position) : new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MaterialItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_material, group, false);
		}
		final MaterialItem item = items.get(position);
		final List<String> urls = files(position);
		((TextView) convertView.findViewById(R.id.tv_material_name)).setText((position + 1) + ". " + item.getNAME());
		TextView stateView = (TextView) convertView.findViewById(R.id.tv_material_state);
		// A row with files shows their count through material_uploaded. An empty row shows
		// material_window when state is 1 and material_missing otherwise.
		stateView.setText(!urls.isEmpty() ? activity.getString(R.string.material_uploaded, urls.size())
				: activity.getString(state == 1 ? R.string.material_window : R.string.material_missing));
		// Selected is true exactly when the row has at least one file.
		stateView.setSelected(!urls.isEmpty());
		LinearLayout fileList = (LinearLayout) convertView.findViewById(R.id.ll_material_files);
		// A recycled row may still hold file views of another position, so they are removed before
		// this row's urls are added.
		fileList.removeAllViews();
		for (final String url : urls) {
			View row = LayoutInflater.from(activity).inflate(R.layout.item_material_file, fileList, false);
			((TextView) row.findViewById(R.id.tv_file_name)).setText(url.substring(url.lastIndexOf('/') + 1));
			row.findViewById(R.id.tv_file_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The url leaves the row's list in materList, and the listener gets it with
					// the count left, so the screen can drop the same upload.
					urls.remove(url);
					removePicture(item);
					if (materialDeleteListener != null) {
						materialDeleteListener.onMaterItemDeleteClick(url, urls.size());
					}
					notifyDataSetChanged();
				}
			});
			fileList.addView(row);
		}
		View clear = convertView.findViewById(R.id.tv_material_clear);
		clear.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// removePicture runs once per file before the list is cleared. For example, three
				// files mean three removePic calls with the same material code.
				for (int i = urls.size(); i > 0; i--) {
					removePicture(item);
				}
				// Clearing the shared list makes the next getView and setState treat the row as
				// empty.
				urls.clear();
				if (deleteListener != null) {
					deleteListener.onItemDeleteClick(position);
				}
				notifyDataSetChanged();
			}
		});
		convertView.findViewById(R.id.tv_material_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded before the popup opens, so the host can tell which row the photo result
				// belongs to.
				currentPosition = position;
				if (positionListener != null) {
					positionListener.onItemPositionListener(position, item.getID());
				}
				choosePhoto();
			}
		});
		return convertView;
	}

	/** Takes one photo of the material out of the screen's pictures to submit. */
	private void removePicture(MaterialItem item) {
		// Both flags are reset on any single removal, even when other files of the material
		// remain.
		item.setSelected(false);
		item.setPic(false);
		if (activity instanceof OnlineUploadActivity) {
			((OnlineUploadActivity) activity).removePic(item.getMATERIAL_CODE());
		}
	}

	private void choosePhoto() {
		final PhotoPopup popup = new PhotoPopup(activity, null);
		View menu = popup.getContentView();
		// Hiding the view button leaves only take-photo and pick-photo in the popup.
		menu.findViewById(R.id.btn_view_photo).setVisibility(View.GONE);
		menu.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// The name comes from the current time in milliseconds. The host reads
				// photoFileName to find the shot in FileConstants.dir once request 1 returns.
				photoFileName = System.currentTimeMillis() + ".jpg";
				File photo = new File(FileConstants.dir, photoFileName);
				// The folder must exist before the camera app writes into it; mkdirs also returns
				// false when it already exists, and its result is not checked.
				photo.getParentFile().mkdirs();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to this file instead of
				// returning a thumbnail in the result intent.
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				activity.startActivityForResult(camera, REQUEST_CAMERA);
			}
		});
		menu.findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Picks from the shared image store; the chosen image comes back as a content uri
				// in the result's data.
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pick.setType("image/*");
				activity.startActivityForResult(pick, REQUEST_GALLERY);
			}
		});
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
