/*
 * Builds chat rows for a list view from a list of MessageItem: a message with an empty write date
 * becomes a date-divider row, and any other becomes a bubble on the right for the user's own
 * messages or on the left for others. Avatars and photos load through Picasso, and tapping them
 * opens PhotoViewAc with the full-size image URL. The list is held by reference, so add() changes
 * the caller's list, and the view updates only after notifyDataSetChanged is called.
 */
package com.fennonia.mobile.addon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennonia.mobile.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private final List<MessageItem> chatMessages;

	public ChatAdapter(Activity context, List<MessageItem> chatMessages) {

		this.context      = context;
		this.chatMessages = chatMessages;
	}

	@Override
	public int getCount() {

		if(chatMessages != null) {
			return chatMessages.size();
		}else{
			return 0;
		}
	}

	@Override
	public MessageItem getItem(int position) {

		if(chatMessages != null) {
			return chatMessages.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the ID, so IDs shift when rows are inserted above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is not reused, since a recycled
		// row may have the date, left or right layout.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final MessageItem chatMessage = getItem(position);

		// Date-divider rows show the label from getMessMess in place of the message text.
		if(chatMessage.getMessWdate().equals("")) {

			convertView = inflater.inflate(R.layout.list_item_chat_date, null);
			TextView      txtInfo  = (TextView) convertView.findViewById(R.id.txtInfo);

			txtInfo.setText(chatMessage.getMessMess());

			// ChatActivity.lastWdate is set in displayMessage: this label is no date the server can read

		}else {
			if (chatMessage.getIsMe()) convertView = inflater.inflate(R.layout.list_item_chat_right, null);
			else                       convertView = inflater.inflate(R.layout.list_item_chat_left,  null);

			TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			TextView txtName = (TextView) convertView.findViewById(R.id.txtName);

			final ImageView imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
			final ImageView imgMess = (ImageView) convertView.findViewById(R.id.imgMess);

			LinearLayout layMessage = (LinearLayout) convertView.findViewById(R.id.layMessage);

			LinearLayout layGift = (LinearLayout) convertView.findViewById(R.id.layGift);
			TextView     txtGiftMessage = (TextView) convertView.findViewById(R.id.txtGiftMessage);
			ImageView    imgGiftMess    = (ImageView) convertView.findViewById(R.id.imgGiftMess);
			ImageView    imgOK          = (ImageView) convertView.findViewById(R.id.imgOK);

			txtInfo.setText(chatMessage.getMessWdate());
			txtName.setText(chatMessage.getUserName());

			// With no thumbnail, no avatar is loaded and no tap handler is set; the full image
			// opens on tap only when both URLs are present.
			if (!chatMessage.getUserThum().equals("")) {
				Picasso.with(context)
						.load(chatMessage.getUserThum())
						.transform(new RoundedTransform())
						.into(imgFile);

				if (!chatMessage.getUserImage().equals("")) {
					imgFile.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ChatAdapter.this.context, PhotoViewAc.class);
							intent.putExtra("image_url", chatMessage.getUserImage());
							ChatAdapter.this.context.startActivity(intent);
						}
					});
				}
			}

			// "M" marks a photo message: the thumbnail shows in the bubble and a tap opens the
			// full image from getMessImg.
			if (chatMessage.getMessGubun().equals("M")) {
				Picasso.with(context)
						.load(chatMessage.getMessThum())
						.transform(new BitmapBorderTrans(1, 10, Color.parseColor("#444444")))
						.placeholder(R.mipmap.loading)
						.into(imgMess);

				imgMess.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatAdapter.this.context, PhotoViewAc.class);
						intent.putExtra("image_url", chatMessage.getMessImg());
						ChatAdapter.this.context.startActivity(intent);
					}
				});

				layMessage.setVisibility(View.GONE);
				layGift.setVisibility(View.GONE);
				imgMess.setVisibility(View.VISIBLE);

			} else {

				txtMessage.setText(chatMessage.getMessMess());
				if(chatMessage.getMessMess().contains("http")) {
					Linkify.addLinks(txtMessage, Linkify.WEB_URLS);
				}

				layGift.setVisibility(View.GONE);
				layMessage.setVisibility(View.VISIBLE);
				imgMess.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Appends to the shared list without notifying the view.
	 */
	public void add(MessageItem message) {
		chatMessages.add(message);
	}

	public void add(List<MessageItem> messages) {
		chatMessages.addAll(messages);
	}
}
