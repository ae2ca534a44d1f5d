/*
 * Tests the product details screen, reached the way the app reaches it. MainGridFragment runs in a
 * plain FragmentActivity host and is filled with one category; a click on a product starts
 * LeanbackDetailsActivity for a result. The shadow of the host records that intent in mStarted,
 * the test builds the details activity from it, and later hands the finished screen's result back
 * through the same intent. The tests cover moving between products and images, page loads near the
 * end of the list, the cover with SKUs, QR code and video, favourites stored in Room,
 * recommendations, loop play, idle advance and tracked events. When mClock is set, Rx's
 * computation scheduler is replaced from open on, and resetRx undoes this after each test.
 */
package com.solrilio.tvalbum.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.room.Room;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.details.recommend.RecommendActivity;
import com.solrilio.tvalbum.details.screen.CoverScreenFragment;
import com.solrilio.tvalbum.home.MainGridFragment;
import com.solrilio.tvalbum.mine.FavProductTable;
import com.solrilio.tvalbum.mine.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

public class DetailsTest extends AppTest {

    /** 客厅家具: 43 products of company 80, from 1001 on, 12 a page. */
    private static final int CATEGORY = 101;
    /**
     * Prefix of the product label; it is followed by the 1-based position and the category's
     * total, such as (7/43).
     */
    private static final String PLACE = "北京·朝阳店8";

    /**
     * A bare host, so that the activity the grid starts is only recorded by the host's shadow and
     * not launched.
     */
    private FragmentActivity mHost;
    private MainGridFragment mGrid;
    /**
     * The recorded start of the details screen; its intent is also the key for handing the result
     * back to the host.
     */
    private ShadowActivity.IntentForResult mStarted;
    /** When set, Rx's timers run on it from the details screen on. */
    private TestScheduler mClock;

    @After
    public void resetRx() {
        // Clears the scheduler handler that open may install, so that later tests run on Rx's
        // normal schedulers.
        RxJavaPlugins.reset();
    }

    /**
     * Logs in, shows the category in the app's product grid and clicks the product at the
     * position, which opens the details screen.
     */
    private LeanbackDetailsActivity open(int position) throws Exception {
        login(COMPANY_ID);
        if (mClock != null) {
            // Installed after login, so only the grid and the details screen take their
            // computation timers from the test clock.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> mClock);
        }
        mHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mGrid = MainGridFragment.newInstance();
        // commitNow creates the fragment's views at once, which changeCategory and the waits below
        // need.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mGrid).commitNow();
        mGrid.changeCategory(CATEGORY);
        // The first page of the category holds 12 products.
        waitFor("the grid's first page", () -> mGrid.mList.size() == 12);
        return openFromGrid(position, false);
    }

    /** Clicks the grid's product; parcelled, the intent reaches the details screen as on a device. */
    private LeanbackDetailsActivity openFromGrid(int position, boolean parcelled) {
        mGrid.setSelectedPosition(position);
        // The click below needs the view holder at that position to be laid out and selected;
        // before that it can be null.
        waitFor("the grid's selection", () -> mGrid.mVerticalGridView.findViewHolderForAdapterPosition(position) != null
                && mGrid.getSelectedPosition() == position);
        mGrid.mVerticalGridView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The assignment inside the condition keeps the started intent, because each recorded
        // start is handed out only once.
        waitFor("the details screen", () -> (mStarted = shadowOf(mHost).getNextStartedActivityForResult()) != null);
        Intent intent = mStarted.intent;
        if (parcelled) {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // Reading restarts at offset 0; without this, reading would begin where writing ended.
            parcel.setDataPosition(0);
            // The rebuilt intent carries only what its extras write to a parcel, as it would
            // between processes.
            intent = Intent.CREATOR.createFromParcel(parcel);
        }
        LeanbackDetailsActivity details = Robolectric.buildActivity(LeanbackDetailsActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // Positions are 0-based and labels 1-based: position 6 is shown as (7/43).
        String shown = PLACE + " (" + (position + 1) + "/43)";
        // The image label starting at 1/ shows that the screen has bound the product's first
        // image.
        waitFor("the product's details", () -> labels(details).startsWith(shown + " 1/"));
        return details;
    }

    /** Shared with SearchTest. */
    public static String labels(Activity details) {
        // For example, this joins the product label and an image label into PLACE followed by
        // (7/43) 1/3.
        return ((TextView) details.findViewById(R.id.tv_product_position)).getText() + " "
                + ((TextView) details.findViewById(R.id.tv_image_position)).getText();
    }

    private static CoverScreenFragment showCover(LeanbackDetailsActivity details) {
        // The centre key on the details screen opens the cover.
        press(details, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("the cover", () -> details.mScreenFragment.isVisible());
        return details.mScreenFragment;
    }

    private static String qrText(CoverScreenFragment cover) throws Exception {
        waitFor("the QR code", () -> cover.mIvQrCode.getVisibility() == View.VISIBLE);
        Bitmap bitmap = ((BitmapDrawable) cover.mIvQrCode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row as ARGB ints, the form RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // ZXing throws if no QR code is found in the image, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static List<String> skuRows(CoverScreenFragment cover) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cover.mVerticalGridView.getChildCount(); i++) {
            View row = cover.mVerticalGridView.getChildAt(i);
            // One name=price entry for each laid-out row of the cover's SKU list.
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "="
                    + ((TextView) row.findViewById(R.id.tv_price)).getText());
        }
        return rows;
    }

    private List<String> detailRequests() {
        // Only product-detail requests are kept, with their shared prefix removed; a kept entry
        // reads like selfproduct?id=1007&company_id=80.
        return SERVER.mRequests.stream().filter(r -> r.startsWith("/album/frontend/") && r.contains("product?"))
                .map(r -> r.substring("/album/frontend/".length())).collect(Collectors.toList());
    }

    private static boolean shows(SimpleDraweeView view, int productId) {
        // The controller's string form carries the image URI, so this checks which product's
        // picture the view shows.
        return String.valueOf(view.getController()).contains("images/product/" + productId + ".png");
    }

    @Test
    public void browsingMovesThroughProductsAndImagesAndHandsAddedPagesBack() throws Exception {
        LeanbackDetailsActivity details = open(6);
        // The main picture once, then the product's two images.
        assertEquals(PLACE + " (7/43) 1/3", labels(details));
        // RIGHT moves to the next product, and the image label starts again at 1/3.
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("the next product", () -> labels(details).equals(PLACE + " (8/43) 1/3"));
        // Position 7 of 12 is within PAGE_THRESHOLD of the end: page 2 is asked for and appended.
        waitFor("page 2", () -> details.mArrayObjectAdapter.size() == 24);
        // DOWN stays on the product and moves to its next image.
        press(details, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(PLACE + " (8/43) 2/3", labels(details));
        press(details, KeyEvent.KEYCODE_DPAD_LEFT);
        waitFor("the product before", () -> labels(details).startsWith(PLACE + " (7/43)"));
        // Opened from a category: selfproduct, once for each product, attached to that product.
        assertEquals("[selfproduct?id=1007&company_id=80, selfproduct?id=1008&company_id=80]",
                detailRequests().toString());
        // Worked trace: positions 6 and 7 hold products 1007 and 1008, which each carry the
        // details fetched for their own id.
        for (int i = 6; i < 8; i++) {
            Product product = (Product) details.mArrayObjectAdapter.get(i);
            assertEquals(product.getId(), product.getProductDetails().getId());
        }

        details.onBackPressed();
        assertTrue(details.isFinishing());
        ShadowActivity result = shadowOf(details);
        // Hands the finished screen's result to the host, where it reaches the grid.
        shadowOf(mHost).receiveResult(mStarted.intent, result.getResultCode(), result.getResultIntent());
        assertEquals(24, mGrid.mList.size());
        assertEquals(24, mGrid.getAdapter().size());
        // The grid takes over the page the details screen loaded: position 12 is the first product
        // of page 2, 1001 plus 12.
        assertEquals(1013, mGrid.mList.get(12).getId());
        assertEquals(2, mGrid.getPage());
    }

    @Test
    public void aPageOnItsWayIsAskedForOnce() throws Exception {
        LeanbackDetailsActivity details = open(6);
        // The stand-in answers nothing while the test holds it.
        synchronized (SERVER) {
            // 8 is as near the end as 7, which asked for page 2.
            for (int position = 7; position <= 8; position++) {
                press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
                int shown = position;
                // shown is a final copy of the loop variable, so that the lambda can capture it.
                waitFor("position " + shown, () -> details.getHorizontalPosition() == shown);
            }
            // The second move near the end, made while page 2 is still unanswered, does not ask
            // for another page.
            assertEquals(2, details.mPage);
        }
        // Once released, the one request for page 2 adds 12 products and no more.
        waitFor("page 2", () -> details.mArrayObjectAdapter.size() == 24);
    }

    @Test
    public void lateDetailsOfAProductLeftBehindLeaveTheShownOne() throws Exception {
        LeanbackDetailsActivity details = open(4);
        synchronized (SERVER) {
            press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
            // Two detail requests, for 1005 and for 1006, and the move to position 5 are both seen
            // before moving back.
            waitFor("1006's request", () -> detailRequests().size() == 2 && details.getHorizontalPosition() == 5);
            press(details, KeyEvent.KEYCODE_DPAD_LEFT);
            // LEFT is pressed while 1006's details are still held back by the server.
            waitFor("1005 again", () -> details.getHorizontalPosition() == 4);
        }
        CoverScreenFragment cover = showCover(details);
        // 1006's late details are attached to 1006 at position 5, not to the product now shown.
        waitFor("1006's details", () -> ((Product) details.mArrayObjectAdapter.get(5)).getProductDetails() != null);
        assertEquals("北欧布艺沙发 05", cover.mTvName.getText().toString());
        assertEquals(PLACE + " (5/43) 1/3", labels(details));
    }

    @Test
    public void productsHandedBackToTheGridAskTheirDetailsAgain() throws Exception {
        // From the grid's seventh product (the grid itself pages near its end) to page 2's first.
        LeanbackDetailsActivity details = open(6);
        // Six RIGHT presses take the label from (7/43) to (13/43), ending on position 12, the
        // first product of page 2.
        for (int shown = 8; shown <= 13; shown++) {
            press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
            String label = PLACE + " (" + shown + "/43)";
            waitFor(label, () -> labels(details).startsWith(label));
        }
        waitFor("1013's details", () -> ((Product) details.mArrayObjectAdapter.get(12)).getProductDetails() != null);
        details.onBackPressed();
        ShadowActivity result = shadowOf(details);
        shadowOf(mHost).receiveResult(mStarted.intent, result.getResultCode(), result.getResultIntent());

        // The parcel keeps only a part of 1013's details: they are asked again, not shown as they are.
        LeanbackDetailsActivity again = openFromGrid(12, true);
        assertEquals(PLACE + " (13/43) 1/3", labels(again));
        // The two requests for 1013 are the one from the first details screen and the one made
        // after the parcelled reopen.
        assertEquals(2, detailRequests().stream().filter(r -> r.contains("id=1013&")).count());
        CoverScreenFragment cover = showCover(again);
        waitFor("the SKU rows", () -> cover.mVerticalGridView.getChildCount() == 3);
    }

    @Test
    public void coverShowsSkusQrCodeAndVideo() throws Exception {
        LeanbackDetailsActivity details = open(4);
        CoverScreenFragment cover = showCover(details);
        assertEquals("北欧布艺沙发 05", cover.mTvName.getText().toString());
        waitFor("the SKU rows", () -> cover.mVerticalGridView.getChildCount() == 3);
        // Each row is a name and its value, joined by an equals sign, in the order the cover lists
        // them.
        assertEquals("[尺寸=1.8米, 颜色=浅灰, 会员价=2744]", skuRows(cover).toString());
        assertEquals("https://album.example/m/#/pages/product_info/product_info?pid=1005", qrText(cover));

        assertEquals(View.VISIBLE, cover.mIbVideoPlay.getVisibility());
        assertEquals("产品介绍", cover.mIbVideoPlay.getText().toString());
        // The button's label was checked above; clicking it plays the product's own video and
        // hides the cover.
        cover.mIbVideoPlay.performClick();
        VideoView video = details.findViewById(R.id.video_view);
        ShadowVideoView shadowVideo = shadowOf(video);
        waitFor("the cover to hide", () -> !cover.isVisible());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(SERVER.baseUrl() + "videos/product/1005.mp4", shadowVideo.getVideoPath());
        assertTrue(video.isPlaying());
        details.onBackPressed();
        assertFalse(video.isPlaying());
        assertEquals(View.GONE, video.getVisibility());
        // Back stops and hides the video but keeps the details screen open.
        assertFalse(details.isFinishing());

        // 1006 has neither SKUs, a QR code nor a video: the QR code is of the album's own link.
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("1006", () -> labels(details).equals(PLACE + " (6/43) 1/3"));
        showCover(details);
        assertEquals(0, cover.mVerticalGridView.getChildCount());
        assertEquals(View.GONE, cover.mIbVideoPlay.getVisibility());
        // Worked form: for company 80 and the user's employee id E, the link id is the Base64 of
        // 80-E-0 without line breaks.
        String id = Base64.encodeToString(("80-" + mApp.user().getEmployeeId() + "-0").getBytes(), Base64.NO_WRAP);
        assertEquals("https://album.example/m2/#/pages/product_info/product_info?id=" + id + "&pid=1006", qrText(cover));
        details.onBackPressed();
        waitFor("the cover to hide", () -> !cover.isVisible());
        // Back closes the cover and still keeps the details screen open.
        assertFalse(details.isFinishing());

        // 1008's video is the company's.
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("1008", () -> labels(details).equals(PLACE + " (8/43) 1/3"));
        // Checked on the same cover fragment, without opening it again for 1008.
        assertEquals("企业介绍", cover.mIbVideoPlay.getText().toString());
    }

    @Test
    public void favouriteToggleIsStoredAndShownAgain() throws Exception {
        LeanbackDetailsActivity details = open(4);
        CoverScreenFragment cover = showCover(details);
        // Opens the database by the same name the app uses, so the test reads the rows the app
        // wrote.
        UserDatabase database = Room.databaseBuilder(mApp, UserDatabase.class, "user_database").build();
        // The not-favourite label shows that the cover has read the stored state before the click.
        waitFor("the stored state", () -> "收藏".equals(cover.mTvFav.getText().toString()));
        cover.mTvFav.performClick();
        waitFor("the favourite", () -> "已收藏".equals(cover.mTvFav.getText().toString()));
        // blockingFirst waits for the first list the DAO emits, which holds the current rows.
        List<FavProductTable> stored = database.productDAO().all().blockingFirst();
        assertEquals(1, stored.size());
        assertEquals(1005, stored.get(0).getId());

        // Moving away and back binds the cover again from the database.
        details.onBackPressed();
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Moving to 1006 rebinds the cover with the not-favourite label.
        waitFor("1006", () -> labels(details).startsWith(PLACE + " (6/43)") && "收藏".equals(cover.mTvFav.getText().toString()));
        press(details, KeyEvent.KEYCODE_DPAD_LEFT);
        waitFor("1005 again", () -> labels(details).startsWith(PLACE + " (5/43)"));
        waitFor("the stored favourite", () -> "已收藏".equals(cover.mTvFav.getText().toString()));

        showCover(details);
        cover.mTvFav.performClick();
        waitFor("the removal", () -> "收藏".equals(cover.mTvFav.getText().toString()));
        // A second toggle removes the row, leaving the table empty.
        assertTrue(database.productDAO().all().blockingFirst().isEmpty());
        database.close();
    }

    @Test
    public void recommendPagesThroughTheCompanysProductsAndOpensDetails() throws Exception {
        LeanbackDetailsActivity details = open(4);
        showCover(details).getView().findViewById(R.id.ib_recommend).performClick();
        RecommendActivity recommend = nextActivity(details, RecommendActivity.class).get();
        // The recommend list shows the company's products, 12 a page.
        waitFor("the first page", () -> recommend.mRecommendFragment.mAdapter.size() == 12);
        // Selecting 11, the last of the first page, asks for page 2.
        recommend.mRecommendFragment.setSelectedPosition(11);
        waitFor("the second page", () -> recommend.mRecommendFragment.mAdapter.size() == 24);
        assertTrue(SERVER.mRequests.contains("/album/mapp/products4factory?company_id=80&page=2"));

        waitFor("the selection", () -> recommend.mRecommendFragment.mVerticalGridView.findViewHolderForAdapterPosition(11) != null);
        recommend.mRecommendFragment.mVerticalGridView.findViewHolderForAdapterPosition(11).itemView.performClick();
        LeanbackDetailsActivity opened = nextActivity(recommend, LeanbackDetailsActivity.class).get();
        // Opened from the recommend list, the position 11 product is labelled 12 of the company's
        // 109 products.
        waitFor("its details", () -> labels(opened).equals(PLACE + " (12/109) 1/3"));
        // Not opened from a category: retailproduct.
        assertTrue(detailRequests().contains("retailproduct?id=1012&company_id=80"));
    }

    @Test
    public void loopPlayShowsEveryHeldProductAtThePaceAndStartsOver() throws Exception {
        LeanbackDetailsActivity details = open(6);
        // 1013 comes with the page that the details screen adds.
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("page 2", () -> details.mArrayObjectAdapter.size() == 24);
        for (int i = 0; i < 5; i++) {
            press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        waitFor("1013", () -> labels(details).startsWith(PLACE + " (13/43)"));
        showCover(details).getView().findViewById(R.id.ib_image_play).performClick();
        ViewGroup intervals = (ViewGroup) details.mPlaySettingFragment.getView();
        // The interval picker has three choices, with the 2-second choice as the second.
        waitFor("the intervals", () -> intervals.isShown() && intervals.getChildCount() == 3);
        assertEquals("2秒", ((TextView) intervals.getChildAt(1)).getText().toString());
        // The first choice is the 1-second pace, which the one-second steps below rely on.
        intervals.getChildAt(0).performClick();

        PlayDetailActivity play = nextActivity(details, PlayDetailActivity.class).get();
        // Play starts at the shown product, 1013, and one second later moves to 1014.
        assertTrue(shows(play.mImageView, 1013));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(play.mImageView, 1014));
        // Two before the end of the 24 held, page 3 is asked for and appended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        waitFor("page 3", () -> play.mImages.size() == 36);
        // Worked trace: after 10 seconds at one product a second, play is at index 22, two before
        // the 24 held, and page 3 brings the count to 36. Idling until index 34, two before 36,
        // brings page 4 with the last 7 products, 43 in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34 - play.mPosition));
        waitFor("page 4", () -> play.mImages.size() == 43);
        // Idling to index 43 wraps play back to index 0, product 1001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(43 - play.mPosition));
        assertEquals(0, play.mPosition);
        assertTrue(shows(play.mImageView, 1001));
        assertTrue(SERVER.mRequests.contains("/album/product/getlistbycategoryid?category_id=101&page=4"));
    }

    @Test
    public void idleAdvanceMovesEveryPeriodUntilAKey() throws Exception {
        // Set before open, so that open installs the test clock.
        TestScheduler clock = mClock = new TestScheduler();
        LeanbackDetailsActivity details = open(2);
        // One millisecond short of the entry delay, the product has not moved.
        clock.advanceTimeBy(DetailsActivity.ENTER_LOOP_DURATION - 1, TimeUnit.MILLISECONDS);
        // Runs what the main looper has queued, so a move would have shown by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labels(details).startsWith(PLACE + " (3/43)"));
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        waitFor("the first move", () -> labels(details).equals(PLACE + " (4/43) 1/3"));
        // After the first move, each further move needs one period.
        clock.advanceTimeBy(details.period, TimeUnit.MILLISECONDS);
        waitFor("the second move", () -> labels(details).equals(PLACE + " (5/43) 1/3"));

        // A key press ends idle advance; an hour of test time then moves nothing.
        press(details, KeyEvent.KEYCODE_DPAD_DOWN);
        clock.advanceTimeBy(1, TimeUnit.HOURS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labels(details).startsWith(PLACE + " (5/43)"));
    }

    @Test
    public void openingCoverFavouritesAndRecommendAreTracked() throws Exception {
        LeanbackDetailsActivity details = open(4);
        CoverScreenFragment cover = showCover(details);
        cover.mTvFav.performClick();
        waitFor("the favourite", () -> "已收藏".equals(cover.mTvFav.getText().toString()));
        // Favourite on and then off, followed by the recommend click, together with the earlier
        // steps, should give five tracked events.
        cover.mTvFav.performClick();
        cover.getView().findViewById(R.id.ib_recommend).performClick();
        waitFor("five tracked events", () -> SERVER.mTracks.size() == 5);
        List<String> events = new ArrayList<>();
        for (Map<String, String> track : SERVER.mTracks) {
            assertEquals("80", track.get("cid"));
            events.add(track.get("t") + ":" + track.get("eid"));
        }
        // Sorted, so the check does not depend on the order in which the events reach the server.
        events.sort(null);
        assertEquals("[201:1005, 202:1005, 203:1005, 204:1005, 205:1005]", events.toString());
    }
}
