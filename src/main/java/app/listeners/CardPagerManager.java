/*
 * Drives the main card pager. It builds one card view per stored user or site record and keeps
 * Firestore snapshot listeners on each card, site and access-level document, reacting to their
 * changes by logging in again and re-fetching data over the REST API. cardViews, siteIds and the
 * card and site listener maps are keyed by site id, the access-level map by access-level id, and
 * an old registration is removed before a new one is stored. Most remote work is chained through
 * loginCardHolder, which runs a card-holder login and then calls a BooleanCallback. attach creates
 * the maps, handlers and view references the other methods use, so it has to run first.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import app.sybetia.NotificationController;
import app.sybetia.PermissionHelper;
import app.badge.BadgeSheet;
import app.card.GuardCallback;
import app.card.packet.FileLogger;
import app.card.packet.StringUtils;
import app.ui.adapter.ViewListPagerAdapter;
import app.util.LogUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.AcScene;
import com.brimerix.sybeTia.scene.HelpDesk;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CardPagerManager implements GuardCallback{
    public interface CardEventListener { }

    /**
     * Receives the raw REST result code from fetchCardTemplate; every caller shown treats 0 as
     * success.
     */
    public interface StatusCallback {
        void onStatus(int result);
    }

    /**
     * Continuation passed to loginFirebase and loginCardHolder; true means the login succeeded.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    /**
     * Created by getInstance on its first call and returned on every later call, whatever context
     * is passed then.
     */
    public static CardPagerManager instance;
    public Context context;
    /**
     * Shared index of the dot to shrink next. startProgressAnimation resets it to 0, each grow end
     * action advances it, and it is capped at the dot count.
     */
    public static int animatedDotIndex;
    public String tag = CardPagerManager.class.getSimpleName();
    public ConstraintLayout rootLayout;
    public ViewPager viewPager;
    public RelativeLayout noneCardLayout;
    public ImageView helpDeskButton;
    public ImageView userBadgeButton;
    public ViewListPagerAdapter cardAdapter;
    /**
     * Card view per site id. addCardView fills it, and the status, timer and listener paths all
     * look views up here.
     */
    public HashMap<String, SceneCard> cardViews;
    /**
     * Snapshot listener on each site's /Cards document, keyed by site id.
     */
    public HashMap<String, ListenerRegistration> cardListeners;
    /**
     * Snapshot listener on each site's /Sites document, keyed by site id; the card listener
     * registers these entries.
     */
    public HashMap<String, ListenerRegistration> siteListeners;
    /**
     * Listeners on single access-level documents, keyed by access-level id rather than site id.
     */
    public HashMap<String, ListenerRegistration> accessLevelListeners;
    /**
     * Site ids in the order their views were appended to the pager. loadCards uses it to tell a
     * new card from an existing one, and resetListeners walks it.
     */
    public ArrayList<String> siteIds;
    public ConstraintLayout antiFakeTimeLayout;
    public TextView antiFakeTimeText;
    public ConstraintLayout loadingLayout;
    public TabLayout cardIndicator;
    /**
     * stateHandler runs expiryRunnable and refreshHandler runs refreshRunnable; both post to the
     * main looper.
     */
    public Handler stateHandler;
    public Handler refreshHandler;
    /**
     * True while refreshRunnable is posted, so scheduleTimers knows to cancel it before posting
     * again.
     */
    public boolean refreshScheduled;
    /**
     * True while expiryRunnable is posted; used by scheduleTimers in the same way as
     * refreshScheduled.
     */
    public boolean expiryScheduled;
    public RelativeLayout forceConnectionLayout;
    public RelativeLayout progressDotsGroup;
    public LottieAnimationView forceConnectionAnimation;
    public LinearLayout badgeViews;
    public LinearLayout badgeCounts;
    /**
     * True from the start of a Firebase sign-in until AuthCompleteListener runs. While it is set,
     * loginFirebase answers false at once instead of starting a second sign-in.
     */
    public boolean loginInProgress;
    /**
     * Result of the card-holder login that follows a Firebase sign-in. When it is true, initialize
     * registers the card listener directly instead of signing in again.
     */
    public boolean loginFinished = false;
    /**
     * Guards startClock so that only one timer ticks; stopClock clears it.
     */
    public boolean clockRunning = false;
    public Timer clockTimer;
    /**
     * Dot i starts growing 80 ms × i after the animation begins, so with eight dots the last one
     * starts at 560 ms.
     */
    private static final int PROGRESS_DOTS_ANIM_DELAY = 80;
    private static final int PROGRESS_DOTS_ANIM_DURATION = 100;
    private static final int PROGRESS_DOTS_ANIM_DURATION_TO_ZERO = 200;
    /**
     * Set when the force-connection animation starts. startProgressAnimation ignores calls that
     * come within 5 ms of it.
     */
    public long lastAnimationTime = 0;
    public ArrayList<ImageView> progressDots = new ArrayList<>();
    /**
     * Animators started by startProgressAnimation; stopProgressAnimation cancels every entry in
     * this list.
     */
    public ArrayList<ViewPropertyAnimator> dotAnimators = new ArrayList<>();
    /**
     * True between a shown overlay and its hide, so repeated showLoading or hideLoading calls post
     * at most one visibility change each.
     */
    public boolean loadingVisible;
    /**
     * Posted by scheduleTimers and fires once the card's remaining time has passed.
     */
    public Runnable refreshRunnable = new Runnable() {
        public void run() {
            onRefreshTimeout();
        }
    };
    /**
     * Posted by scheduleTimers and fires at the card's endDate.
     */
    public Runnable expiryRunnable = new Runnable() {
        public void run() {
            onExpiry();
        }
    };
    /**
     * Counts updateAccessLevel attempts. checkCardUpdate resets it to 0 when a document's ut
     * matches the stored record time.
     */
    public int accessLevelRetryCount = 0;
    private final static String ACCESS_LEVEL = "ALs";
    /**
     * Maps site id to card id for sites whose access-level fetch failed. AccessLevelListener adds
     * an entry on failure and removes it on success.
     */
    public HashMap<String, String> pendingSiteUpdates = new HashMap<>();
    public HashMap<String, String> pendingHashes = new HashMap<>();

    /**
     * setupProgressDots registers this object through registerNetworkCallback. Result 0 sets
     * status 9 on every card whose cardType is not "0". Any other result shows loading, starts a
     * Firebase sign-in whose outcome goes to SyncStateCallback, and cancels the library's pending
     * work.
     */
    @Override
    public void onResult(int result) {
        if(result == 0) {
            Iterator iterator = this.cardViews.values().iterator();
            while (iterator.hasNext()) {
                SceneCard cardView = (SceneCard) iterator.next();
                if(!"0".equals(cardView.cardType)) {
                    cardView.setStatus(9);
                }
            }
        } else {
            showLoading();
            this.loginFirebase(new SyncStateCallback(this));
            SupremaAc.getInstance().cancelPendingWork();
        }
    }

    /**
     * Runs when expiryRunnable fires, or directly from scheduleTimers when less than a second is
     * left. The flag is cleared first so that a later scheduleTimers does not try to cancel a post
     * that has already run. It then logs in and hands status 6 to DynamicCardStatusCallback.
     */
    public final void onExpiry() {
        this.expiryScheduled = false;
        this.loginCardHolder(new DynamicCardStatusCallback(this, 6));
    }

    /**
     * Clears the pending flag and re-evaluates NFC for the logged-in site, because the remaining
     * time that decision used has now run out.
     */
    public final void onRefreshTimeout() {
        this.refreshScheduled = false;
        String uId = SupremaAc.getInstance().getLoginId();
        this.updateAccessState(uId);
    }

    /**
     * Registers this manager for network callbacks, listens for page changes, and collects the
     * eight progress dots in index order. The order matters because startProgressAnimation delays
     * dot i by 80 ms × i.
     */
    public final void setupProgressDots() {
        SupremaAc.getInstance().registerNetworkCallback(this, CardPagerManager.class.getSimpleName());
        ViewPager pager = this.viewPager;
        if(pager != null) {
            pager.addOnPageChangeListener(new CredentialPageChangeListener(this));
        }
        // An exception here, for example from the MainActivity cast, is only printed, and
        // progressDots keeps just the dots added before it.
        try {
            this.progressDots.clear();
            this.progressDots.add(0, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_0));
            this.progressDots.add(1, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_1));
            this.progressDots.add(2, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_2));
            this.progressDots.add(3, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_3));
            this.progressDots.add(4, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_4));
            this.progressDots.add(5, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_5));
            this.progressDots.add(6, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_6));
            this.progressDots.add(7, (ImageView) ((MainActivity)this.context).findViewById(R.id.progress_dot_7));
            // Every dot starts hidden at half scale.
            resetProgressDots();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the manager to the activity and its root layout. It creates the per-site maps, siteIds
     * and the two main-looper handlers, and looks up the views that the other methods update.
     */
    public void attach(Context context, ConstraintLayout layout) {
        this.context = context;
        this.rootLayout = layout;
        this.cardViews = new HashMap<String, SceneCard>();
        this.cardListeners = new HashMap<String, ListenerRegistration>();
        this.siteListeners = new HashMap<String, ListenerRegistration>();
        this.accessLevelListeners = new HashMap<String, ListenerRegistration>();
        this.siteIds = new ArrayList<String>();
        this.stateHandler = new Handler(Looper.getMainLooper());
        this.refreshHandler = new Handler(Looper.getMainLooper());

        // The pager and the empty-state layout come from the given root layout; the remaining
        // views are looked up on the activity.
        this.viewPager = (ViewPager)this.rootLayout.findViewById(R.id.view_pager);
        this.noneCardLayout = (RelativeLayout) this.rootLayout.findViewById(R.id.none_card_layout);
        this.helpDeskButton = (ImageView) ((MainActivity)context).findViewById(R.id.main_help_desk);
        this.userBadgeButton = (ImageView) ((MainActivity)context).findViewById(R.id.main_user_badge);
        this.cardAdapter = new ViewListPagerAdapter();

        this.loadingLayout = (ConstraintLayout) ((MainActivity)this.context).findViewById(R.id.pb_loading_layout);
        this.antiFakeTimeLayout = (ConstraintLayout) ((MainActivity)this.context).findViewById(R.id.cl_anti_fake_time);
        this.antiFakeTimeText = (TextView) ((MainActivity)this.context).findViewById(R.id.tv_anti_fake_time);
        this.cardIndicator = (TabLayout) ((MainActivity)this.context).findViewById(R.id.card_view_indicator);
        this.forceConnectionLayout = (RelativeLayout) ((MainActivity)this.context).findViewById(R.id.force_connection_lotti_layout);
        this.forceConnectionAnimation = (LottieAnimationView) ((MainActivity)this.context).findViewById(R.id.force_connection_lotti);
        this.progressDotsGroup = (RelativeLayout) ((MainActivity)this.context).findViewById(R.id.progress_dots_group);
        this.badgeViews = (LinearLayout) ((MainActivity)this.context).findViewById(R.id.ll_badge_views);
        this.badgeCounts = (LinearLayout) ((MainActivity)this.context).findViewById(R.id.ll_badge_counts);

        // The Lottie listener and the page transformer are attached here, once for each attach
        // call.
        this.forceConnectionAnimation.addAnimatorListener(new ControllerAnimationListener(this));
        viewPager.setPageTransformer(true, new CardPageTransformer());
        ((MainActivity)context).runOnUiThread(new ControllerViewUpdateRunnable(this));
    }

    /**
     * Shows the result popup only on the logged-in site's card, and only when that card has status
     * 2 and cardType "2". With no login id, no view or any other state it does nothing.
     */
    public void showAuthAnimation(int result) {
        String siteId = SupremaAc.getInstance().getLoginId();
        String message = "showCardAuthAnimation : " + result + ", siteId : " + siteId;
        if(siteId == null) return;
        SceneCard card = this.cardViews.get(siteId);
        if(card == null) return;
        if(card.getStatus() != 2 || !"2".equals(card.cardType)) return;
        card.showPopup(result, true);
    }

    /**
     * Rebuilds every card from stored records: user records become wallet views (type 1) and site
     * records become custom views (type 0). Users without a tagOnly entry also get a login that
     * continues into AccessLevelCallback for their site. After initialize and syncSites, and only
     * on a device that is not a migration access device, one more login fetches cloud access
     * levels for every stored user and then enables BLE.
     */
    public void refreshAll() {
        try {
            HashMap users[] = SupremaAc.getInstance().getAllUsers();
            HashMap sites[] = SupremaAc.getInstance().getAllSiteRecords();
            if(users != null)  {
                for (HashMap user : users) {
                    addCardView(user, 1);
                    // Only a null tagOnly entry starts this per-user login; any value at all skips
                    // it.
                    if(user.get("tagOnly") == null) {
                        String siteId = StringUtils.toSafeString(user.get("siteId"));
                        SupremaAc.getInstance().sendEventWithoutData(2, siteId);
                        showLoading();
                        loginCardHolder(new AccessLevelCallback(this, siteId));
                    }
                }
            }
            if(sites != null) {
                for(HashMap site: sites) {
                    addCardView(site, 0);
                }
            }
            initialize();
            // syncSites loops over users directly, so it runs only when the array exists.
            if (users != null) {
                syncSites(users);
            }
            // Migration access devices stop here, so this path never fetches their cloud access
            // levels or enables BLE.
            if (SupremaAc.getInstance().isMigrationAccessDevice()) return;
            try {
                loginCardHolder(success ->
                {
                    // After a failed login BLE stays as it was, since setBleEnabled is only
                    // reached on success.
                    if (!success) return;
                    HashMap cards[] = SupremaAc.getInstance().getAllUsers();
                    if (cards != null && cards.length > 0) {
                        for (HashMap card : cards) {
                            String cardId = StringUtils.toSafeString(card.get("cardId"));
                            String siteId = StringUtils.toSafeString(card.get("siteId"));
                            SupremaAc.getInstance().getAccessLevelsFromCloud(siteId, cardId, new AccessLevelsStatusListener(this));
                        }
                    }
                    SupremaAc.getInstance().setBleEnabled(true);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or refreshes the card for the current login id. Type 1 reads user info, fetches the
     * card template and either adds a wallet view or refreshes the existing one; any other type
     * puts card info into a custom view. For an existing card the card, site and access-level
     * listeners are removed and its page is selected.
     */
    public void loadCards(int type) {
        // The first card switches the screen from the empty-state layout to the pager.
        if(this.cardViews.isEmpty()) {
            ((MainActivity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setVisibility(View.VISIBLE);
                    noneCardLayout.setVisibility(View.INVISIBLE);
                    antiFakeTimeLayout.setVisibility(View.VISIBLE);
                    updateBadgeVisibility();
                }
            });
        }
        String siteId = SupremaAc.getInstance().getLoginId();
        HashMap<String, Object> ver = null;
        if(type == 1) {
            showLoading();
            ver = SupremaAc.getInstance().getUserInfo(siteId);
            // A null user record skips both adding and refreshing, but initialize and the BLE scan
            // below still run.
            if(ver != null) {
                HashMap<String, Object> card = ver;
                fetchCardTemplate(ver, new SyncCallback(this, siteId, card));
                if(!this.siteIds.contains(siteId)){
                    addCardView(ver, type);
                } else {
                    ((MainActivity)context).runOnUiThread(new CardRefreshTask(this, siteId, ver));
                    removeCardListener(siteId);
                    removeSiteListener(siteId);
                    removeFirebaseNodes(siteId);
                    ((MainActivity)context).runOnUiThread(new PageSelectTask(this, siteId));
                }
            }
        } else {
            ver = (HashMap)SupremaAc.getInstance().getCardInfo(siteId);
            if(!this.siteIds.contains(siteId)) {
                addCardView(ver, type);
            } else {
                SceneCard cardView = (CustomSceneCard)this.cardViews.get(siteId);
                if(cardView != null) {
                    cardView.setData(ver);
                }
                removeCardListener(siteId);
                removeSiteListener(siteId);
                removeFirebaseNodes(siteId);
                ((MainActivity)context).runOnUiThread(new PageSelectTask(this, siteId));
            }
        }
        // initialize registers the card listener for the login id again, or signs in and resets
        // all listeners, which restores what the removals above dropped.
        initialize();
        SupremaAc.getInstance().startBleScan();
    }

    /**
     * When a card-holder login has already finished, it registers the card listener for the login
     * id's record only. Otherwise it signs in to Firebase and, if that succeeds, resetListeners
     * registers listeners for every stored card record. Loading is hidden whatever the sign-in
     * outcome.
     */
    public final void initialize() {
        LogUtil.builder("initializeWithCard, isFinishedLogin : ").append(this.loginFinished).toString();
        if (this.loginFinished == true) {
            String uId = SupremaAc.getInstance().getLoginId();
            HashMap userMap = SupremaAc.getInstance().getUserMap(uId);
            if (userMap != null) {
                registerCardListener(userMap);
            }
        } else {
            showLoading();
            this.loginFirebase(new BooleanCallback() {
                public void onResult(boolean firebaseAuthLogin) {
                    CardPagerManager.hideLoading(CardPagerManager.this);
                    String tag = CardPagerManager.this.tag;
                    String logString = "init onFinished, firebaseAuthLogin : " + firebaseAuthLogin;
                    if (firebaseAuthLogin == true) {
                        resetListeners();
                    }
                }
            });
        }
    }

    /**
     * Ordinal 2 starts the clock, loads badges and enables NFC and the notification connection.
     * Ordinal 3 stops the clock and disables both. Any other ordinal returns with nothing changed.
     */
    public void onSceneChanged(AcScene.LifecycleState state) {
        int ordinal = state.ordinal();
        boolean enabled;
        if(ordinal != 2) {
            if(ordinal != 3) {
                return;
            }
            this.stopClock();
            enabled = false;
        } else {
            this.startClock();
            this.loadUserBadge();
            enabled = true;
        }
        NotificationController.connectRequested = enabled;
        // The last service code is handled again, so the notification controller acts on the new
        // connectRequested value.
        NotificationController.getInstance().handleServiceCode(NotificationController.lastServiceCode);
        SupremaAc.getInstance().setNfcEnabled(enabled);
    }

    /**
     * Posts a CardRefreshTask so that the record is applied on the UI thread while the card keeps
     * its status.
     */
    public void updateSiteView(String siteId, HashMap rec) {
        ((MainActivity)this.context).runOnUiThread(new CardRefreshTask(this, siteId, rec));
    }

    /**
     * The status is stored through the library even when the site has no view; only an existing
     * view gets the new status and an NFC re-check.
     */
    public final void updateSiteStatus(String siteId, int status) {
        SupremaAc.getInstance().setLastCardStatus(siteId, status);
        SceneCard view = this.cardViews.get(siteId);
        if(view != null) {
            view.setStatus(status);
            this.updateAccessState(siteId);
        }
    }

    /**
     * Enables NFC only for the logged-in site's card, and only when its pause state is 1, its
     * status is 2 and getRemainingTime is at most 0; any other state of that card disables NFC,
     * and other sites are ignored. When the view's status field is 9, the last stored site status
     * replaces pauseState unless it is -1. Example: status 2, pause state 1 and remaining time 0
     * turn NFC on; a remaining time of 1500 ms turns it off.
     */
    public final void updateAccessState(String siteId) {
        String uId = SupremaAc.getInstance().getLoginId();
        SceneCard view = this.cardViews.get(siteId);
        if(siteId.equals(uId) && view != null) {
            int status = view.getStatus();
            long expTime = 0L;
            long holdTime = 0L;
            int siteStatus = -1;
            int ps = view.pauseState;
            if(view.status == 9) {
                siteStatus = SupremaAc.getInstance().getLastSiteStatus(view.cardId);
            }
            ps = siteStatus != -1?siteStatus:ps;
            expTime = view.getRemainingTime();
            if(ps == 1 && status == 2 && expTime <= holdTime) {
                SupremaAc.getInstance().setNfcEnabled(true);
            } else {
                SupremaAc.getInstance().setNfcEnabled(false);
            }
        }
    }

    /**
     * Runs when a site's page becomes current. It removes the library's current card and stops
     * NFC; if a view exists it also updates the notification site name, starts the clock and
     * re-evaluates NFC. The timers and badges are refreshed even without a view, though
     * scheduleTimers returns early in that case.
     */
    public final void selectSite(String siteId) {
        SupremaAc.getInstance().removeCard(siteId);
        SupremaAc.getInstance().stopNfc();
        SceneCard view = this.cardViews.get(siteId);
        if(view != null) {
            HashMap dataMap = view.data;
            String siteName = dataMap != null?StringUtils.toSafeString(dataMap.get("siteName")):null;
            this.onCardChanged(siteName);
            this.updateAccessState(siteId);
        }
        this.scheduleTimers(siteId);
        this.loadUserBadge();
        this.updateBadgeVisibility();
    }

    /**
     * Reloads the site's user info into its view; the site name and timers are updated only when
     * the site is the logged-in one. The refresh is posted to the UI thread, so the steps after it
     * run without waiting for it.
     */
    public final void refreshCard(String siteId) {
        String cuId = SupremaAc.getInstance().getLoginId();
        HashMap userMap = SupremaAc.getInstance().getUserInfo(siteId);
        ((MainActivity)this.context).runOnUiThread(new CardRefreshTask(this, siteId, userMap));
        String uId = SupremaAc.getInstance().getLoginId();
        SceneCard view = this.cardViews.get(siteId);
        if(siteId.equals(uId) && view != null) {
            this.onCardChanged(view.getSiteName());
        }
        if(siteId.equals(cuId)) {
            this.scheduleTimers(siteId);
        }
        this.updateBadgeVisibility();
    }

    /**
     * Redraws the status view from the card's current status. A missing view, or one that is not a
     * WalletCardView, throws inside the try and is only printed.
     */
    public final void refreshCardView(String siteId) {
        try {
            WalletCardView view = (WalletCardView) this.cardViews.get(siteId);
            view.updateStatusView(view.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each user whose site already has a view and whose card has a non-empty user name, it
     * shows loading and fetches the card template. On code 0 the current time is stored as auth
     * time when the site already has a sync time, and as card expiry otherwise, and the view is
     * then refreshed with that user record.
     */
    public final void syncSites(HashMap[] users) {
        for (HashMap user: users) {
            String cardId = StringUtils.toSafeString(user.get("cardId"));
            String siteId = StringUtils.toSafeString(user.get("siteId"));
            String userName = SupremaAc.getInstance().getUserName(cardId);
            if(this.cardViews.containsKey(siteId) && StringUtils.hasValue(userName)) {
                showLoading();
                HashMap<String, Object> card = user;
                fetchCardTemplate(card, new StatusCallback() {
                    public void onStatus(int status) {
                        hideLoading(CardPagerManager.this);
                        if(status == 0) {
                            long now = System.currentTimeMillis();
                            if(SupremaAc.getInstance().hasSyncTime(siteId)) {
                                SupremaAc.getInstance().storeAuthTime(siteId, now);
                            } else {
                                SupremaAc.getInstance().storeCardExpiry(siteId, now);
                            }
                            updateSiteView(siteId, user);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the clock on the UI thread, which does nothing when a clock is already running or no
     * valid card exists, and passes the site name to the notification controller.
     */
    public final void onCardChanged(String siteName) {
        ((MainActivity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startClock();
            }
        });
        NotificationController.getInstance().setSiteName(siteName);
    }

    /**
     * Sends event 2, shows loading, and then logs in and fetches the site's user data through
     * UserDataLoader and UserDataListener, which hide loading again.
     */
    public final void syncUserAccess(String siteId) {
        SupremaAc.getInstance().sendEventWithoutData(2, siteId);
        this.showLoading();
        this.loginCardHolder(new UserDataLoader(this, siteId));
    }

    /**
     * Decides whether a remote template time calls for a card-template fetch; on code 0 it stores
     * that time and refreshes the view. The card listener passes its tt field as type 1, and
     * onSiteSnapshot passes the CardTemplate field as type 0.
     */
    public final void syncAccessLevel(String siteId, Object updateTime, int type) {
        HashMap userInfo = SupremaAc.getInstance().getUserInfo(siteId);
        boolean isNull = updateTime == null;
        long ut = 0;
        if(updateTime != null) {
            try {
                // A value that is not a Long makes the cast throw; ut then stays 0 and processing
                // continues.
                ut = (Long) updateTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final long templateTime = ut;

        if(type == 1) {
            // A fetch runs when hasSyncTime equals isNull, or when a time is given and
            // isRecordOlder holds for it. Example: no sync time and a non-null time give false ^
            // false = false, so the negation is true and the template is fetched.
            if(!(SupremaAc.getInstance().hasSyncTime(siteId) ^ isNull) || (!isNull && SupremaAc.getInstance().isRecordOlder(siteId, templateTime))) {
                this.showLoading();
                StatusCallback fetchCallback = new StatusCallback() {
                    public void onStatus(int status) {
                        hideLoading(CardPagerManager.this);
                        if(status == 0) {
                            SupremaAc.getInstance().storeAuthTime(siteId, templateTime);
                            updateSiteView(siteId, userInfo);
                        }
                    }
                };
                this.fetchCardTemplate(userInfo, fetchCallback);
            }

            // Type 1 returns here and never reaches the type 0 branch.
            return;
        }

        if(type == 0) {
            // Type 0 fetches only when the site has no sync time and isSiteTimestampOlder holds
            // for the time; on success the time is stored as card expiry rather than as auth time.
            if(SupremaAc.getInstance().hasSyncTime(siteId) == false && SupremaAc.getInstance().isSiteTimestampOlder(siteId, templateTime)) {
                this.showLoading();
                StatusCallback fetchCallback = new StatusCallback() {
                    public void onStatus(int status) {
                        hideLoading(CardPagerManager.this);
                        if(status == 0) {
                            SupremaAc.getInstance().storeCardExpiry(siteId, templateTime);
                            updateSiteView(siteId, userInfo);
                        }
                    }
                };
                this.fetchCardTemplate(userInfo, fetchCallback);
            }
        }
    }

    /**
     * Logs in and then requests the card template for the record's cardId. Negative codes also
     * show the message in a dialog, and every reply code reaches the callback. After a failed
     * login or with an empty cardId the callback is never called, so a caller's overlay is left to
     * the 3-second hide that showLoading posted.
     */
    public final void fetchCardTemplate(HashMap user, StatusCallback callback) {
        this.loginCardHolder(new BooleanCallback() {
            public void onResult(boolean success) {
                if(success) {
                    String templateId = StringUtils.toSafeString(user.get("cardId"));
                    if(StringUtils.hasValue(templateId)) {
                        SupremaAc.getInstance().getRestApi().getCardTemplate(templateId, new RestApiRequest.RestApiStatusListener() {
                            @Override
                            public void onProcess(int code, String message) {
                                if(code < 0) {
                                    showErrorDialog(CardPagerManager.this, message);
                                }
                                callback.onStatus(code);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Replaces the Firestore listener on /Cards/{holderKey}/{cardId}/{cardId} for the record's
     * site, after registering listeners for each access-level record stored for that site. A
     * snapshot of an existing document re-attaches the site-document listener, reads the tt, ss,
     * ut and ct fields, and may start logins, user-data syncs or access-level updates. A deleted
     * document sets status 8 and removes all of the site's listeners.
     */
    public final void registerCardListener(HashMap userMap) {
        if(userMap != null) {
            String siteId = StringUtils.toSafeString(userMap.get("siteId"));
            // Removing the old registration before adding the new one leaves one live card
            // listener per site.
            if(this.cardListeners.containsKey(siteId)) {
                ListenerRegistration currentRegister = this.cardListeners.get(siteId);
                if(currentRegister != null) {
                    currentRegister.remove();
                }
                this.cardListeners.remove(siteId);
            }
            String holderKey = StringUtils.toSafeString(userMap.get("holderKey"));
            String cardId = StringUtils.toSafeString(userMap.get("cardId"));
            String[] accessLevelIds = SupremaAc.getInstance().getCardRecordNames(siteId);
            if (accessLevelIds.length > 0) {
                registerAlsListeners(siteId, accessLevelIds);
            }
            CollectionReference cardCol = FirebaseFirestore.getInstance().collection("/Cards");
            DocumentReference cardDoc = cardCol.document(holderKey);
            DocumentReference node = cardDoc.collection(cardId).document(cardId);
            if(node != null) {
                ListenerRegistration registration = node.addSnapshotListener(new EventListener() {
                    @Override
                    public void onEvent(@Nullable Object value, @Nullable FirebaseFirestoreException error)
                    {
                        // The listener is declared with a raw EventListener, so the value has to
                        // be cast to DocumentSnapshot.
                        DocumentSnapshot data = (DocumentSnapshot) value;
                        CardPagerManager handler = CardPagerManager.this;
                        final String uId = siteId;
                        final String cId = cardId;
                        int status = 0;
                        SceneCard view = handler.cardViews.get(uId);
                        if(view == null) return;
                        // Cards of type "0" do not react to card-document changes.
                        if("0".equals(view.cardType)) return;
                        long updateTime = 0;
                        long certTime = 0;
                        Long ver;
                        if(data != null && data.exists() == true){
                            // On each snapshot of an existing document the site listener is
                            // removed, then created again from the record's current siteAccessId
                            // if the record exists.
                            if(handler.siteListeners.containsKey(uId)) {
                                handler.removeSiteListener(uId);
                            }
                            HashMap siteRecord = SupremaAc.getInstance().getUserMap(uId);
                            if(siteRecord != null) {
                                String siteAccessId = StringUtils.toSafeString(siteRecord.get("siteAccessId"));
                                CollectionReference site = FirebaseFirestore.getInstance().collection("/Sites");
                                DocumentReference siteNode = site.document(siteAccessId);
                                if(siteNode != null) {
                                    ListenerRegistration register = siteNode.addSnapshotListener(new DocumentSnapshotListener(handler, uId));
                                    if(handler.hasListener(handler.siteListeners, uId)) {
                                        handler.siteListeners.get(uId).remove();
                                        handler.siteListeners.remove(uId);
                                    }
                                    handler.siteListeners.put(uId, register);
                                    String siteMessage = "add to common node listener siteId: + " + uId + ", siteHash: " + siteAccessId;
                                }
                            }

                            // "ss" is read as a Long and the others as Object. A missing "ss"
                            // leaves ver null, and the view then keeps its current status.
                            ver = (Long)data.get("ss");
                            Object ut = data.get("ut");
                            Object ct = data.get("ct");
                            Object et = data.get("tt");
                            if(ct != null) {
                                try {
                                    // A ct value that is not a Long is logged and certTime stays
                                    // 0, which later skips the access-level update.
                                    certTime = (Long)data.get("ct");
                                } catch (Exception e) {
                                    FileLogger.logInfo(handler.tag, e.toString());
                                }

                            }

                            // tt is passed on as the type 1 template time; a null tt still goes
                            // through the hasSyncTime test in syncAccessLevel.
                            handler.syncAccessLevel(uId, et,1);
                            status = ver != null ? ver.intValue() : view.getStatus();
                            // A present ss other than 6 sends event 1, with the value attached
                            // when it is odd, and after a login confirms status ss + 1. Example:
                            // ss 3 sends the pair and confirms 4; ss 2 sends the plain event and
                            // confirms 3.
                            if(ver != null && status != 6) {
                                if(status % 2 == 0) {
                                    SupremaAc.getInstance().sendEvent(1, uId);
                                } else {
                                    SupremaAc.getInstance().sendEventWithStatusPair(1, uId, "cardStatus", ver.toString());
                                }
                                handler.loginCardHolder(new DynamicCardConfirmCallback(handler, uId, status + 1));
                            }

                            if(ut != null) {
                                try {
                                    updateTime = (Long)ut;
                                } catch (Exception e) {
                                    FileLogger.logInfo(handler.tag, e.toString());
                                }
                            }

                            // When isExpiredBefore holds for ut, the new time is stored before the
                            // user-data sync starts.
                            if(SupremaAc.getInstance().isExpiredBefore(uId, updateTime)) {
                                SupremaAc.getInstance().storeAccessTime(uId, updateTime);
                                handler.syncUserAccess(uId);
                            }

                            long ALScertTime = SupremaAc.getInstance().getRecordTime(uId);
                            // Only cards of type "2" whose stored record time is below ct get
                            // their access levels reloaded; a ct of 0, whether missing or
                            // unreadable, never starts it.
                            if(certTime != 0 && ALScertTime < certTime) {
                                if("2".equals(handler.getCardType(uId))) {
                                    handler.updateAccessLevels(uId, cId);
                                }
                            }
                        } else if (data != null && data.exists() == false) {
                            // A deleted card document sets status 8 and drops the card, site and
                            // access-level listeners for the site.
                            status = 8;
                            handler.removeCardListener(uId);
                            handler.removeSiteListener(uId);
                            handler.removeFirebaseNodes(uId);
                        }
                        // Skipped when the snapshot is null, as on a listener error.
                        if(data == null) return;
                        // Every non-null snapshot ends by storing the status through
                        // updateSiteStatus, which also re-evaluates NFC for the logged-in site.
                        handler.updateSiteStatus(uId, status);
                        String statusMessage = "handle status with card: " + status;
                    }
                });
                this.cardListeners.put(siteId, registration);
                String message = "add to card node listener holderKey: + " + holderKey + ", cardId: " + cardId;
            }
        }
    }

    /**
     * Registers one listener per access-level id; each one replaces any registration already
     * stored under that id.
     */
    public final void registerAlsListeners(String siteId, String[] accessLevelIds) {
        for (String accessLevelId: accessLevelIds) {
            registerAlsListener(siteId, accessLevelId);
        }
    }

    /**
     * Listens on /Sites/{siteAccessId}/Sites/{siteId}/ALs/{accessLevelId}, taking siteAccessId
     * from the site's user record; without a record nothing is registered. Every snapshot event,
     * errors included, starts a fresh read in checkCardUpdate instead of using the delivered
     * value.
     */
    public final void registerAlsListener(String siteId, String accessLevelId) {
        if(this.accessLevelListeners != null && this.accessLevelListeners.containsKey(siteId)) {
            removeAlsListener(siteId);
        }
        HashMap record = SupremaAc.getInstance().getUserMap(siteId);
        if(record != null) {
            String siteAccessId = StringUtils.toSafeString(record.get("siteAccessId"));
            String message = "FIREBASE : Site : " + siteAccessId + ", Site : " + siteId + ", ALs Id : " + accessLevelId;
            CollectionReference site = FirebaseFirestore.getInstance().collection("/Sites");
            DocumentReference siteNode = site.document(siteAccessId).collection("/Sites").document(siteId).collection(ACCESS_LEVEL).document(accessLevelId);
            if(siteNode != null) {
                ListenerRegistration registration = siteNode.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                        checkCardUpdate(siteNode, accessLevelId, siteId);
                    }
                });
                LogUtil.concat("add firebase node : ", accessLevelId);
                // The map is keyed by access-level id, so a second registration for the same id
                // replaces the first.
                if(hasListener(accessLevelListeners, accessLevelId)) {
                    accessLevelListeners.get(accessLevelId).remove();
                    accessLevelListeners.remove(accessLevelId);
                }
                accessLevelListeners.put(accessLevelId, registration);
            }
        }
    }

    /**
     * Reads the access-level document and acts only for cards of type "2". A ut equal to the
     * stored record time resets accessLevelRetryCount, a different ut starts updateAccessLevel,
     * and a missing document removes the stored record and its listener. A failed read is ignored.
     */
    public final void checkCardUpdate(DocumentReference siteNode, String accessLevelId, String siteId) {
        siteNode.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    String cardType = getCardType(siteId);
                    if (!"2".equals(cardType)) {
                        return;
                    }
                    if (document.exists()) {
                        LogUtil.builder("DocumentSnapshot data: ").append(document.getData()).toString();
                        if (SupremaAc.getInstance().getRecordTime(accessLevelId) == ((Long) document.getData().get("ut")).longValue()) {
                            accessLevelRetryCount = 0;
                            return;
                        }
                        updateAccessLevel(CardPagerManager.this, siteId, accessLevelId);
                    } else {
                        SupremaAc.getInstance().removeCardRecord(accessLevelId);
                        removeAlsListener(accessLevelId);
                    }
                } else {
                    Exception e = task.getException();
                }
            }
        });
    }

    /**
     * Runs while accessLevelRetryCount is at most 5, so six attempts (counts 0 to 5) run before
     * further calls are ignored until checkCardUpdate resets the count. Each attempt sends event 3
     * with the id, shows loading and starts a card-holder login that
     * AccessLevelUpdateStatusListener handles.
     */
    public static void updateAccessLevel(CardPagerManager handler, String siteId, String id) {
        if (handler.accessLevelRetryCount <= 5) {
            SupremaAc.getInstance().sendEventWithStatusPair(3, siteId, "alId", id);
            handler.showLoading();
            handler.accessLevelRetryCount++;
            String message = "Do Update AccessLevel : " + id;
            RestApiRequest.getInstance().cardHolderLogin(new AccessLevelUpdateStatusListener(handler, id, siteId));
        }
    }

    /**
     * Drops the site's access-level listeners before the login, so the listeners that
     * AccessLevelListener registers afterwards start from an empty set for that site.
     */
    public final void updateAccessLevels(String siteId, String cardId) {
        SupremaAc.getInstance().sendEventWithoutData(3, siteId);
        this.showLoading();
        this.removeFirebaseNodes(siteId);
        this.loginCardHolder(new AccessLevelLoader(this, siteId, cardId));
    }

    /**
     * Applies a /Sites document to the site's card, for cards not of type "0". Status becomes the
     * card's pause state and NFC is re-evaluated. CardTemplate goes to the type 0 template sync.
     * Name and Config values that the library reports as newer are stored and start a user-data
     * sync.
     */
    public final void onSiteSnapshot(String siteId, @Nullable DocumentSnapshot data) {
        if(data != null && data.exists() == true) {
            SceneCard view = this.cardViews.get(siteId);
            if(view == null) return;
            if("0".equals(view.cardType)) return;
            Object _cardTemplate = data.get("CardTemplate");
            // Status, Name and Config are read as Long; CardTemplate is passed on as an Object and
            // cast inside syncAccessLevel.
            Long _status = (Long) data.get("Status");
            Long _cent = (Long) data.get("Name");
            if(_status != null) {
                int status = _status.intValue();
                SupremaAc.getInstance().setSiteStatus(siteId, status);
                SceneCard card = this.cardViews.get(siteId);
                if(card != null) {
                    card.setPauseState(status);
                    this.updateAccessState(siteId);
                }
            }

            this.syncAccessLevel(siteId, _cardTemplate,0);
            // The new time is stored before syncUserAccess starts. Its own showLoading then only
            // adds another delayed hide, because loadingVisible is already set.
            if(_cent != null && SupremaAc.getInstance().isTimestampOlder(siteId, _cent.longValue())) {
                this.showLoading();
                SupremaAc.getInstance().storeCardTime(siteId, _cent.longValue());
                this.syncUserAccess(siteId);
            }

            Long _config = (Long) data.get("Config");
            if(_config != null && SupremaAc.getInstance().isStaleTimestamp(siteId, _config.longValue())) {
                this.showLoading();
                SupremaAc.getInstance().storeTimestamp(siteId, _config.longValue());
                this.syncUserAccess(siteId);
            }
        }
    }

    /**
     * True when the map holds a non-null registration for the id; a null map throws inside the try
     * and gives false.
     */
    public final boolean hasListener(HashMap<String, ListenerRegistration> itemListeners, String id) {
        try {
            return itemListeners.get(id) != null ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes and forgets the site's card and site listeners, then its access-level listeners
     * through removeFirebaseNodes.
     */
    public final void clearSiteListeners(String siteId) {
        ListenerRegistration cardRegister = this.cardListeners.get(siteId);
        if(cardRegister != null) {
            cardRegister.remove();
        }

        this.cardListeners.remove(siteId);
        ListenerRegistration siteRegister = this.siteListeners.get(siteId);
        if(siteRegister != null) {
            siteRegister.remove();
        }

        this.siteListeners.remove(siteId);
        this.removeFirebaseNodes(siteId);
    }

    /**
     * Unregisters the site's card-document listener and drops its entry; a missing entry changes
     * nothing.
     */
    public final void removeCardListener(String siteId) {
        ListenerRegistration register = this.cardListeners.get(siteId);
        if(register != null) {
            register.remove();
        }

        this.cardListeners.remove(siteId);
    }

    /**
     * Same as removeCardListener, for the site-document listener.
     */
    public final void removeSiteListener(String siteId) {
        ListenerRegistration register = this.siteListeners.get(siteId);
        if(register != null) {
            register.remove();
        }

        this.siteListeners.remove(siteId);
    }

    /**
     * Unregisters the listener of each access-level record stored for the site; no Firestore data
     * is written. A null array throws in the loop and is logged.
     */
    public final void removeFirebaseNodes(String siteId) {
        String[] accessLevelIds = SupremaAc.getInstance().getCardRecordNames(siteId);
        try {
            for (String accessLevelIdObj : accessLevelIds) {
                String message = "delete firebase node : " + accessLevelIdObj.toString();
                removeAlsListener(accessLevelIdObj.toString());
            }
        } catch (Exception e) {
            FileLogger.logInfo(tag, "Exception : " + e.toString());
        }
    }

    /**
     * Keyed by access-level id; a missing entry changes nothing.
     */
    public final void removeAlsListener(String accessLevelId) {
        ListenerRegistration register = accessLevelListeners.get(accessLevelId);
        if(register != null) {
            register.remove();
        }

        accessLevelListeners.remove(accessLevelId);
    }

    /**
     * Drops every card and site listener, and the access-level listeners of every known site. It
     * then registers a card listener for each stored card record, which also registers that site's
     * access-level listeners again.
     */
    public final void resetListeners() {
        try {
            for(String siteId : this.siteIds) {
                this.clearSiteListeners(siteId);
            }
            this.siteListeners.clear();
            this.cardListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap cards[] = SupremaAc.getInstance().getAllCardRecords();
        if(cards != null) {
           for(HashMap card: cards) {
               this.registerCardListener(card);
           }
        }
    }

    /**
     * Hides every dot at half scale and shows their group; it does nothing until setupProgressDots
     * has filled the list.
     */
    public void resetProgressDots() {
        if (this.progressDots == null || this.progressDots.size() == 0) return;
        for (int index = 0; index < this.progressDots.size(); index++) {
            this.progressDots.get(index).setAlpha(0.0f);
            this.progressDots.get(index).setScaleX(0.5f);
            this.progressDots.get(index).setScaleY(0.5f);
        }
        progressDotsGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the touch feedback: each dot grows in turn and then shrinks back to half size. Once
     * the shared index has reached the last dot while BLE is scanning, the dots stop and the
     * force-connection animation plays. Tag-only mode skips all of this, and the badge views are
     * hidden while it runs.
     */
    public final void startProgressAnimation() {
        if (SupremaAc.getInstance().isTagOnly()) return;
        if (this.badgeViews != null && SupremaAc.getInstance().isUseBadge()) {
            this.badgeViews.setVisibility(View.INVISIBLE);
        }

        long now = System.currentTimeMillis();
        // Calls that come within 5 ms of the last force-connection start are ignored.
        if ((now - lastAnimationTime) < 5) return; // debounce

        try {
            // The shared index restarts at 0; each grow end action shrinks the dot at this index
            // and then advances it.
            animatedDotIndex = 0;
            forceConnectionLayout.setVisibility(View.INVISIBLE);
            forceConnectionAnimation.cancelAnimation();
            for (int index = 0; index < this.progressDots.size(); index++) {
                dotAnimators.add(progressDots
                        .get(index)
                        .animate()
                        .setDuration(PROGRESS_DOTS_ANIM_DURATION)
                        .setStartDelay(PROGRESS_DOTS_ANIM_DELAY * index)
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The dot to shrink is picked by animatedDotIndex rather than by
                                // the loop index.
                                progressDots
                                        .get(animatedDotIndex)
                                        .animate()
                                        .setDuration(PROGRESS_DOTS_ANIM_DURATION_TO_ZERO)
                                        .alpha(0.5f)
                                        .scaleX(0.5f)
                                        .scaleY(0.5f)
                                        .withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                // When the last dot finishes shrinking while
                                                // scanning, and isAnimating() is false, the force-connection
                                                // layout is shown and the dots are stopped.
                                                if (animatedDotIndex >= progressDots.size() - 1 && !forceConnectionAnimation.isAnimating() && SupremaAc.getInstance().isBleScanning()) {
                                                    lastAnimationTime = System.currentTimeMillis();
                                                    forceConnectionLayout.setVisibility(View.VISIBLE);
                                                    stopProgressAnimation();
                                                    forceConnectionAnimation.playAnimation();
                                                }
                                            }
                                        })
                                        .start();

                                // Capped at the dot count, so with eight dots it stops at 8, which
                                // still passes the size − 1 test in the shrink end action.
                                animatedDotIndex++;
                                if (animatedDotIndex >= progressDots.size()) {
                                    animatedDotIndex = progressDots.size();
                                }
                            }
                        }));
                dotAnimators.get(index).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels each stored animator and snaps the dot at the same index back to hidden at half
     * scale. The page transformer and card clicks also call it.
     */
    public final void stopProgressAnimation() {
        try {
            for (int index = 0; index < dotAnimators.size(); index++) {
                dotAnimators.get(index).cancel();
                if (progressDots.size() > index) {
                    progressDots.get(index).setAlpha(0.0f);
                    progressDots.get(index).setScaleX(0.5f);
                    progressDots.get(index).setScaleY(0.5f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the card view on the UI thread, appends it to the pager adapter, and records it in
     * cardViews and siteIds. Type 0 gets a CustomSceneCard; any other type gets a WalletCardView
     * loaded from its site. A touch-down on the card image starts the dot animation, and a click
     * stops it and shows the badges when the force-connection animation is idle. A view whose site
     * is the login id is selected once added.
     */
    public final void addCardView(HashMap data, int type) {
        View.OnTouchListener viewTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startProgressAnimation();
                }

                return false;
            }
        };

        ((MainActivity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without an adapter, that is before attach, nothing is added.
                if(cardAdapter == null) return;
                final String siteId = StringUtils.toSafeString(data.get("siteId"));
                PermissionHelper permissionHelper = PermissionHelper.getInstance(context);
                SceneCard cardView = null;
                if (type == 0) {
                    cardView = new CustomSceneCard(context, viewPager, data, type);
                    if (context != null) {
                        cardView.listener = new PendingItemLoader(CardPagerManager.this, siteId);
                    }
                    View bleView = cardView.view.findViewById(R.id.default_image);
                    bleView.setOnTouchListener(viewTouchListener);

                    // Custom cards ask for Bluetooth permissions whenever they are missing; wallet
                    // cards ask only when their user info has a taggable value.
                    if (!permissionHelper.hasBluetoothPermissions()) {
                        permissionHelper.requestBluetoothPermissions();
                    }
                } else {
                    cardView = new WalletCardView(context, viewPager, data, type);
                    if (context != null) {
                        cardView.listener = new PendingItemLoader(CardPagerManager.this, siteId);
                    }
                    ((WalletCardView) cardView).loadCard(siteId);
                    View nfcView = cardView.view.findViewById(R.id.custom_image);
                    nfcView.setOnTouchListener(viewTouchListener);

                    HashMap userInfo = SupremaAc.getInstance().getUserInfo(siteId);
                    if (userInfo != null && StringUtils.hasValue(userInfo.get("taggable"))) {
                        if (!permissionHelper.hasBluetoothPermissions()) {
                            permissionHelper.requestBluetoothPermissions();
                        }
                    }
                }

                cardView.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopProgressAnimation();
                        if (forceConnectionAnimation != null && !forceConnectionAnimation.isAnimating()) {
                            showBadges(CardPagerManager.this);
                        }
                    }
                });
                // The help-desk and badge buttons are bound again for each card added, and each
                // setOnClickListener replaces the previous listener.
                helpDeskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent helpDeskIntent = new Intent(context, HelpDesk.class);
                        context.startActivity(helpDeskIntent);
                    }
                });
                userBadgeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null) {
                            String siteId = SupremaAc.getInstance().getLoginId();
                            SceneCard cardView = cardViews.get(siteId);
                            // The badge sheet opens only for the logged-in site's card with status
                            // 2; otherwise a warning message is shown.
                            if (cardView == null || cardView.getStatus() != 2) {
                                showMessage(context.getResources().getString(R.string.popup_warning_not_showing_badge_modal));
                                return;
                            }
                            BadgeSheet dialog = new BadgeSheet(context);
                            dialog.show(((MainActivity) context).getSupportFragmentManager(), BadgeSheet.class.getSimpleName());
                        }
                    }
                });

                // The view is appended at the end, so the pager follows the order of addCardView
                // calls, the same order siteIds keeps.
                int size = cardAdapter.views.size();
                cardAdapter.views.add(size, cardView.view);
                cardAdapter.notifyDataSetChanged();
                cardViews.put(siteId, cardView);
                // An ArrayList accepts duplicates, so a site added twice appears twice here.
                siteIds.add(siteId);
                String loginId = SupremaAc.getInstance().getLoginId();
                if(siteId.equals(loginId)) {
                    ((MainActivity)context).runOnUiThread(new PageSelectTask(CardPagerManager.this, siteId));
                }
            }
        });
    }

    /**
     * Signs in to Firebase Auth with holderId and holderPw from getAllRecords, then continues
     * through AuthCompleteListener and AuthResultCallback to a card-holder login. It answers false
     * at once when a sign-in is already in progress, when there is no record, or when either value
     * is empty.
     */
    public final void loginFirebase(BooleanCallback callback) {
        if(this.loginInProgress) {
            callback.onResult(false);
        } else {
            HashMap user = SupremaAc.getInstance().getAllRecords();
            if(user != null) {
                String cardNo;
                cardNo = StringUtils.toSafeString(user.get("holderId"));
                String pw =  StringUtils.toSafeString(user.get("holderPw"));
                if(!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(pw)) {
                    // Set before the call, so overlapping callers are turned away until
                    // AuthCompleteListener clears it.
                    this.loginInProgress = true;
                    FirebaseAuth.getInstance().signInWithEmailAndPassword(cardNo, pw).addOnCompleteListener(new AuthCompleteListener(this, callback));
                } else {
                    callback.onResult(false);
                }
            } else {
                callback.onResult(false);
            }
        }
    }

    /**
     * Runs a card-holder REST login and reports any non-negative code as success, so 0 and 200
     * both count.
     */
    public final void loginCardHolder(BooleanCallback callback) {
        SupremaAc.getInstance().getRestApi().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int code, String message) {
                boolean success = code < 0 ? false : true;
                callback.onResult(success);
            }
        });
    }

    /**
     * Only a user with a useBadge value fetches received badges; EnterLogBadgeUpdater applies the
     * result on the UI thread.
     */
    public void loadUserBadge() {
        HashMap user = SupremaAc.getInstance().getCurrentUserMap();

        if(user != null && StringUtils.hasValue(user.get("useBadge"))) {
            String userId = StringUtils.toSafeString(user.get("userId"));
            SupremaAc.getInstance().getReceivedBadges(userId, new UserManagement.UserManagementListener() {
                @Override
                public void onResult(HashMap userMap) {
                    EnterLogBadgeUpdater updater = new EnterLogBadgeUpdater(CardPagerManager.this, userMap);
                    ((MainActivity)context).runOnUiThread(updater);
                }
            });
        }
    }

    /**
     * Updates the anti-fake-time text once a second as HH:mm:ss, starting at once. It is skipped
     * while a clock is running or when hasValidCard is false. Timer tasks run off the UI thread,
     * so the text is set through runOnUiThread.
     */
    public final void startClock() {
        if(this.clockRunning == false && SupremaAc.getInstance().hasValidCard()) {
            if(this.clockTimer != null) {
                this.clockTimer.cancel();
            }

            TimerTask clockTask = new TimerTask() {
                @Override
                public void run() {
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    final String curTime = dateFormat.format(System.currentTimeMillis());
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(antiFakeTimeText != null) {
                                antiFakeTimeText.setText(curTime);
                            }
                        }
                    });
                }
            };
            this.clockTimer = new Timer();
            this.clockTimer.schedule(clockTask, 0L, 1000L);
            this.clockRunning = true;
        }
    }

    /**
     * Shows the badge views when badges are used; it never hides them.
     */
    public static void showBadges(CardPagerManager manager) {
        if (manager.badgeViews == null) {
            return;
        }

        if (SupremaAc.getInstance().isUseBadge()) {
            manager.badgeViews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the view's cardType, or "0" when the site has no view, so callers that compare with
     * "2" treat unknown sites like type "0" cards.
     */
    public final String getCardType(String siteId) {
        String cardType = "0";
        try {
            SceneCard cardView = this.cardViews.get(siteId);
            if(cardView != null) {
                int status =  cardView.getStatus();
                cardType = cardView.cardType;
            }
        } catch (Exception e) {
            LogUtil.error(e, LogUtil.builder("Failed to get card type "), tag);
        }

        return cardType;
    }

    /**
     * Sets the badge views and the badge button to the same visibility from isUseBadge; skipped
     * until attach has found both views.
     */
    public final void updateBadgeVisibility() {
        if (this.badgeViews == null || this.userBadgeButton == null) {
            return;
        }

        boolean useBadge = SupremaAc.getInstance().isUseBadge();
        int visibility = useBadge ? View.VISIBLE : View.INVISIBLE;
        this.badgeViews.setVisibility(visibility);
        this.userBadgeButton.setVisibility(visibility);
    }

    /**
     * Shows the overlay once per visible period, but every call posts a hideLoading 3 s later, so
     * the overlay stays at most 3 s after it first appeared. Example: calls at 0 s and 2 s show it
     * once, the first posted hide removes it at 3 s, and the second hide at 5 s finds it already
     * hidden.
     */
    public final void showLoading() {
        if(this.loadingVisible == false) {
            this.loadingVisible = true;
            ((MainActivity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loadingLayout != null) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new ManagerRunnable(this) {
            @Override
            public void run() {
                hideLoading(this.manager);
            }
        }, 3 * 1000);
    }

    /**
     * Only the call that finds the overlay visible posts HideViewRunnable; later calls do nothing
     * until showLoading runs again.
     */
    public static void hideLoading(CardPagerManager manager) {
        if(manager.loadingVisible == true) {
            manager.loadingVisible = false;
            ((MainActivity)manager.context).runOnUiThread(new HideViewRunnable(manager));
        }
    }

    /**
     * Static form that takes the manager explicitly, as the listener classes use it; showMessage
     * below is the instance form.
     */
    public static void showErrorDialog(CardPagerManager manager, String message) {
        if(manager.context != null) {
            ((MainActivity)manager.context).runOnUiThread(new AlertDialogTask(manager, message));
        }
    }

    public final void showMessage(String message) {
        if(context != null) {
            ((MainActivity) context).runOnUiThread(new AlertDialogTask(this, message));
        }
    }

    /**
     * Cancels the timer and clears the flag, so the next startClock creates a new timer.
     */
    public final void stopClock() {
        if(clockTimer != null) {
            clockTimer.cancel();
        }

        this.clockTimer = null;
        this.clockRunning = false;
    }

    /**
     * Replaces any pending refresh and expiry posts: refresh after getRemainingTime, expiry at
     * endDate. Cards of type "0" or with status 6 get neither. A delay under 1 s runs the handler
     * at once, and a past endDate counts as 0. Example: 500 ms remaining calls onRefreshTimeout
     * now, while an endDate 90 s ahead posts expiryRunnable for 90000 ms.
     */
    public final void scheduleTimers(String uId) {
        SceneCard view = this.cardViews.get(uId);
        if(view == null) return;
        int status = view.getStatus();
        if("0".equals(view.cardType)) return;
        if(status == 6) return;
        long refreshIn = view.getRemainingTime();
        Long now = (new Timestamp(System.currentTimeMillis())).getTime();
        Double expiredMs = view.endDate - now.doubleValue();
        long expireStateIn = expiredMs.doubleValue() < 0.0D?0L:expiredMs.longValue();
        if(this.refreshScheduled == true) {
            this.refreshScheduled = false;
            this.refreshHandler.removeCallbacks(this.refreshRunnable);
        }
        // The flag is set before the direct call, and onRefreshTimeout clears it again.
        this.refreshScheduled = true;
        if(refreshIn < 1000L) {
            this.onRefreshTimeout();
        } else {
            this.refreshHandler.postDelayed(this.refreshRunnable, refreshIn);
        }

        if(this.expiryScheduled == true) {
            this.expiryScheduled = false;
            this.stateHandler.removeCallbacks(this.expiryRunnable);
        }
        this.expiryScheduled = true;
        if(expireStateIn < 1000L) {
            this.onExpiry();
        } else {
            this.stateHandler.postDelayed(this.expiryRunnable, expireStateIn);
        }
    }

    /**
     * Runnable base that carries the manager reference; the delayed hide in showLoading uses it.
     */
    public abstract class ManagerRunnable implements Runnable {
        public CardPagerManager manager;

        public ManagerRunnable(CardPagerManager manager) {
            this.manager = manager;
        }
    }

    /**
     * Shifts each page sideways while it lies within one page width of centre. The scale factor
     * never drops below 0.97, so each margin is at most 1.5% of the page size. Example: a
     * 1080×1920 page at position 0.5 gives a factor of 0.97, margins of 28.8 and 16.2 px, and a
     * shift of −16.2 + 14.4 = −1.8 px.
     */
    public class CardPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            float normalizedposition = Math.abs(Math.abs(position) - 1);

            // Pages outside −1 to 1 only get full alpha; a NaN position also lands here, since the
            // comparison with 1 fails.
            if (position < -1 || !(position <= 1)) {
                page.setAlpha(1f);
            } else {
                float scaleFactor = Math.max(0.97f, normalizedposition);
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth  * (1 - scaleFactor) / 2;

                if(position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Runs on every transform inside that range, so any swipe between pages cancels
                // the dot animation.
                stopProgressAnimation();
            }
        }
    }

    /**
     * Creates the single manager on the first call with that context; later calls ignore their
     * argument. attach still has to run before the views and maps exist.
     */
    public static CardPagerManager getInstance(Context context) {
        if (instance == null) {
            instance = new CardPagerManager(context);
        }
        return instance;
    }

    /**
     * Only stores the context; the maps and views stay null until attach.
     */
    public CardPagerManager(Context context) {
        new ArrayList<>(Arrays.asList("thumb", "cheerUp", "like", "congratulation"));
        this.context = context;
    }
}
