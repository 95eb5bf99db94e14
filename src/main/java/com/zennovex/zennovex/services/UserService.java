/*
 * Session and account operations of the signed-in user. The default methods derive the user, the
 * admin role and payment-method state from getSession alone, so an implementation only has to
 * supply the session. Every other call is either an Observable request or a void command.
 */
package com.zennovex.zennovex.services;

import com.zennovex.zennovex.models.CustomerCoupon;
import com.zennovex.zennovex.models.LoginToken;
import com.zennovex.zennovex.models.LoyaltyWash;
import com.zennovex.zennovex.models.PaymentMethod;
import com.zennovex.zennovex.models.Role;
import com.zennovex.zennovex.models.Session;
import com.zennovex.zennovex.models.Signup;
import com.zennovex.zennovex.models.Tokens;
import com.zennovex.zennovex.models.User;

import java.util.List;

import rx.Observable;

/**
 * The signed-in user's session and account. Java, since Kotlin callers use both the property and
 * the getter forms (session / getSession(), isAdmin / isAdmin()).
 */
public interface UserService {
    Observable<Boolean> isNetworkBusy();

    /** Emits the current tokens, and null after logout or a refused refresh. */
    Observable<Tokens> getTokenRefreshed();

    Session getSession();

    /**
     * Null when there is no session; every default below builds on this.
     */
    default User getUser() {
        Session session = getSession();
        return session == null ? null : session.getUser();
    }

    default boolean isAdmin() {
        User user = getUser();
        // Only the CustomerAdmin role counts, and a missing user is never an admin.
        return user != null && user.getRole() == Role.CustomerAdmin;
    }

    /**
     * True only when each link from user to customer, payment and payment method is non-null; any
     * missing step yields false instead of throwing.
     */
    default boolean getHasDefaultPaymentMethod() {
        User user = getUser();
        return user != null && user.getCustomer() != null && user.getCustomer().getPayment() != null
                && user.getCustomer().getPayment().getPaymentMethod() != null;
    }

    Observable<User> login(String username, String code, String loginToken);

    Observable<User> loginWithTokens(Tokens tokens);

    Observable<LoginToken> requestLoginCode(String username);

    void logout();

    Observable<User> self();

    Observable<User> cachedSelf();

    Observable<List<User>> users();

    Observable<User> createUser(User user);

    Observable<Object> removeUser(int userId);

    Observable<User> update(User user);

    Observable<User> createPaymentMethod(PaymentMethod paymentMethod);

    Observable<User> redeemCouponForCustomer(CustomerCoupon coupon);

    Observable<LoyaltyWash> getLoyaltyWashStatus();

    Observable<User> signup(Signup signup);

    void refreshToken();
}
