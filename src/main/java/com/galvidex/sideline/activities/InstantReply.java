package com.galvidex.sideline.activities;

import android.os.Bundle;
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

/**
 * A pop-up to answer a contact without opening the conversation. It takes the conversation
 * extras "address_id", "display_name_or_address" and "contact_or_group_picture_url".
 */
public class InstantReply extends TFActivity implements View.OnClickListener {

	private ImageView pictureMask;
	private View loadingView, backgroundView;
	private EditText replyField;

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
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("display_name_or_address"));
		findViewById(R.id.btn_send).setOnClickListener(this);

		String pictureUrl = getIntent().getStringExtra("contact_or_group_picture_url");
		if (TextUtils.isEmpty(pictureUrl)) {
			loadingView.setVisibility(View.GONE);
		} else {
			PingerNetworkImageView picture = (PingerNetworkImageView) findViewById(R.id.iv_picture);
			picture.setOnImageLoadListener(new InstantReplyImageCallback(this));
			picture.setImageUrl(pictureUrl);
		}
	}

	@Override
	public void onClick(View v) {
		String text = AppUtils.getViewText(replyField);
		if (!TextUtils.isEmpty(text)) {
			MessageSender sender = MessageSenderFactory.create(MessageSenderFactory.SenderType.NORMAL, this);
			sender.setRecipient(Long.valueOf(getIntent().getLongExtra("address_id", -1L)));
			sender.setContent(text, null, -1L, System.currentTimeMillis());
			sender.send();
			finish();
		}
	}
}
