/*
 * Builds a Leanback details screen from a record parsed out of a bundled raw JSON resource. The
 * screen shows an overview row with a banner image and actions, followed by two horizontal rows of
 * the same 11 sample cards, over a parallax background that plays the record's trailer. Everything
 * is assembled in onCreate through setupUi, which parses the JSON first because both the overview
 * row and the background video read the parsed data. A ClassPresenterSelector maps each row class
 * to its presenter. The entrance transition is prepared before the adapter is set and is started
 * 500 ms later.
 */
package com.solrilio.tvalbum.pages.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.DetailsSupportFragmentBackgroundController;
import androidx.leanback.media.MediaPlayerAdapter;
import androidx.leanback.media.MediaPlayerGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.pages.cards.Card;
import com.solrilio.tvalbum.pages.cards.CardListRow;
import com.solrilio.tvalbum.pages.cards.CardPresenterSelector;
import com.solrilio.tvalbum.pages.details.DetailedCard;
import com.solrilio.tvalbum.pages.details.DetailsDescriptionPresenter;
import com.solrilio.tvalbum.pages.details.PlaybackSeekDiskDataProvider;
import com.solrilio.tvalbum.pages.details.VideoMediaPlayerGlue;
import com.solrilio.tvalbum.utils.Utils;
import com.google.gson.Gson;

/**
 * DetailsFragment showing a DetailsOverviewRow followed by rows of related cards
 */
public class PageDetailsFragment extends DetailsSupportFragment{
    /**
     * These are distinct ids given to the four Action objects built in setupUi.
     */
    public static final long ACTION_PLAY = 1;
    public static final long ACTION_RENT = 2;
    public static final long ACTION_WISHLIST = 3;
    public static final long ACTION_RELATED = 4;

    /**
     * This key is looked up in the launching activity's intent extras.
     */
    public static final String EXTRA_CARD = "card";
    /**
     * The shared-element enter transition is matched on this name, so the launching screen has to
     * tag its shared view with the same string.
     */
    public static final String TRANSITION_NAME = "t_for_transition";

    /**
     * Created together with the fragment, this controller drives the parallax and the background
     * video set up in initializeBackground and playMainVideoOnBackground.
     */
    public final DetailsSupportFragmentBackgroundController mDetailsBackground =
            new DetailsSupportFragmentBackgroundController(this);

    /**
     * Filled in setupUi from the raw JSON. The overview row and both background video methods read
     * it, so it has to be set before them.
     */
    public DetailedCard data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows, adapter and background are all built here, once per fragment instance.
        setupUi();
    }

    public ArrayObjectAdapter mRowsAdapter;
    public Action mActionPlay,mActionWishList,mActionRent,mActionRelated;
    private void setupUi() {

        // The whole raw resource is read into a string and parsed by Gson into a DetailedCard.
        // Fields missing from the JSON stay null, so the record must supply a title, because
        // initializeBackground calls concat on it.
        String json = Utils.inputStreamToString(getResources().openRawResource(R.raw.detail_example));
        data = new Gson().fromJson(json, DetailedCard.class);

        // 自定义背景颜色
        FullWidthDetailsOverviewRowPresenter rowPresenter =
                new FullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(getActivity())){
                    // Overriding createRowViewHolder recolours each overview view holder as it is
                    // created. Both ids must exist in the created view tree, or findViewById
                    // returns null and setBackgroundColor throws.
                    @Override
                    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                        RowPresenter.ViewHolder viewHolder = super.createRowViewHolder(parent);
                        View root = viewHolder.view;

                        // root layout
                        root.findViewById(R.id.details_overview_actions_background).setBackgroundColor(Color.parseColor("#04549D"));

                        // details frame
                        root.findViewById(R.id.details_frame).setBackgroundColor(Color.parseColor("#0374BF"));
                        return viewHolder;
                    }
                };

        // As the row presenter's listener, this helper runs the activity's shared-element enter
        // transition on the view named TRANSITION_NAME once the overview row is ready.
        FullWidthDetailsOverviewSharedElementHelper sharedElementHelper = new FullWidthDetailsOverviewSharedElementHelper();
        sharedElementHelper.setSharedElementEnterTransition(getActivity(),TRANSITION_NAME);
        rowPresenter.setListener(sharedElementHelper);
        // Keeps the overview row out of the fragment's entrance transition, leaving it to the
        // shared-element transition.
        rowPresenter.setParticipatingEntranceTransition(false);

        // This is paired with startEntranceTransition in the delayed runnable below.
        prepareEntranceTransition();

        //设置横向列表Presenter
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        // Shadows are turned off only in the presenter for CardListRow. Plain ListRows get a
        // separate, default presenter.
        listRowPresenter.setShadowEnabled(false);

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // Selection is by the row object's class, so the overview row, the CardListRow and the
        // plain ListRow added below each get the presenter registered for their own class.
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        presenterSelector.addClassPresenter(CardListRow.class,listRowPresenter );
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        //新建列表Row
        DetailsOverviewRow row = new DetailsOverviewRow(data);
        // This value serves only as the fallback for the extra read below.
        int defaultThumb = data.getLocalImageResourceId(getActivity());

        Bundle arguments = getActivity().getIntent().getExtras();
        if (arguments != null && arguments.containsKey(EXTRA_CARD)) {
            // thumbnail passed with the card is read but not applied
            arguments.getInt(EXTRA_CARD,defaultThumb);
        }

        // The overview image is the bundled banner drawable in every case, whatever extras were
        // passed.
        row.setImageDrawable(getResources().getDrawable(R.drawable.banner, null));

        //add action and button
        ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();
        mActionPlay = new Action(ACTION_PLAY, "播放");
        mActionRent = new Action(ACTION_RENT, "爆款");
        mActionWishList = new Action(ACTION_WISHLIST, "热门");
        mActionRelated = new Action(ACTION_RELATED, "推荐");
        // The actions appear in the order they are added: rent, wish list, related.
        actionAdapter.add(mActionRent);
        actionAdapter.add(mActionWishList);
        actionAdapter.add(mActionRelated);
        row.setActionsAdapter(actionAdapter);
        mRowsAdapter.add(row);

        // 新建Card Grid
        ArrayObjectAdapter relatedAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        // Each card row is filled by createRows with the same 11 cards, each row in its own
        // adapter.
        createRows(relatedAdapter);

        HeaderItem relatedHeader = new HeaderItem(0,"推荐");
        // Header ids 0 and 1 tell the two card rows apart. Null is passed where CardListRow takes
        // a CardRow.
        mRowsAdapter.add(new CardListRow(relatedHeader,relatedAdapter,null));

        ArrayObjectAdapter generalAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        createRows(generalAdapter);
        // insert another generic list row
        HeaderItem generalHeader = new HeaderItem(1,"热门");
        // As a plain ListRow, this row gets the default ListRowPresenter, with shadows, unlike the
        // row above.
        mRowsAdapter.add(new ListRow(generalHeader,generalAdapter));


        // set adapter
        setAdapter(mRowsAdapter);

        // Handler() binds to the current thread's looper, which is the main thread in onCreate.
        // After 500 ms the transition starts only if the fragment is still added.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left within the delay has no view to run the transition on.
                if (isAdded()) {
                    startEntranceTransition();
                }
            }
        },500);

        // set background
        initializeBackground();

    }

    private void setupEventListeners() {

    }

    /**
     * Appends 11 GRID_SQUARE cards to the given adapter, and only the first three get titles. Each
     * call adds new copies, so every row is passed a fresh adapter.
     */
    private void createRows(ArrayObjectAdapter cardsAdapter) {
        Card card = new Card(Card.Type.GRID_SQUARE);
        card.setTitle("品名");
        card.setImageUrl("https://images.example/uploads/product/main_picture/9382888/tv_thumb_1.jpg");
        cardsAdapter.add(card);

        Card card1 = new Card(Card.Type.GRID_SQUARE);
        card1.setTitle("产地");
        card1.setImageUrl("https://images.example/uploads/product/main_picture/9382889/tv_thumb_1.jpg");
        cardsAdapter.add(card1);

        Card card2 = new Card(Card.Type.GRID_SQUARE);
        card2.setTitle("沙发");
        card2.setImageUrl("https://images.example/uploads/product/main_picture/12741584/tv_thumb_1.jpg");
        cardsAdapter.add(card2);

        Card card3 = new Card(Card.Type.GRID_SQUARE);
        card3.setImageUrl("https://images.example/uploads/product/main_picture/12890416/tv_thumb_1.jpg");
        cardsAdapter.add(card3);

        Card card4 = new Card(Card.Type.GRID_SQUARE);
        card4.setImageUrl("https://images.example/uploads/product/main_picture/13695255/tv_thumb_1.jpg");
        cardsAdapter.add(card4);

        Card card5 = new Card(Card.Type.GRID_SQUARE);
        card5.setImageUrl("https://images.example/uploads/product/main_picture/13188081/tv_thumb_1.jpg");
        cardsAdapter.add(card5);

        Card card6 = new Card(Card.Type.GRID_SQUARE);
        card6.setImageUrl("https://images.example/uploads/product/main_picture/8213084/tv_thumb______20190814103517.jpg");
        cardsAdapter.add(card6);

        Card card7 = new Card(Card.Type.GRID_SQUARE);
        card7.setImageUrl("https://images.example/uploads/product/main_picture/6333567/tv_thumb_8618_s.jpg");
        cardsAdapter.add(card7);

        Card card8 = new Card(Card.Type.GRID_SQUARE);
        card8.setImageUrl("https://images.example/uploads/product/main_picture/14134224/tv_thumb_1000.jpg");
        cardsAdapter.add(card8);

        Card card9 = new Card(Card.Type.GRID_SQUARE);
        card9.setImageUrl("https://images.example/uploads/product/main_picture/12719012/tv_thumb_1.jpg");
        cardsAdapter.add(card9);

        Card card10 = new Card(Card.Type.GRID_SQUARE);
        card10.setImageUrl("https://images.example/uploads/product/main_picture/12573747/tv_thumb_1.jpg");
        cardsAdapter.add(card10);
    }
    private void initializeBackground() {
        // Parallax is enabled first, and then the controller is handed a MediaPlayerGlue as its
        // background video player. The glue's title and artist are display text, and the trailer
        // URL is its media.
        mDetailsBackground.enableParallax();

        MediaPlayerGlue mediaPlayerGlue = new MediaPlayerGlue(getActivity());
        mDetailsBackground.setupVideoPlayback(mediaPlayerGlue);

        // The suffix marks the trailer. A null parsed title makes concat throw here.
        mediaPlayerGlue.setTitle(data.getTitle().concat(" (Trailer)"));
        mediaPlayerGlue.setArtist(data.getDescription());
        // Media trailerUrl
        mediaPlayerGlue.setVideoUrl(data.getTrailerUrl());

    }

    /**
     * Replaces the trailer glue with a VideoMediaPlayerGlue for the main video and switches the
     * background to video at once. The cast below holds because this glue is built with a
     * MediaPlayerAdapter.
     */
    private void playMainVideoOnBackground() {

        VideoMediaPlayerGlue videoMediaPlayerGlue = new VideoMediaPlayerGlue<>(getActivity(), new MediaPlayerAdapter(getActivity()));

        // The glue is attached to the controller before its data source is set and before
        // switchToVideo runs.
        mDetailsBackground.setupVideoPlayback(videoMediaPlayerGlue);

        // preparing media player
        videoMediaPlayerGlue.setTitle(data.getTitle() + " (Main Video)");
        videoMediaPlayerGlue.setSubtitle(data.getDescription());
        ((MediaPlayerAdapter) videoMediaPlayerGlue.getPlayerAdapter()).setDataSource(Uri.parse(data.getVideoUrl()));

        // Disk seek provider
        PlaybackSeekDiskDataProvider.setDemoSeekProvider(videoMediaPlayerGlue);

        // started playing immediately
        mDetailsBackground.switchToVideo();

    }
}
