package com.galvidex.sideline.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.volley.PingerNetworkImageView;

import app.ads.AppUtils;
import app.ads.InstantReplyImageCallback;
import app.ads.MessageSender;
import app.ads.MessageSenderFactory;
import app.ads.ThreadIdCursorLoader;

/**
 * The new-message pop-up (CallNotificationHelper): shows who sent the conversation item
 * "conversation_id" and answers them without opening the conversation.
 */
public class InstantReply extends TFActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private ImageView pictureMask;
	private View loadingView, backgroundView;
	private EditText replyField;
	private long addressId = -1L;

	public static View getLoadingView(InstantReply reply) {
		return reply.loadingView;
	}

	public static View getBackgroundView(InstantReply reply) {
		return reply.backgroundView;
	}

	public static ImageView getPictureView(InstantReply reply) {
		return reply.pictureMask;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instant_reply);
		pictureMask = (ImageView) findViewById(R.id.iv_picture_mask);
		loadingView = findViewById(R.id.pb_loading);
		backgroundView = findViewById(R.id.rl_picture_background);
		replyField = (EditText) findViewById(R.id.et_reply);
		findViewById(R.id.btn_send).setOnClickListener(this);
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new ThreadIdCursorLoader(this, getIntent().getLongExtra("conversation_id", -1L));
	}

	/**
	 * ConversationItemDetailProjection: 1 display name, 4 picture, 5 address id, 7 message text.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}
		addressId = cursor.getLong(5);
		((TextView) findViewById(R.id.tv_name)).setText(cursor.getString(1));
		((TextView) findViewById(R.id.tv_message)).setText(cursor.getString(7));
		String pictureUrl = cursor.getString(4);
		if (TextUtils.isEmpty(pictureUrl)) {
			loadingView.setVisibility(View.GONE);
		} else {
			PingerNetworkImageView picture = (PingerNetworkImageView) findViewById(R.id.iv_picture);
			picture.setOnImageLoadListener(new InstantReplyImageCallback(this));
			picture.setImageUrl(pictureUrl);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onClick(View v) {
		String text = AppUtils.getViewText(replyField);
		if (!TextUtils.isEmpty(text) && addressId != -1L) {
			MessageSender sender = MessageSenderFactory.create(MessageSenderFactory.SenderType.NORMAL, this);
			sender.setRecipient(Long.valueOf(addressId));
			sender.setContent(text, null, -1L, System.currentTimeMillis());
			sender.send();
			finish();
		}
	}
}
