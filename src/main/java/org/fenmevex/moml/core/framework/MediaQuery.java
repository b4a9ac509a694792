/*
 * Lists device images, audio or video from MediaStore as title and file path pairs, then
 * serializes them with MomlUtils. A type number from 0 to 2 selects the content URI and column
 * names. Rows are read from a managed cursor on the Activity, which is released and closed after
 * reading.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public final class MediaQuery {
	private Context context = null;

	public MediaQuery(Context contextId) {
		this.context = contextId;
	}

	/**
	 * Casts the context to Activity for managedQuery, so any other Context throws
	 * ClassCastException. A type outside 0 to 2 returns null. Rows come newest id first because of
	 * the descending _ID order.
	 */
	private Cursor queryMedia(int typeNo) {      
		Cursor cursor = null;
		switch (typeNo) {
		// Image
		case 0:
			String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,MediaStore.Images.Media.TITLE};
			cursor = ((Activity)context).managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, MediaStore.Images.Media._ID+" DESC");
			break;
			// Audio
		case 1:
			String[] audioProjection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.TITLE};
			cursor = ((Activity)context).managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null, MediaStore.Audio.Media._ID+" DESC");
			break;
			// Video
		case 2:
			String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,MediaStore.Video.Media.TITLE};
			cursor = ((Activity)context).managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, MediaStore.Video.Media._ID+" DESC");
			break;
		}
		return cursor;
	}
	
	/**
	 * Unknown type numbers fall back to the image column names; getDataColumn below does the same.
	 */
	private static String getTitleColumn(int typeNo) {
		String titleColumn = "";
		switch (typeNo) {
		case 0:
			titleColumn = MediaStore.Images.Media.TITLE;
			break;
		case 1:
			titleColumn = MediaStore.Audio.Media.TITLE;
			break;
		case 2:
			titleColumn = MediaStore.Video.Media.TITLE;
			break;
		default:
			titleColumn = MediaStore.Images.Media.TITLE;
			break;
		}
		return titleColumn;
	}

	private static String getDataColumn(int typeNo) {
		String dataColumn = "";
		switch (typeNo) {
		case 0:
			dataColumn = MediaStore.Images.Media.DATA;
			break;
		case 1:
			dataColumn = MediaStore.Audio.Media.DATA;
			break;
		case 2:
			dataColumn = MediaStore.Video.Media.DATA;
			break;
		default:
			dataColumn = MediaStore.Images.Media.DATA;
			break;
		}
		return dataColumn;
	}

	/**
	 * Returns null for an out-of-range type or a null cursor, and an empty list when the cursor
	 * has no rows. Otherwise it returns one title and path pair per row.
	 */
	private ArrayList readMediaList(int typeNo) {
		ArrayList list = null;      

		if (typeNo >= 0 && typeNo <= 2) {
			Cursor cur = queryMedia(typeNo);
			if(cur == null){
				return null;
			}
			
			list = new ArrayList<String[]>();
			int idx =0;
			if (cur != null) {
                // We walk through the query results
                if(cur.moveToPosition(0)) {
                	// getColumnIndex yields -1 for a missing title column. The data column must
                	// exist, or getColumnIndexOrThrow throws IllegalArgumentException.
                	int titleColIdx = cur.getColumnIndex(getTitleColumn(typeNo));
                    int dataColumnIndex = cur.getColumnIndexOrThrow(getDataColumn(typeNo));
                	do{
                		String[] temp = {cur.getString(titleColIdx),cur.getString(dataColumnIndex)};
                		list.add(temp);
                	}while(cur.moveToNext());      
                	
                	idx = list.size();
                }
            }
            // The activity stops managing the cursor from managedQuery before it is closed here.
            ((Activity)context).stopManagingCursor(cur);
            cur.close();
		}
		return list;
	}

	/**
	 * Serializes whatever readMediaList returns unless it is null, so an empty result still
	 * reaches serializeMediaList. Out-of-range types return null.
	 */
	public final String getMediaData(int typeNo) {
		if(typeNo >= 0 && typeNo <= 2) {
			ArrayList list = readMediaList(typeNo);
			if (list != null && !list.equals("")) {            
				return MomlUtils.serializeMediaList(list);
			}
		}
		return null;
	}
}
