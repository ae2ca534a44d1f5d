/*
 * Hosts the video pane shown beside the live list, inflated from fragment_live_details.
 * onViewCreated captures the video view, and update loads a fixed stream into it and starts
 * playback, so update calls made before the view exists do nothing. Clicking the full-screen
 * button only logs the layout params of the fragment's root view.
 */
package com.solrilio.tvalbum.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.utils.Logs;

//直播详情  首页
public class LiveDetailsFragment extends Fragment {

	/**
	 * The argument bundle is empty, so nothing is configured through it.
	 */
	public static LiveDetailsFragment newInstance() {
		Bundle args = new Bundle();

		LiveDetailsFragment fragment = new LiveDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public VideoView mVideoView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live_details, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		mVideoView = view.findViewById(R.id.video_view);
		view.findViewById(R.id.bt_full_screen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v){
				Logs.logd("v","onClick: "+getView().getLayoutParams());
			}
		});
		view.findViewById(R.id.bt_full_screen).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					View currentFocus = getActivity().getCurrentFocus();
				}
			}
		});
	}

	/**
	 * The arguments do not change what plays: each call sets the same stream again and starts it.
	 */
	public void update(int position, int subPosition) {
		if (mVideoView != null){
			mVideoView.setVideoURI(Uri.parse("http://image.videohost.example/public-retailer-default.mp4"));
			mVideoView.start();
		}
	}
}
