/*
 * Catalogues every request the client can issue as an enum constant that carries one handler
 * object, a default ignore-push flag and an optional minimum argument count. A caller picks a
 * constant and calls execute, executePush, executeIgnorePush or create with a variable argument
 * list. Each of these pads a short list with trailing nulls up to the minimum and wraps the
 * constant, a flag and the arguments in a new RequestInstance. It then either runs that instance
 * or returns it. The enum's own fields are final and are set once, when the class initialises.
 */
package com.quarano.logic.requests;

import com.quarano.logic.requests.handlers.actions.BackHandler;
import com.quarano.logic.requests.handlers.actions.InviteFriendsActionHandler;
import com.quarano.logic.requests.handlers.actions.NothingHandler;
import com.quarano.logic.requests.handlers.actions.OpenDrawerHandler;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.requests.handlers.actions.RefreshHandler;
import com.quarano.logic.requests.handlers.actions.RunnableHandler;
import com.quarano.logic.requests.handlers.actions.SilentRefreshHandler;
import com.quarano.logic.requests.handlers.forms.BuyFormHandler;
import com.quarano.logic.requests.handlers.forms.ChangePasswordFormHandler;
import com.quarano.logic.requests.handlers.forms.GiftFormHandler;
import com.quarano.logic.requests.handlers.forms.ItemDeliveryOptionsFormHandler;
import com.quarano.logic.requests.handlers.forms.ItemFormHandler;
import com.quarano.logic.requests.handlers.forms.LoginFormHandler;
import com.quarano.logic.requests.handlers.forms.PickUpAddressFormHandler;
import com.quarano.logic.requests.handlers.forms.ProfileFormHandler;
import com.quarano.logic.requests.handlers.forms.RegisterFormHandler;
import com.quarano.logic.requests.handlers.forms.ReviewFormHandler;
import com.quarano.logic.requests.handlers.forms.StoreOfferFormHandler;
import com.quarano.logic.requests.handlers.forms.UserOfferFormHandler;
import com.quarano.logic.requests.handlers.onclient.CameraScreenHandler;
import com.quarano.logic.requests.handlers.onclient.CategoriesFilterScreenHandler;
import com.quarano.logic.requests.handlers.onclient.FirstScreenHandler;
import com.quarano.logic.requests.handlers.onclient.ImageScreenHandler;
import com.quarano.logic.requests.handlers.onclient.InviteFriendsScreenHandler;
import com.quarano.logic.requests.handlers.onclient.SettingsScreenHandler;
import com.quarano.logic.requests.handlers.onserver.CategoriesScreenHandler;
import com.quarano.logic.requests.handlers.onserver.CommentsScreenHandler;
import com.quarano.logic.requests.handlers.onserver.ExploreScreenHandler;
import com.quarano.logic.requests.handlers.onserver.FeaturedScreenHandler;
import com.quarano.logic.requests.handlers.onserver.FollowScreenHandler;
import com.quarano.logic.requests.handlers.onserver.GiftScreenHandler;
import com.quarano.logic.requests.handlers.onserver.GiftsScreenHandler;
import com.quarano.logic.requests.handlers.onserver.HomeScreenHandler;
import com.quarano.logic.requests.handlers.onserver.ItemScreenHandler;
import com.quarano.logic.requests.handlers.onserver.ItemsScreenHandler;
import com.quarano.logic.requests.handlers.onserver.NewsScreenHandler;
import com.quarano.logic.requests.handlers.onserver.OfferScreenHandler;
import com.quarano.logic.requests.handlers.onserver.OffersScreenHandler;
import com.quarano.logic.requests.handlers.onserver.OrderScreenHandler;
import com.quarano.logic.requests.handlers.onserver.OrdersScreenHandler;
import com.quarano.logic.requests.handlers.onserver.PriceScreenHandler;
import com.quarano.logic.requests.handlers.onserver.ProfileScreenHandler;
import com.quarano.logic.requests.handlers.onserver.ReviewsScreenHandler;
import com.quarano.logic.requests.handlers.onserver.SearchScreenHandler;
import com.quarano.logic.requests.handlers.onserver.UpdateFbidsHandler;
import com.quarano.logic.requests.handlers.onserver.UpdateOnNotificationHandler;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackground2Handler;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackgroundHandler;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesHandler;
import com.quarano.logic.requests.handlers.onserver.UsersScreenHandler;
import com.quarano.logic.requests.handlers.selections.SelectionCategoriesHandler;
import com.quarano.logic.requests.handlers.selections.SelectionCurrencyHandler;
import com.quarano.logic.requests.handlers.selections.SelectionFollowingHandler;
import com.quarano.logic.requests.handlers.selections.SelectionFollowingsHandler;
import com.quarano.logic.requests.handlers.selections.SelectionLocationsHandler;
import com.quarano.logic.requests.handlers.selections.SelectionPropertiesHandler;
import com.quarano.logic.requests.handlers.selections.SelectionSearchLocationHandler;
import com.quarano.logic.requests.handlers.submits.SubmitBlockUserHandler;
import com.quarano.logic.requests.handlers.submits.SubmitBuyRequestHandler;
import com.quarano.logic.requests.handlers.submits.SubmitCommentHandler;
import com.quarano.logic.requests.handlers.submits.SubmitDeleteCommentHandler;
import com.quarano.logic.requests.handlers.submits.SubmitDeleteItemHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFbLoginHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFbStateHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFollowHandler;
import com.quarano.logic.requests.handlers.submits.SubmitForgotPasswordHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormChangePasswordHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormGiftHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormItemHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormLoginHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormProfileHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormRegisterHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormReviewHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormStoreOfferHandler;
import com.quarano.logic.requests.handlers.submits.SubmitFormUserOfferHandler;
import com.quarano.logic.requests.handlers.submits.SubmitGiftRequestHandler;
import com.quarano.logic.requests.handlers.submits.SubmitHotOrNotHandler;
import com.quarano.logic.requests.handlers.submits.SubmitInviteFriendsHandler;
import com.quarano.logic.requests.handlers.submits.SubmitLikeHandler;
import com.quarano.logic.requests.handlers.submits.SubmitLocationHandler;
import com.quarano.logic.requests.handlers.submits.SubmitLogoutHandler;
import com.quarano.logic.requests.handlers.submits.SubmitOrderStatusHandler;
import com.quarano.logic.requests.handlers.submits.SubmitSaleHandler;
import com.quarano.logic.requests.handlers.submits.SubmitSaveStoreOfferHandler;
import com.quarano.logic.requests.handlers.submits.SubmitShareHandler;
import com.quarano.logic.requests.handlers.submits.SubmitSoldoutHandler;
import com.quarano.logic.requests.handlers.submits.SubmitStoreDeleteOfferHandler;
import com.quarano.logic.requests.handlers.submits.SubmitWantHandler;

/**
 * Constants are grouped by the handler package they draw on: actions, forms, on-client screens,
 * on-server screens, selections and submits. Constants given only two arguments use the shorter
 * constructor and so never get padding.
 */
public enum Requests {

    /**
     * Action constants: each uses true as its default flag and has no minimum argument count.
     */
    BACK(new BackHandler(), true),
    INVITE_FRIENDS_ACTION(new InviteFriendsActionHandler(), true),
    NOTHING(new NothingHandler(), true),
    OPEN_DRAWER(new OpenDrawerHandler(), true),
    REDIRECT(new RedirectHandler(), true),
    REFRESH(new RefreshHandler(), true),
    RUNNABLE(new RunnableHandler(), true),
    SILENT_REFRESH(new SilentRefreshHandler(), true),

    /**
     * Form constants: each defaults the flag to false. Only BUY_FORM has a minimum, so
     * BUY_FORM.execute(x) builds an 18-slot array with x in slot 0 and nulls in slots 1 to 17.
     */
    BUY_FORM(new BuyFormHandler(), false, 18),
    CHANGE_PASSWORD_FORM(new ChangePasswordFormHandler(), false),
    ITEM_DELIVERY_OPTIONS_FORM(new ItemDeliveryOptionsFormHandler(), false),
    ITEM_FORM(new ItemFormHandler(), false),
    ITEM_GIFT_FORM(new GiftFormHandler(), false),
    LOGIN_FORM(new LoginFormHandler(), false),
    PICKUP_ADDRESS_FORM(new PickUpAddressFormHandler(), false),
    PROFILE_FORM(new ProfileFormHandler(), false),
    REGISTER_FORM(new RegisterFormHandler(), false),
    REVIEW_FORM(new ReviewFormHandler(), false),
    STORE_OFFER_FORM(new StoreOfferFormHandler(), false),
    USER_OFFER_FORM(new UserOfferFormHandler(), false),

    /**
     * Screens from the onclient handler package. CATEGORIES_FILTER_SCREEN is the only one here
     * whose default flag is true, and none of them sets a minimum.
     */
    CAMERA_SCREEN(new CameraScreenHandler(), false),
    CATEGORIES_FILTER_SCREEN(new CategoriesFilterScreenHandler(), true),
    FIRST_SCREEN(new FirstScreenHandler(), false),
    IMAGE_SCREEN(new ImageScreenHandler(), false),
    INVITE_FRIENDS_SCREEN(new InviteFriendsScreenHandler(), false),
    SETTINGS_SCREEN(new SettingsScreenHandler(), false),

    /**
     * Screens and updates from the onserver handler package. Minimums here run from 1 to 5.
     * SEARCH_SCREEN and every constant starting with UPDATE_ default the flag to true, and the
     * rest default it to false.
     */
    CATEGORIES_SCREEN(new CategoriesScreenHandler(), false),
    COMMENTS_SCREEN(new CommentsScreenHandler(), false),
    EXPLORE_SCREEN(new ExploreScreenHandler(), false, 1),
    FEATURED_SCREEN(new FeaturedScreenHandler(), false, 2),
    FOLLOW_SCREEN(new FollowScreenHandler(), false),
    GIFT_SCREEN(new GiftScreenHandler(), false),
    GIFTS_SCREEN(new GiftsScreenHandler(), false, 1),
    HOME_SCREEN(new HomeScreenHandler(), false, 2),
    ITEMS_SCREEN(new ItemsScreenHandler(), false, 3),
    ITEM_SCREEN(new ItemScreenHandler(), false, 3),
    NEWS_SCREEN(new NewsScreenHandler(), false, 2),
    OFFER_SCREEN(new OfferScreenHandler(), false),
    OFFERS_SCREEN(new OffersScreenHandler(), false, 1),
    ORDER_SCREEN(new OrderScreenHandler(), false),
    ORDERS_SCREEN(new OrdersScreenHandler(), false, 2),
    PRICE_SCREEN(new PriceScreenHandler(), false),
    PROFILE_SCREEN(new ProfileScreenHandler(), false, 5),
    REVIEWS_SCREEN(new ReviewsScreenHandler(), false, 1),
    SEARCH_SCREEN(new SearchScreenHandler(), true, 2),
    UPDATE_FBIDS(new UpdateFbidsHandler(), true, 1),
    UPDATE_ON_NOTIFICATION(new UpdateOnNotificationHandler(), true),
    UPDATE_VARIABLES(new UpdateVariablesHandler(), true),
    UPDATE_VARIABLES_BACKGROUND2(new UpdateVariablesBackground2Handler(), true),
    UPDATE_VARIABLES_BACKGROUND(new UpdateVariablesBackgroundHandler(), true),
    USERS_SCREEN(new UsersScreenHandler(), false, 2),

    /**
     * Selection constants, none with a minimum. Only SELECTION_CURRENCY and
     * SELECTION_SEARCH_LOCATION default the flag to true.
     */
    SELECTION_CATEGORIES(new SelectionCategoriesHandler(), false),
    SELECTION_CURRENCY(new SelectionCurrencyHandler(), true),
    SELECTION_FOLLOWING(new SelectionFollowingHandler(), false),
    SELECTION_FOLLOWINGS(new SelectionFollowingsHandler(), false),
    SELECTION_LOCATIONS(new SelectionLocationsHandler(), false),
    SELECTION_PROPERTIES(new SelectionPropertiesHandler(), false),
    SELECTION_SEARCH_LOCATION(new SelectionSearchLocationHandler(), true),

    /**
     * Submit constants: all default the flag to true. Minimums range from 2 to 21, the largest
     * being on SUBMIT_FORM_ITEM, and those without one pass their arguments through unchanged.
     */
    SUBMIT_BLOCK_USER(new SubmitBlockUserHandler(), true, 2),
    SUBMIT_BUY_REQUEST(new SubmitBuyRequestHandler(), true),
    SUBMIT_COMMENT(new SubmitCommentHandler(), true),
    SUBMIT_DELETE_COMMENT(new SubmitDeleteCommentHandler(), true),
    SUBMIT_DELETE_ITEM(new SubmitDeleteItemHandler(), true),
    SUBMIT_DELETE_STORE_OFFER(new SubmitStoreDeleteOfferHandler(), true),
    SUBMIT_FB_LOGIN(new SubmitFbLoginHandler(), true, 11),
    SUBMIT_FB_STATE(new SubmitFbStateHandler(), true),
    SUBMIT_FOLLOW(new SubmitFollowHandler(), true),
    SUBMIT_FORGOT_PASSWORD(new SubmitForgotPasswordHandler(), true),
    SUBMIT_FORM_CHANGE_PASSWORD(new SubmitFormChangePasswordHandler(), true, 3),
    SUBMIT_FORM_GIFT(new SubmitFormGiftHandler(), true, 4),
    SUBMIT_FORM_ITEM(new SubmitFormItemHandler(), true, 21),
    SUBMIT_FORM_LOGIN(new SubmitFormLoginHandler(), true, 2),
    SUBMIT_FORM_STORE_OFFER(new SubmitFormStoreOfferHandler(), true, 12),
    SUBMIT_FORM_PROFILE(new SubmitFormProfileHandler(), true, 13),
    SUBMIT_FORM_REGISTER(new SubmitFormRegisterHandler(), true, 10),
    SUBMIT_FORM_USER_OFFER(new SubmitFormUserOfferHandler(), true, 2),
    SUBMIT_GIFT_REQUEST(new SubmitGiftRequestHandler(), true),
    SUBMIT_HOT_OR_NOT(new SubmitHotOrNotHandler(), true, 2),
    SUBMIT_INVITE_FRIENDS(new SubmitInviteFriendsHandler(), true),
    SUBMIT_LIKE(new SubmitLikeHandler(), true, 2),
    SUBMIT_LOCATION(new SubmitLocationHandler(), true),
    SUBMIT_LOGOUT(new SubmitLogoutHandler(), true),
    SUBMIT_ORDER_STATUS(new SubmitOrderStatusHandler(), true, 4),
    SUBMIT_FORM_REVIEW(new SubmitFormReviewHandler(), true, 5),
    SUBMIT_SALE(new SubmitSaleHandler(), true, 2),
    SUBMIT_SAVE_STORE_OFFER(new SubmitSaveStoreOfferHandler(), true),
    SUBMIT_SHARE(new SubmitShareHandler(), true),
    SUBMIT_SOLDOUT(new SubmitSoldoutHandler(), true, 2),
    SUBMIT_WANT(new SubmitWantHandler(), true, 2);

    /**
     * Created once per constant when the enum class initialises and never replaced, since the
     * field is final.
     */
    public final RequestHandler handler;
    /**
     * Default ignore-push flag handed to RequestInstance by execute, executeIgnorePush and create.
     * executePush does not use it and passes false instead.
     */
    public final boolean defaultIgonrPush;
    /**
     * Minimum length of the argument array. The -1 set by the two-argument constructor disables
     * padding, because no array length is below -1.
     */
    private final int minArgs;

    Requests(RequestHandler handler, boolean ignorePush) {
        this.handler = handler;
        this.defaultIgonrPush = ignorePush;
        this.minArgs = -1;
    }

    /**
     * Used by constants whose argument array must reach minArgs slots. Callers may pass fewer
     * arguments, and the missing trailing slots arrive as null.
     */
    Requests(RequestHandler handler, boolean ignorePush, int minArgs) {
        this.handler = handler;
        this.defaultIgonrPush = ignorePush;
        this.minArgs = minArgs;
    }

    /**
     * Runs the request with the constant's default flag. An argument list longer than minArgs is
     * passed through as is, never truncated; for example, SUBMIT_LIKE.execute(a, b, c) keeps all
     * three.
     */
    public final void execute(Object... args) {
        // args itself must not be null, or reading its length throws NullPointerException. Calling
        // with no arguments gives an empty array, which for ITEMS_SCREEN is padded to three nulls.
        if (args.length < minArgs) {
            Object[] newArgs = new Object[minArgs];
            // Copies the given arguments into the front of the new array and leaves the remaining
            // slots null. The caller's array is not written to.
            System.arraycopy(args, 0, newArgs, 0, args.length);
            new RequestInstance(this, defaultIgonrPush, newArgs).execute();
        } else {
            // At or above the minimum, the caller's own array is handed over without copying, so
            // later changes the caller makes to it are visible to the instance.
            new RequestInstance(this, defaultIgonrPush, args).execute();
        }
    }

    /**
     * Uses the same padding as execute but always builds the instance with false as its flag,
     * overriding defaultIgonrPush, and then calls execute on it.
     */
    public final void executePush(Object... args) {
        if (args.length < minArgs) {
            Object[] newArgs = new Object[minArgs];
            System.arraycopy(args, 0, newArgs, 0, args.length);
            new RequestInstance(this, false, newArgs).execute();
        } else {
            new RequestInstance(this, false, args).execute();
        }
    }

    /**
     * Keeps the default flag in the instance but calls executeIgnorePush on it instead of execute.
     */
    public final void executeIgnorePush(Object... args) {
        if (args.length < minArgs) {
            Object[] newArgs = new Object[minArgs];
            System.arraycopy(args, 0, newArgs, 0, args.length);
            new RequestInstance(this, defaultIgonrPush, newArgs).executeIgnorePush();
        } else {
            new RequestInstance(this, defaultIgonrPush, args).executeIgnorePush();
        }
    }

    /**
     * Builds and pads the instance exactly as execute does but returns it without running it, so
     * the caller decides when and how to run it.
     */
    public final RequestInstance create(Object... args) {
        if (args.length < minArgs) {
            Object[] newArgs = new Object[minArgs];
            System.arraycopy(args, 0, newArgs, 0, args.length);
            return new RequestInstance(this, defaultIgonrPush, newArgs);
        }
        return new RequestInstance(this, defaultIgonrPush, args);
    }

}
