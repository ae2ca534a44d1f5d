/*
 * Leanback presenter for the settings row: each item is a map holding a display name and an icon
 * resource id, bound into a settings_item view. A click reads the name back from the view and
 * compares it with the about, check_env and logout strings. About opens AboutActivity; check_env
 * opens CheckNetworkActivity and then asks the dismiss caller to close the settings; logout calls
 * the logout listener. Both callbacks are optional and are checked for null at click time.
 */
package com.solrilio.tvalbum.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.utils.Logs;

import java.util.Map;

public class CircleButtonPresenter extends Presenter {
    /**
     * Items must hold this key and KEY_ICON_RESID; a missing name throws on toString in
     * onBindViewHolder, and the icon value must be an Integer for the cast.
     */
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_ICON_RESID = "KEY_ICON_RESID";
    public SettingFragment.DismissCaller mDismissCaller;
    public OnLogoutListener mOnLogoutListener;

    public CircleButtonPresenter() {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.settings_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.logd("onClick: ", ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
                String name = ((TextView) v.findViewById(R.id.tv_name)).getText().toString();
                // Routing follows the shown label, so a name matching none of the three strings
                // makes the click do nothing.
                if (name.equals(v.getContext().getString(R.string.about))) {
                    AboutActivity.start(v.getContext());
                } else if (name.equals(v.getContext().getString(R.string.check_env))) {
                    CheckNetworkActivity.start(v.getContext());
                    if (mDismissCaller != null) {
                        mDismissCaller.onDismissRequested();
                    }
                } else if (name.equals(v.getContext().getString(R.string.logout))) {
                    if (mOnLogoutListener != null) {
                        mOnLogoutListener.onLogout();
                    }
                }
            }
        });


        return new Presenter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Map<String, Object> map = (Map) item;
        TextView textView = viewHolder.view.findViewById(R.id.tv_name);
        textView.setText(map.get(KEY_NAME).toString());
        ImageView imageView = viewHolder.view.findViewById(R.id.ib_icon);
        imageView.setImageResource((int) map.get(KEY_ICON_RESID));
    }



    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {}

    public void setDismissCaller(SettingFragment.DismissCaller dismissCaller) {
        mDismissCaller = dismissCaller;
    }

    public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
        mOnLogoutListener = onLogoutListener;
    }
}
