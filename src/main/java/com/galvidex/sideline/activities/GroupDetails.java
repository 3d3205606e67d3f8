package com.galvidex.sideline.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.volley.PingerNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import app.ads.ContactDatabase;
import app.ads.GroupDetailsImageCallback;

/**
 * A group's picture, name and members. It takes the group's conversation extras: "address_id"
 * (the group id), "display_name_or_address" and "contact_or_group_picture_url".
 */
public class GroupDetails extends TFActivity {

	private ImageView pictureMask;
	private View loadingView;

	public static ImageView getPictureView(GroupDetails details) {
		return details.pictureMask;
	}

	public static View getLoadingView(GroupDetails details) {
		return details.loadingView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_details);
		pictureMask = (ImageView) findViewById(R.id.iv_picture_mask);
		loadingView = findViewById(R.id.pb_loading);
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("display_name_or_address"));

		String pictureUrl = getIntent().getStringExtra("contact_or_group_picture_url");
		if (TextUtils.isEmpty(pictureUrl)) {
			loadingView.setVisibility(View.GONE);
		} else {
			PingerNetworkImageView picture = (PingerNetworkImageView) findViewById(R.id.iv_picture);
			picture.setOnImageLoadListener(new GroupDetailsImageCallback(this));
			picture.setImageUrl(pictureUrl);
		}

		new LoadMembersTask().execute(getIntent().getLongExtra("address_id", -1L));
	}

	class LoadMembersTask extends AsyncTask<Long, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Long... groupId) {
			List<String> members = new ArrayList<String>();
			Cursor cursor = ContactDatabase.queryGroupMembers(groupId[0]);
			try {
				while (cursor.moveToNext()) {
					members.add(cursor.getString(cursor.getColumnIndex("display_name_or_address")));
				}
			} finally {
				cursor.close();
			}
			return members;
		}

		@Override
		protected void onPostExecute(List<String> members) {
			((ListView) findViewById(R.id.lv_members)).setAdapter(new ArrayAdapter<String>(GroupDetails.this,
					android.R.layout.simple_list_item_1, members));
		}
	}
}
