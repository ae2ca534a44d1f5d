/*
 * Home screen for one company on a TV. It reads the Company from the KEY_OBJECT extra, hosts a
 * HomeFragment1 in content_container, and wires the top bar to music playback, self-run products,
 * favorites and logout. execTask binds the shared PlaybackService, which loads audio, and fetches
 * the company's employees for a horizontal picker that the fragment's QR-code click opens. Picking
 * an employee stores its id on the current user and has the fragment redraw its QR code. Key
 * presses go to the fragment first, and back presses close the picker, then ask the fragment, then
 * show a dialog.
 */
package com.solrilio.tvalbum.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.EmployeeRepository;
import com.solrilio.tvalbum.api.v1.ResponseWrap;
import com.solrilio.tvalbum.api.v1.V1ApiCenter;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.OnBackCallback;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Company;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.launch.LoginActivity;
import com.solrilio.tvalbum.mine.FavoriteActivity;
import com.solrilio.tvalbum.playback.PlayListActivity;
import com.solrilio.tvalbum.playback.PlaybackService;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvHomeActivity extends BaseActivity implements PlaybackService.PlayStateChangeListener {

    /**
     * Assigned in initView from the KEY_OBJECT extra. While it is null, checkAccountExpiredDate
     * returns early. The top buttons read it on click.
     */
    public Company mCompany;
    /**
     * This and mFragmentKeyEventCallback both point at the one HomeFragment1 built in initView.
     * onKeyDown and onBackPressed skip them while they are null.
     */
    public OnBackCallback mFragmentOnBackCallback;
    public KeyEvent.Callback mFragmentKeyEventCallback;

    /**
     * Employee picker. It stays hidden until mEmployeeChangeClickListener shows it, and a pick or
     * Back hides it again.
     */
    public HorizontalGridView mHgvEmployee;
    /**
     * Holds the expiry dialog or the exit prompt. onBackPressed builds the prompt only while this
     * is still null.
     */
    public Dialog mDialog;
    public View mTopBar;
    public View mHeaderBar;
    public TextView mTvPlayState;

    /**
     * Null until the service connection in execTask reports in. The play buttons, forward,
     * backward, fullscreen and exitFullscreen do nothing before then, and showMenu shows a toast
     * instead.
     */
    public PlaybackService mPlaybackService;
    public ImageButton mIbPlay;
    public ImageButton mIbForward;
    public ImageButton mIbBackward;
    public ImageButton mIbMenu;
    /**
     * Set only when fullscreen pauses music that was playing. exitFullscreen then resumes that
     * music and clears this flag.
     */
    public boolean isMusicPlayingWhenFullscreen;
    public SimpleDraweeView mSdvEmployeeAvatar;
    /**
     * The view whose click opened the picker. Focus goes back to it when the picker closes by a
     * pick or by Back.
     */
    public View mRecordFocusGrade;
    /**
     * Handed to HomeFragment1 as its QR-code click listener. initView creates it in
     * initEmployeeList before it builds the fragment, so the fragment never receives null.
     */
    public View.OnClickListener mEmployeeChangeClickListener;


    /**
     * Puts the company under KEY_OBJECT. initView, listEmployee and HomeFragment1.newInstance each
     * read it back from the intent.
     */
    public static void start(Context context, Company company) {
        Intent intent = new Intent(context, TvHomeActivity.class);
        intent.putExtra("KEY_OBJECT", company);
        context.startActivity(intent);
    }

    @Override
    public void execTask() {
        // On connect, the service is stored both here and in the application, and then it loads
        // audio. The callbacks use mTvPlayState, which only initTopBar assigns, so initView must
        // have run first.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mPlaybackService = ((PlaybackService.ServiceBinder)service).getService();
                YmtApplication.sSelf.setPlaybackService(mPlaybackService);
                mPlaybackService.loadAudios(new PlaybackService.MediaLoadCallback() {
                    @Override
                    public void onLoaded(PlaybackService service, List<Map<String, Object>> medias) {
                        // With no tracks, the label shows the no-songs text and this activity is
                        // never registered, so the play icon and title are not updated by state
                        // changes.
                        if(medias.isEmpty()) {
                            mTvPlayState.setText("未发现歌曲");
                            return;
                        }
                        mPlaybackService.registerPlayStateChangeListener(TvHomeActivity.this);
                        mTvPlayState.setText("播放音乐");
                    }
                });
            }

            // Disconnect leaves mPlaybackService holding the last service.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The application owns the binding. appLogout later unbinds it through the application as
        // well.
        YmtApplication.sSelf.launchPlaybackService(conn);

        // The employee request and the expiry check run at once and do not wait for the service to
        // connect.
        listEmployee();
        checkAccountExpiredDate();
    }

    /**
     * Expired accounts get a dialog whose only button quits the app. It is stored in mDialog, so a
     * later back press would show this dialog again instead of building the exit prompt.
     */
    private void checkAccountExpiredDate() {
        if(mCompany == null) {
           return;
        }
        if(!mCompany.isDeadline()) {
            return;
        }

        // Not cancelable: the expired account must not go on working after Back.
        mDialog = new AlertDialog.Builder(TvHomeActivity.this)
                .setTitle("账号已过期，请联系续费")
                .setCancelable(false)
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                if(YmtApplication.sSelf != null){
                                    YmtApplication.sSelf.quitApp();
                                }
                            }
                        })
                .create();

        mDialog.show();
    }


    /**
     * Reads the company from the intent again instead of using mCompany. A null or empty result
     * returns before any adapter is set, so the picker stays empty.
     */
    private void listEmployee() {
        Company company = getIntent().getParcelableExtra("KEY_OBJECT");
        // Requires the KEY_OBJECT extra to be present, since getCompanyId is called on it
        // directly.
        int companyId = company.getCompanyId();
        EmployeeRepository employeeRepository = new EmployeeRepository(companyId);
        employeeRepository.request(new EndCallback<List<Map<String, String>>>() {
            @Override
            public void onEnd(List<Map<String, String>> employees) {
                if(employees == null || employees.isEmpty()) {
                    return;
                }
                bindEmployeeList(employees);
            }
        });
    }

    /**
     * First makes current the entry whose id equals the user's employee id, then fills the picker
     * with every entry. For example, with ids "3", "x" and "7" and a user employee id of 7, "3"
     * does not match, "x" throws NumberFormatException, which is printed and skipped, and "7"
     * matches, becomes current, and ends the loop.
     */
    private void bindEmployeeList(List<Map<String, String>> employees) {
        // Select the employee that matches the current user
        for(Map<String, String> e : employees) {
            try {
                String id = e.get("id");
                // Empty or missing ids are skipped before parsing, so they neither match nor log.
                if(!TextUtils.isEmpty(id)) {
                    if(Integer.parseInt(id) ==
                            YmtApplication.sSelf.user().getEmployeeId()) {
                        changeCurrentEmployee(e);
                        // When several entries share the same id, break keeps the first one.
                        break;
                    }
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        // Each card holds one employee map. A click reads that map back from the view tag, closes
        // the picker and switches the current employee.
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.list_item_employee, parent, false);
                TextView childView = new TextView(parent.getContext());
                childView.setGravity(Gravity.CENTER);
                childView.setFocusable(true);
                childView.setTextSize(30);
                childView.setTextColor(getResources().getColorStateList(R.color.text_light_grey));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is rewritten on every bind, so a recycled card always reports
                        // the employee it now shows.
                        Map<String, String> employee = (Map<String, String>) v.getTag();
                        // The picker is hidden before the switch, and afterwards focus returns to
                        // the control that opened it, if one was recorded.
                        mHgvEmployee.setVisibility(View.GONE);
                        mHgvEmployee.clearFocus();

                        changeCurrentEmployee(employee);
                        if (mRecordFocusGrade != null) {
                            mRecordFocusGrade.requestFocus();
                        }
                    }
                });

                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object o) {
                Map<String, String> employee = (Map<String, String>) o;
                viewHolder.view.setTag(employee);

                ((TextView)viewHolder.view.findViewById(R.id.tv_name)).setText(employee.get("name"));
                String avatar = employee.get("headimgurl");
                // An empty URL leaves whatever image the recycled card showed before.
                if(!TextUtils.isEmpty(avatar)) {
                    ((SimpleDraweeView)viewHolder.view.findViewById(R.id.sdv_avatar)).setImageURI(Uri.parse(avatar));
                }
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        // The bridge adapter feeds the ArrayObjectAdapter items to the HorizontalGridView, and the
        // helper enlarges the focused card.
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(arrayObjectAdapter, null);
        // false disables the dimmer.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, FocusHighlight.ZOOM_FACTOR_LARGE, false);
        mHgvEmployee.setAdapter(bridgeAdapter);
        // Items are added only after the adapter is attached, so the grid receives them as an
        // insertion starting at position 0.
        arrayObjectAdapter.addAll(0, employees);
    }

    /**
     * An empty or missing avatar URL clears the avatar, so the previous employee's face does not
     * stay beside this employee's QR code. The id must parse as an int. The cast holds because
     * initView always hosts a HomeFragment1.
     */
    private void changeCurrentEmployee(Map<String, String> employee) {
        if(!TextUtils.isEmpty(employee.get("headimgurl"))) {
            mSdvEmployeeAvatar.setImageURI(Uri.parse(employee.get("headimgurl")));
        } else {
            mSdvEmployeeAvatar.setImageURI((Uri) null);
        }

        // A non-numeric id throws NumberFormatException here. bindEmployeeList calls this only
        // after it has already parsed the same id, but a card click does not parse first.
        YmtApplication.sSelf.user().setEmployeeId(Integer.parseInt(employee.get("id")));

        ((HomeFragment1)mFragmentOnBackCallback).refreshQRCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Sets the layout before super.initView, then builds the top bar, the company labels, the
     * buttons and the picker, and attaches HomeFragment1 last.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_home);

        super.initView();

        initTopBar();
        mHeaderBar = findViewById(R.id.header_bar);

        TextView tvHome = findViewById(R.id.tv_home);
        // mCompany is assigned here, so it stays null until initView runs.
        Company company = getIntent().getParcelableExtra("KEY_OBJECT");
        mCompany = company;
        tvHome.setText(company.getName());

        ((TextView)findViewById(R.id.tv_company_name)).setText(company.getName());

        mSdvEmployeeAvatar = findViewById(R.id.sdv_employee_avatar);

        TextView btn = findViewById(R.id.tv_top_button_2);
        btn.setText("卖场自营");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfProductActivity.start(v.getContext(), mCompany.getCompanyId(), mCompany.getName());
            }
        });
        btn = findViewById(R.id.tv_top_button_3);
        btn.setText("我的收藏");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.start(v.getContext());
            }
        });

        // Button 4 keeps the text from the layout, and only its click is wired, to logout.
        findViewById(R.id.tv_top_button_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appLogout();
            }
        });
        initEmployeeList();



        // The fragment receives the same extra that this screen shows.
        HomeFragment1 fragment = HomeFragment1.newInstance(getIntent().getParcelableExtra("KEY_OBJECT"));
        // One fragment acts as both the key handler and the back handler. The QR listener lets it
        // open the employee picker.
        mFragmentKeyEventCallback = fragment;
        mFragmentOnBackCallback = fragment;
        fragment.setQrCodeClickListener(mEmployeeChangeClickListener);

        // replace swaps out any fragment already in content_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
    }

    /**
     * Logs the device out on the server. Only a non-null body that reports success clears the
     * user, closes this screen, unbinds playback and opens login. Failures and unsuccessful bodies
     * change nothing.
     */
    private void appLogout() {
        V1ApiCenter.SingletonHolder.instance.logout(YmtApplication.sSelf.deviceId()).enqueue(new Callback<ResponseWrap<JsonToken>>() {
            @Override
            public void onResponse(Call<ResponseWrap<JsonToken>> call, Response<ResponseWrap<JsonToken>> response) {
                ResponseWrap<JsonToken> rw = response.body();

                if(rw != null && rw.isSuccessFul()) {
                    YmtApplication.sSelf.user().quit();

                    // finish only marks the activity as closing, so it can still serve as the
                    // Context for starting LoginActivity right after.
                    TvHomeActivity.this.finish();
                    YmtApplication.sSelf.unBindPlaybackService();
                    LoginActivity.start(TvHomeActivity.this, false);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrap<JsonToken>> call, Throwable t) {
            }
        });
    }

    private void initEmployeeList() {
        mHgvEmployee = findViewById(R.id.hgv_buttons);
        // 40dp in pixels; for example, a display density of 3 gives 120 px between cards.
        int space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mHgvEmployee.setHorizontalSpacing(space);
        mHgvEmployee.setGravity(Gravity.CENTER);

        // A click while the picker is already showing does nothing, which keeps the first recorded
        // view as the focus target.
        mEmployeeChangeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHgvEmployee.isShown()) {
                    return;
                }
                mRecordFocusGrade = v;
                mHgvEmployee.setVisibility(View.VISIBLE);
                mHgvEmployee.requestFocus();
            }
        };
    }

    /**
     * Looks up the playback controls and the play-state label. Each control acts on the service
     * only after it has connected.
     */
    private void initTopBar() {
        mTopBar = findViewById(R.id.top_bar);
        mIbPlay = findViewById(R.id.ib_play);
        mIbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPlaybackService == null) {
                    return;
                }
                int playState = mPlaybackService.getPlayState();
                // Only the unplayed, paused and playing states act: autoPlay, resume and pause
                // respectively. Other values are ignored.
                switch (playState) {
                    case PlaybackService.PLAYER_STATE_UNPLAY:
                        if(mPlaybackService != null) {
                            mPlaybackService.autoPlay();
                        }
                        break;
                    case PlaybackService.PLAYER_STATE_PAUSE:
                        if(mPlaybackService != null) {
                            mPlaybackService.resume();
                        }
                        break;
                    case PlaybackService.PLAYER_STATE_PLAYED:
                        if(mPlaybackService != null) {
                            mPlaybackService.pause();
                        }
                        break;
                }
            }
        });
        mIbForward = findViewById(R.id.ib_forward);
        mIbForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(v);
            }
        });
        mIbBackward = findViewById(R.id.ib_backward);
        mIbBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backward(v);
            }
        });
        mIbMenu = findViewById(R.id.ib_menu);
        mIbMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        mTvPlayState = findViewById(R.id.tv_play_state);
    }

    /**
     * While focused, the view shows the blue oval background. When it loses focus, the background
     * becomes transparent.
     */
    private void changeTextBackground(final View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    view.setBackgroundResource(R.drawable.bg_blue_oval);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * The fragment sees every key but cannot consume it: its return value is ignored and the
     * default handling always follows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mFragmentKeyEventCallback != null) {
            mFragmentKeyEventCallback.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When the picker is visible, Back only closes it and restores focus. The fragment and the
        // dialog are not reached.
        if(mHgvEmployee != null && mHgvEmployee.isShown()) {
            mHgvEmployee.clearFocus();
            mHgvEmployee.setVisibility(View.GONE);
            if(mRecordFocusGrade != null) {
                mRecordFocusGrade.requestFocus();
            }
            return;
        }

        if(mFragmentOnBackCallback != null) {
            // A true result means the fragment handled Back itself, so no dialog appears.
            if(mFragmentOnBackCallback.onBackPressed()) {
                return;
            }
        }
        // Built on the first back press that gets this far, then reused on later ones.
        if(mDialog == null) {
            mDialog = new AlertDialog.Builder(TvHomeActivity.this)
                    .setTitle("是否退出")
                    .setNegativeButton("退出",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative button dismisses the dialog, finishes this
                                    // screen and then quits the whole app.
                                    dialog.dismiss();
                                    finish();
                                    if(YmtApplication.sSelf != null){
                                        YmtApplication.sSelf.quitApp();
                                    }
                                }
                            })
                    .setPositiveButton("再逛逛",
                            new DialogInterface.OnClickListener() {
                                // The positive button only dismisses the prompt, so the user stays
                                // on this screen.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                    .create();
        }

        mDialog.show();
    }


    /**
     * Undoes fullscreen by showing both bars and putting back home_external_margin on top of
     * content_container, as both padding and margin. Music resumes only if fullscreen paused it.
     */
    public void exitFullscreen() {
        mTopBar.setVisibility(View.VISIBLE);
        mHeaderBar.setVisibility(View.VISIBLE);
        View container = findViewById(R.id.content_container);
        int margin = (int) getResources().getDimension(R.dimen.home_external_margin);
        container.setPadding(0, margin, 0, 0);
        ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).setMargins(0, margin, 0, 0);
        if(mPlaybackService != null) {
            if(isMusicPlayingWhenFullscreen) {
                mPlaybackService.resume();
                isMusicPlayingWhenFullscreen = false;
            }
        }
    }

    /**
     * Hides both bars and sets the container's top padding and margin to zero, so the content
     * fills the screen.
     */
    public void fullscreen() {
        mTopBar.setVisibility(View.GONE);
        mHeaderBar.setVisibility(View.GONE);
        View container = findViewById(R.id.content_container);
        container.setPadding(0, 0, 0, 0);
        ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).setMargins(0, 0, 0, 0);
        if(mPlaybackService != null) {
            // Unplayed, nothing is paused and the flag stays false, so exitFullscreen will not
            // resume.
            if(mPlaybackService.getPlayState() == PlaybackService.PLAYER_STATE_UNPLAY) {
                return;
            }
            // Paused music is left alone and not flagged, so exitFullscreen leaves it paused as
            // well.
            if(mPlaybackService.getPlayState() == PlaybackService.PLAYER_STATE_PLAYED) {
                isMusicPlayingWhenFullscreen = true;
                mPlaybackService.pause();
            }
        }
    }


    /**
     * The title value must be a CharSequence, or the cast throws.
     */
    public void forward(View v) {
        if(mPlaybackService != null) {
            // playForward returns the new track's parameters, and the label shows its title at
            // once without waiting for a state callback.
            Map<String, Object> mediaParams = mPlaybackService.playForward();
            mTvPlayState.setText((CharSequence) mediaParams.get(PlaybackService.KEY_MEDIA_TITLE));
        }
    }

    /**
     * Works like forward, but steps back through the list with playBackward.
     */
    public void backward(View v) {
        if(mPlaybackService != null) {
            Map<String, Object> mediaParams = mPlaybackService.playBackward();
            mTvPlayState.setText((CharSequence) mediaParams.get(PlaybackService.KEY_MEDIA_TITLE));
        }
    }

    /**
     * Opens the playlist once the service has connected; before that, a toast asks the user to
     * wait.
     */
    public void showMenu(View v) {
        if(mPlaybackService == null) {
            Toast.makeText(this, "歌曲加载中请稍后", Toast.LENGTH_SHORT).show();
            return;
        }

        PlayListActivity.start(v.getContext());
    }

    /**
     * Called by the service after this activity has registered in execTask. position indexes the
     * service's media list and must lie inside it, or get throws IndexOutOfBoundsException.
     */
    @Override
    public void onPlayStateChange(int position, int playState) {
        List<Map<String, Object>> medias = mPlaybackService.getMediaList();
        if(medias != null) {
            // Any state change refreshes the label with the current track's title, read from the
            // service's list.
            Map<String, Object> mediaParams = medias.get(position);
            mTvPlayState.setText((CharSequence) mediaParams.get(PlaybackService.KEY_MEDIA_TITLE));
        }

        // Only the playing state shows the pause icon; unplayed and paused show play.
        switch (playState) {
            case PlaybackService.PLAYER_STATE_UNPLAY:
            case PlaybackService.PLAYER_STATE_PAUSE:
                mIbPlay.setImageResource(R.drawable.ic_play);
                break;
            case PlaybackService.PLAYER_STATE_PLAYED:
                mIbPlay.setImageResource(R.drawable.ic_pause);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The service outlives this screen, so it stops calling it.
        if(mPlaybackService != null) {
            // Removes this activity directly from the service's listener list, undoing
            // registerPlayStateChangeListener in execTask.
            mPlaybackService.mPlayStateChangeListeners.remove(this);
        }
        super.onDestroy();
    }
}
