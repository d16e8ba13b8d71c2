/*
 * Maps every kind of server request to one handler and routes each request to it. Most kinds are
 * handed straight to their handler, which does the server work off the calling thread. Follow,
 * hot-or-not, like and want requests are instead put into a shared concurrent map keyed by kind
 * and first argument. A background loop, started when the enum class initializes, sends them one
 * at a time, so repeated requests on the same target collapse into the latest one if they arrive
 * before the loop reaches them.
 */
package com.quarano.server.requests;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.requests.handlers.others.BuyFormHandler;
import com.quarano.server.requests.handlers.others.ItemFormHandler;
import com.quarano.server.requests.handlers.others.UpdateFbidsHandler;
import com.quarano.server.requests.handlers.others.UpdateOnNotificationHandler;
import com.quarano.server.requests.handlers.others.UpdateVariablesBackground2Handler;
import com.quarano.server.requests.handlers.others.UpdateVariablesBackgroundHandler;
import com.quarano.server.requests.handlers.others.UpdateVariablesHandler;
import com.quarano.server.requests.handlers.screens.CategoriesScreenHandler;
import com.quarano.server.requests.handlers.screens.CommentsScreenHandler;
import com.quarano.server.requests.handlers.screens.ExploreScreenHandler;
import com.quarano.server.requests.handlers.screens.FeaturedScreenHandler;
import com.quarano.server.requests.handlers.screens.FollowScreenHandler;
import com.quarano.server.requests.handlers.screens.GiftScreenHandler;
import com.quarano.server.requests.handlers.screens.GiftsScreenHandler;
import com.quarano.server.requests.handlers.screens.HomeScreenHandler;
import com.quarano.server.requests.handlers.screens.ItemScreenHandler;
import com.quarano.server.requests.handlers.screens.ItemsScreenHandler;
import com.quarano.server.requests.handlers.screens.NewsScreenHandler;
import com.quarano.server.requests.handlers.screens.OfferScreenHandler;
import com.quarano.server.requests.handlers.screens.OffersScreenHandler;
import com.quarano.server.requests.handlers.screens.OrderScreenHandler;
import com.quarano.server.requests.handlers.screens.OrdersScreenHandler;
import com.quarano.server.requests.handlers.screens.PriceScreenHandler;
import com.quarano.server.requests.handlers.screens.ProfileScreenHandler;
import com.quarano.server.requests.handlers.screens.ReviewsScreenHandler;
import com.quarano.server.requests.handlers.screens.SearchScreenHandler;
import com.quarano.server.requests.handlers.screens.UsersScreenHandler;
import com.quarano.server.requests.handlers.submits.SubmitBlockUserHandler;
import com.quarano.server.requests.handlers.submits.SubmitCommentHandler;
import com.quarano.server.requests.handlers.submits.SubmitDeleteCommentHandler;
import com.quarano.server.requests.handlers.submits.SubmitDeleteItemHandler;
import com.quarano.server.requests.handlers.submits.SubmitDeleteOfferHandler;
import com.quarano.server.requests.handlers.submits.SubmitFbLoginHandler;
import com.quarano.server.requests.handlers.submits.SubmitFollowHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormChangePassword;
import com.quarano.server.requests.handlers.submits.SubmitFormGiftHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormItemHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormLoginHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormProfileHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormRegisterHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormReviewHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormStoreOfferHandler;
import com.quarano.server.requests.handlers.submits.SubmitFormUserOfferHandler;
import com.quarano.server.requests.handlers.submits.SubmitGiftRequestHandler;
import com.quarano.server.requests.handlers.submits.SubmitHotOrNotHandler;
import com.quarano.server.requests.handlers.submits.SubmitLikeHandler;
import com.quarano.server.requests.handlers.submits.SubmitLogoutHandler;
import com.quarano.server.requests.handlers.submits.SubmitOrderStatusHandler;
import com.quarano.server.requests.handlers.submits.SubmitSaleHandler;
import com.quarano.server.requests.handlers.submits.SubmitSaveOfferHandler;
import com.quarano.server.requests.handlers.submits.SubmitSoldoutHandler;
import com.quarano.server.requests.handlers.submits.SubmitWantHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each constant builds its handler once, when the enum class loads, so all requests of a kind
 * share that handler object and any state it keeps.
 */
public enum ServerRequests {

    BUY_FORM(new BuyFormHandler()),

    ITEM_FORM(new ItemFormHandler()),

    UPDATE_ON_NOTIFICATION(new UpdateOnNotificationHandler()),

    UPDATE_FBIDS(new UpdateFbidsHandler()),

    UPDATE_VARIABLES(new UpdateVariablesHandler()),

    UPDATE_VARIABLES_BACKGROUND2(new UpdateVariablesBackground2Handler()),

    UPDATE_VARIABLES_BACKGROUND(new UpdateVariablesBackgroundHandler()),

    CATEGORIES_SCREEN(new CategoriesScreenHandler()),

    COMMENTS_SCREEN(new CommentsScreenHandler()),

    EXPLORE_SCREEN(new ExploreScreenHandler()),

    FEATURED_SCREEN(new FeaturedScreenHandler()),

    FOLLOW_SCREEN(new FollowScreenHandler()),

    GIFT_SCREEN(new GiftScreenHandler()),

    GIFTS_SCREEN(new GiftsScreenHandler()),

    HOME_SCREEN(new HomeScreenHandler()),

    ITEMS_SCREEN(new ItemsScreenHandler()),

    ITEM_SCREEN(new ItemScreenHandler()),

    NEWS_SCREEN(new NewsScreenHandler()),

    OFFER_SCREEN(new OfferScreenHandler()),

    OFFERS_SCREEN(new OffersScreenHandler()),

    ORDER_SCREEN(new OrderScreenHandler()),

    ORDERS_SCREEN(new OrdersScreenHandler()),

    PRICE_SCREEN(new PriceScreenHandler()),

    PROFILE_SCREEN(new ProfileScreenHandler()),

    REVIEWS_SCREEN(new ReviewsScreenHandler()),

    SEARCH_SCREEN(new SearchScreenHandler()),

    USERS_SCREEN(new UsersScreenHandler()),

    SUBMIT_BLOCK_USER(new SubmitBlockUserHandler()),

    SUBMIT_COMMENT(new SubmitCommentHandler()),

    SUBMIT_DELETE_COMMENT(new SubmitDeleteCommentHandler()),

    SUBMIT_DELETE_ITEM(new SubmitDeleteItemHandler()),

    SUBMIT_DELETE_STORE_OFFER(new SubmitDeleteOfferHandler()),

    SUBMIT_FB_LOGIN(new SubmitFbLoginHandler()),

    SUBMIT_FOLLOW(new SubmitFollowHandler()),

    SUBMIT_FORM_CHANGE_PASSWORD(new SubmitFormChangePassword()),

    SUBMIT_FORM_GIFT(new SubmitFormGiftHandler()),

    SUBMIT_FORM_ITEM(new SubmitFormItemHandler()),

    SUBMIT_FORM_LOGIN(new SubmitFormLoginHandler()),

    SUBMIT_FORM_PROFILE(new SubmitFormProfileHandler()),

    SUBMIT_FORM_REGISTER(new SubmitFormRegisterHandler()),

    SUBMIT_FORM_REVIEW(new SubmitFormReviewHandler()),

    SUBMIT_FORM_STORE_OFFER(new SubmitFormStoreOfferHandler()),

    SUBMIT_FORM_USER_OFFER(new SubmitFormUserOfferHandler()),

    SUBMIT_GIFT_REQUEST(new SubmitGiftRequestHandler()),

    SUBMIT_HOT_OR_NOT(new SubmitHotOrNotHandler()),

    SUBMIT_LIKE(new SubmitLikeHandler()),

    SUBMIT_LOGOUT(new SubmitLogoutHandler()),

    SUBMIT_ORDER_STATUS(new SubmitOrderStatusHandler()),

    SUBMIT_SALE(new SubmitSaleHandler()),

    SUBMIT_SAVE_STORE_OFFER(new SubmitSaveOfferHandler()),

    SUBMIT_SOLDOUT(new SubmitSoldoutHandler()),

    SUBMIT_WANT(new SubmitWantHandler());

    public final ServerRequestHandler handler;

    /**
     * Deferred requests waiting to be sent, keyed by kind and first argument. A put with a key
     * already present replaces the waiting instance: two likes with args[0] = 42 both use key
     * SUBMIT_LIKE_42, and only the later one is sent. The map is concurrent because handle writes
     * from callers while the loop removes.
     */
    private static final Map<String, RequestInstance> queue = new ConcurrentHashMap<String, RequestInstance>();

    private ServerRequests(ServerRequestHandler handler) {
        this.handler = handler;
    }

    static {
        // Runs once, when the enum class is initialized; the Runnable never returns, so this loop
        // keeps one executor task busy for the life of the process.
        U.runOnExecutorThread(new Runnable() {
            @Override
            public void run() {
                // Each pass sends at most one queued request, then sleeps 2000 ms. A backlog
                // drains at about one request per two seconds. Which key goes first follows
                // map order, not insertion order.
                while (true) {
                    // Only this loop removes entries, so a map seen non-empty here is still
                    // non-empty when next() is called on the key iterator.
                    if (!queue.isEmpty()) {
                        // The entry is removed before dispatch, so a request for the same key that
                        // arrives while this one is being sent is queued again rather than merged
                        // into it.
                        RequestInstance requestInstance = queue.remove(queue
                                .keySet().iterator().next());

                        // Any exception from dispatch is swallowed so the loop keeps running; the
                        // failing request is already out of the map and is not retried.
                        try {
                            // Dispatch calls the constant's handler directly, not
                            // ServerRequests.handle, which for these four kinds would only put the
                            // instance back in the map. Only these four kinds are ever queued, so
                            // the default branch is not reached.
                            switch (requestInstance.request) {
                            case SUBMIT_FOLLOW:
                                // The handler only posts work to the executor, so the loop does
                                // not wait for the server reply before sleeping.
                                SUBMIT_FOLLOW.handler.handle(requestInstance);
                                break;
                            case SUBMIT_HOT_OR_NOT:
                                SUBMIT_HOT_OR_NOT.handler.handle(requestInstance);
                                break;
                            case SUBMIT_LIKE:
                                SUBMIT_LIKE.handler.handle(requestInstance);
                                break;
                            case SUBMIT_WANT:
                                SUBMIT_WANT.handler.handle(requestInstance);
                                break;
                            default:
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }

                    // The sleep also runs when the map is empty, so a newly queued request can
                    // wait up to two seconds before it is sent.
                    U.sleep(2000);
                }
            }
        });
    }

    /**
     * The switch reads requestInstance.request, not this constant, to decide whether to defer. For
     * the four deferred kinds args must hold at least one element, or the index throws; args[0] is
     * joined by string concatenation, so a null gives the suffix null.
     */
    public void handle(RequestInstance requestInstance) {
        switch (requestInstance.request) {
        case SUBMIT_FOLLOW:
            // Each kind has its own key prefix, so a follow and a like on the same target, with
            // keys SUBMIT_FOLLOW_7 and SUBMIT_LIKE_7, do not replace each other.
            queue.put("SUBMIT_FOLLOW_" + requestInstance.args[0],
                    requestInstance);
            break;
        case SUBMIT_HOT_OR_NOT:
            queue.put("SUBMIT_HOT_OR_NOT_" + requestInstance.args[0],
                    requestInstance);
            break;
        case SUBMIT_LIKE:
            queue.put("SUBMIT_LIKE_" + requestInstance.args[0], requestInstance);
            break;
        case SUBMIT_WANT:
            queue.put("SUBMIT_WANT_" + requestInstance.args[0], requestInstance);
            break;
        default:
            // Sent at once through this constant's handler rather than that of
            // requestInstance.request; the two agree only when handle is called on the constant
            // matching the request.
            handler.handle(requestInstance);
            break;
        }
    }
}
