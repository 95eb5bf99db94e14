/*
 * Builds the single UIComponentService that this build's Dagger graph hands out, with per-activity
 * styling hooks already registered. A fresh UIComponentServiceImpl is created, and each activity
 * class in three lists, plus one class on its own, is registered with an ActivityHooks value.
 * Every value holds an onCreate lambda, and the second and third lists also add an onPostCreate
 * lambda. The onCreate lambdas set colours through their argument, while the onPostCreate lambdas
 * call makeRoomForActionBar on their receiver. No class appears in more than one list, so each of
 * the 41 activities gets exactly one registration here.
 */
package com.zennovex.zennovex_czech

import android.graphics.Color

import com.zennovex.zennovex.activities.booking.BookingActivity
import com.zennovex.zennovex.activities.booking.BookingConfirmationActivity
import com.zennovex.zennovex.activities.booking.BookingDetailsActivity
import com.zennovex.zennovex.activities.booking.BookingListActivity
import com.zennovex.zennovex.activities.equipment.AlprRecognizerActivity
import com.zennovex.zennovex.activities.equipment.EquipmentListActivity
import com.zennovex.zennovex.activities.equipment.QRCodeScannerActivity
import com.zennovex.zennovex.activities.equipment.SelectOperationOptionActivity
import com.zennovex.zennovex.activities.equipment.SelectVehicleActivity
import com.zennovex.zennovex.activities.login.LoginFailedActivity
import com.zennovex.zennovex.activities.login.SignupActivity
import com.zennovex.zennovex.activities.login.SignupAddCreditCardActivity
import com.zennovex.zennovex.activities.login.SignupAddVehicleActivity
import com.zennovex.zennovex.activities.login.SignupFlowActivity
import com.zennovex.zennovex.activities.login.SignupNotAllowedActivity
import com.zennovex.zennovex.activities.login.SignupTypeActivity
import com.zennovex.zennovex.activities.product.PurchaseProductFragmentActivity
import com.zennovex.zennovex.activities.site.SelectSiteActivity
import com.zennovex.zennovex.activities.site.ServiceActivity
import com.zennovex.zennovex.activities.site.SiteDetailsActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.activities.user.AddCreditCardActivity
import com.zennovex.zennovex.activities.user.AddVehicleActivity
import com.zennovex.zennovex.activities.user.BraintreePaymentConfirmationActivity
import com.zennovex.zennovex.activities.user.ChatActivity
import com.zennovex.zennovex.activities.user.ManageAccountActivity
import com.zennovex.zennovex.activities.user.ManageBillingActivity
import com.zennovex.zennovex.activities.user.ManageCreditCardActivity
import com.zennovex.zennovex.activities.user.ManageUserActivity
import com.zennovex.zennovex.activities.user.NotificationsActivity
import com.zennovex.zennovex.activities.user.PaymentHistoryActivity
import com.zennovex.zennovex.activities.user.RemoveVehicleActivity
import com.zennovex.zennovex.activities.user.SettingsActivity
import com.zennovex.zennovex.activities.user.StripePaymentConfirmationActivity
import com.zennovex.zennovex.activities.user.UserListActivity
import com.zennovex.zennovex.activities.user.VehicleListActivity
import com.zennovex.zennovex.activities.user.coupon.AddCouponActivity
import com.zennovex.zennovex.activities.user.coupon.AddCouponFlowActivity
import com.zennovex.zennovex.activities.user.coupon.CouponAppliedInfoActivity
import com.zennovex.zennovex.activities.user.coupon.SettingsAddCouponActivity
import com.zennovex.zennovex.activities.vehicle.AddVehicleFlowActivity
import com.zennovex.zennovex.services.ActivityHooks
import com.zennovex.zennovex.services.UIComponentService
import com.zennovex.zennovex.services.UIComponentServiceImpl

import dagger.Module
import dagger.Provides

import androidx.core.content.ContextCompat

import javax.inject.Singleton

/**
 * A Dagger module that contributes only the UI service binding. Because the component lists it
 * among its modules, the component can supply UIComponentService.
 */
@Module
class ZennovexCzechUIModule {
    @Provides
    @Singleton
    fun providesUIComponentService() : UIComponentService {
        // The service is created here and filled before it is returned, so whoever receives it
        // sees every registration at once. The lists hold Kotlin classes, and .java turns each one
        // into the Java Class that registerHooks takes. BookingList and BookingDetails get only
        // the white colours. BookingActivity and BookingConfirmation sit in the third list because
        // they also need makeRoomForActionBar.
        val service = UIComponentServiceImpl()

        // Screens with a white action bar icon and title
        arrayListOf(
                SiteListActivity::class,
                ManageAccountActivity::class,
                SiteDetailsActivity::class,
                SettingsActivity::class,
                ManageBillingActivity::class,
                EquipmentListActivity::class,
                QRCodeScannerActivity::class,
                AlprRecognizerActivity::class,
                UserListActivity::class,
                ManageUserActivity::class,
                VehicleListActivity::class,
                RemoveVehicleActivity::class,
                AddVehicleActivity::class,
                ManageCreditCardActivity::class,
                SelectSiteActivity::class,
                SelectVehicleActivity::class,
                SelectOperationOptionActivity::class,
                PurchaseProductFragmentActivity::class,
                AddCreditCardActivity::class,
                ChatActivity::class,
                NotificationsActivity::class,
                StripePaymentConfirmationActivity::class,
                BraintreePaymentConfirmationActivity::class,
                PaymentHistoryActivity::class,
                AddCouponActivity::class,
                SettingsAddCouponActivity::class,
                CouponAppliedInfoActivity::class,
                AddCouponFlowActivity::class,
                AddVehicleFlowActivity::class,
                BookingListActivity::class,
                BookingDetailsActivity::class
        ).forEach { activityClass ->
            service.registerHooks(activityClass.java, ActivityHooks(
                    onCreate = {
                        it.iconColor(Color.WHITE)
                        it.textColor(Color.WHITE)
                    }
            ))
        }

        // Login and signup screens: transparent action bar over the content
        arrayListOf(
                SignupAddCreditCardActivity::class,
                LoginFailedActivity::class,
                SignupNotAllowedActivity::class,
                SignupTypeActivity::class,
                SignupActivity::class,
                SignupAddVehicleActivity::class,
                SignupFlowActivity::class
        ).forEach { activityClass ->
            service.registerHooks(activityClass.java, ActivityHooks(
                    onCreate = {
                        it.backgroundColor(Color.TRANSPARENT)
                    },
                    onPostCreate = {
                        makeRoomForActionBar()
                    }
            ))
        }

        // Booking screens: white action bar icon and title, content below the action bar
        arrayListOf(
                BookingActivity::class,
                BookingConfirmationActivity::class
        ).forEach { activityClass ->
            service.registerHooks(activityClass.java, ActivityHooks(
                    onCreate = {
                        it.iconColor(Color.WHITE)
                        it.textColor(Color.WHITE)
                    },
                    onPostCreate = {
                        makeRoomForActionBar()
                    }
            ))
        }

        // ServiceActivity is registered on its own because its colour comes from a resource rather
        // than a constant. ContextCompat.getColor resolves R.color.colorEquipmentBackground
        // against the lambda's receiver, so this onCreate lambda must have a Context receiver;
        // this cannot refer to the module, which is not a Context. The hook sets only the
        // background and has no onPostCreate step.
        service.registerHooks(ServiceActivity::class.java, ActivityHooks(
                onCreate = {
                    it.backgroundColor(ContextCompat.getColor(this, R.color.colorEquipmentBackground))
                }
        ))

        // The service is returned with all registrations in place. Dagger keeps this instance for
        // the component's lifetime, so changes to these lists take effect only when a new
        // component is built.
        return service
    }
}
