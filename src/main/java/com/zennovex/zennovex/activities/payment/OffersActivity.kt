/*
 * Shows the offers screen: it binds the loyalty wash view model to the layout, turns on link spans
 * in the carpay description and fills the main description with an intro string followed by a
 * bulleted list of payment methods. The action bar gets its title and no elevation. Each time the
 * screen resumes, the loyalty wash state is refreshed for the Offers context.
 */
package com.zennovex.zennovex.activities.payment

import android.text.SpannableStringBuilder
import androidx.databinding.DataBindingUtil
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.databinding.ActivityOffersBinding
import com.zennovex.zennovex.extensions.textView.enableLinkSpans
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.BulletTextUtil
import com.zennovex.zennovex.view_models.discount.LoyaltyWashHelper
import com.zennovex.zennovex.view_models.discount.ScreenContext
import javax.inject.Inject

class OffersActivity : BaseActivity() {
	@Inject protected lateinit var loyaltyWashHelper: LoyaltyWashHelper
	/**
	 * The layout is set as content only on first access, which here is the first line of
	 * createView.
	 */
	private val binding: ActivityOffersBinding by lazy { DataBindingUtil.setContentView<ActivityOffersBinding>(this, R.layout.activity_offers) }

	override fun createView() {
		binding.loyaltyVm = loyaltyWashHelper.loyaltyWashViewModel
		binding.carpayDescription.enableLinkSpans()
		binding.description.text = createDescription()
	}

	/**
	 * SpannableStringBuilder keeps any styling from getText and the bullet spans from the list,
	 * which a plain String would drop.
	 */
	private fun createDescription(): CharSequence {
		val bulletPointMargin = resources.getDimensionPixelOffset(R.dimen.margin_small)
		val text: CharSequence = getText(R.string.activity_offers_description)
		val items: CharSequence = BulletTextUtil.makeBulletListFromStringArrayResource(bulletPointMargin, this, R.array.activity_offers_payment_methods)
		val sb = SpannableStringBuilder()
		sb.append(text).append('\n')
		sb.append(items)
		return sb
	}

	override fun onActionBarConfigure(abManager: ActionBarManager) {
		super.onActionBarConfigure(abManager)
		abManager.title(R.string.activity_offers_title).elevation(0)
	}

	override fun onResume() {
		super.onResume()
		// Runs on every resume, so the loyalty data is refreshed when the user comes back to this
		// screen, not only when it is created.
		loyaltyWashHelper.updateLoyaltyWash(this, ScreenContext.Offers)
	}
}
