/*
 * Shows a list of products for the user to pick one, switching between plan products and
 * pay-as-you-go products, or a single combined list while a coupon is present. createView copies
 * the view model's current product into a local selection and picks the starting option from the
 * first set of available options. onResume subscribes to the view model's products, which fill
 * three product subjects; the current option then picks one of them and refreshes the adapter.
 * Tapping a row only changes the local selection, and the confirm button writes it back to the
 * view model and notifies the listener.
 */
package com.zennovex.zennovex.fragments.product

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.R
import com.zennovex.zennovex.adapters.generic_recycler_adapter.GenericRecyclerAdapter
import com.zennovex.zennovex.adapters.generic_recycler_adapter.adapter
import com.zennovex.zennovex.databinding.FragmentSelectProductBinding
import com.zennovex.zennovex.extensions.bundle.putNullableObject
import com.zennovex.zennovex.extensions.number.formatPrice
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.rxjava.whileSubscribedSetTrue
import com.zennovex.zennovex.extensions.string.currencySymbol
import com.zennovex.zennovex.extensions.textView.setVisibleText
import com.zennovex.zennovex.fragments.UiFlowFragment
import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.ProductService
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.utils.ObsField
import com.zennovex.zennovex.view_models.product.ProductData
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import com.zennovex.zennovex.views.SuperTextView

import javax.inject.Inject

import rx.Observable
import rx.subjects.BehaviorSubject

class SelectProductFragment : UiFlowFragment() {

    @Inject
    protected lateinit var config: Configuration

    @Inject
    protected lateinit var productService: ProductService

    /**
     * Required, and currentSubscription dereferences it with !!, so the fragment must be built
     * through newInstance, which stores the input under the same key.
     */
    @IntentExtra(value = EXTRA_IN_INPUT, required = true)
    private var input: SelectProductInput? = null

    /**
     * When this is null, confirming only stores the product in the view model.
     */
    var listener: SelectProductListener? = null

    private lateinit var binding: FragmentSelectProductBinding
    private val list: RecyclerView get() = binding.list
    private val subtitle: TextView get() = binding.subtitle
    private val infoText: TextView get() = binding.infoText
    private val confirmButton: View get() = binding.confirmButton
    private val confirmUpgradeDisclaimer: TextView get() = binding.confirmUpgradeDisclaimer
    private val optionLayout: ViewGroup get() = binding.optionSelectorLayout.optionSelectorLayout
    private val optionSwitch: SwitchCompat get() = binding.optionSelectorLayout.optionSwitch
    private val optionMonthly: SuperTextView get() = binding.optionSelectorLayout.optionMonthly
    private val optionPayg: SuperTextView get() = binding.optionSelectorLayout.optionPayg
    private val optionInfoText: SuperTextView get() = binding.optionInfoText

    /**
     * Throws if input was never filled in.
     */
    private val currentSubscription: OperationPermission? get() = input!!.currentSubscription

    interface SelectProductListener {
        fun onProductSelected(product: Product)
    }

    /**
     * All appears only while a coupon is present; otherwise availableOptions offers Plans and/or
     * PayAsYouGoProducts.
     */
    enum class ProductOption { All, Plans, PayAsYouGoProducts }

    @Persistent
    private val selectedProduct = ObsField<Product?>(null)
    /**
     * Emits true only for a non-null product with a positive id; onResume uses it to enable the
     * confirm button, which is what makes the !! in its click handler hold.
     */
    private val isSelectionValidObs = selectedProduct.obs.map { it != null && it.id > 0 }

    @Persistent
    private val currentOptionSubject = BehaviorSubject.create<ProductOption>()
    /**
     * distinctUntilChanged keeps a repeated option from restarting the fade and swapping the list
     * again.
     */
    private val currentOption = currentOptionSubject.distinctUntilChanged()
    /**
     * These three are fed from viewModel.products. As BehaviorSubjects they replay their latest
     * list, so switching the option shows the cached list at once.
     */
    private val planProducts = BehaviorSubject.create<List<ProductData>>()
    private val paygProducts = BehaviorSubject.create<List<ProductData>>()
    private val allProducts = BehaviorSubject.create<List<ProductData>>()
    private val adapter: GenericRecyclerAdapter = adapter {
        simpleItemType {
            onBind {
                // The checkmark compares the primary product's id, while updateProductList matches
                // on productWithoutCoupon's id.
                val product = (item as ProductData).primaryProduct()
                val currency = product.currency.currencySymbol()
                // isInvisible keeps the checkmark's space in the row, so rows keep the same layout
                // whether or not they are selected.
                imageView(R.id.selected_checkmark).isInvisible = selectedProductId != product.id

                textView(R.id.title).text = product.name
                textView(R.id.detail).text = product.description

                // Pay-as-you-go is checked first, so a product flagged as both pay-as-you-go and
                // plan gets the pay-as-you-go format; plans show their monthly price.
                val priceText = when {
                    product.isPayAsYouGo -> getString(R.string.activity_select_product_payg_price_format, product.priceForShowing(config).formatPrice(), currency)
                    product.isPlan -> getString(R.string.activity_select_product_price_format, product.monthlyPriceForShowing(config).formatPrice(), currency)
                    else -> getString(R.string.activity_select_product_single_price_format, product.priceForShowing(config).formatPrice(), currency)
                }

                textView(R.id.right_overlay_text).text = priceText

                val rightOverlayFullPriceText = textView(R.id.right_overlay_full_price_text)
                // The struck-through full price appears only when the coupon changes this item's
                // price.
                rightOverlayFullPriceText.isVisible = (item as ProductData).couponAffectsPrice()
                if ((item as ProductData).couponAffectsPrice()) {
                    val fullPrice = when {
                        // Plans compare against the normal price and other products against the
                        // normal single price.
                        product.isPlan -> (item as ProductData).normalPriceForShowing(config)
                        else -> (item as ProductData).normalSinglePriceShowing(config)
                    }
                    // the price without coupon is shown struck through
                    rightOverlayFullPriceText.paintFlags = rightOverlayFullPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    rightOverlayFullPriceText.text = getString(R.string.activity_select_product_full_price_format, fullPrice.formatPrice(), currency)
                }
            }
            // A tap only changes the local selection; nothing reaches the view model until
            // confirm.
            onClick { selectedProduct.value = (item as ProductData).primaryProduct() }
        }
    }

    private val selectedProductId get() = selectedProduct.value?.id
    /**
     * A coupon counts as present only when it has a non-null name.
     */
    private val hasCoupon: Observable<Boolean> get() = viewModel.coupon.obs.map { it?.name != null }
    /**
     * Throws if either the provider or its productViewModel is null.
     */
    override val viewModel: ProductSelectorViewModel get() = viewModelProvider!!.uiFlowViewModels.productViewModel!!

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentSelectProductBinding.inflate(inflater, container, false)

        // Seeds the local selection so a product chosen earlier comes up preselected.
        val product = viewModel.selectedProduct.value
        selectedProduct.value = product

        setupList()

        subtitle.isVisible = true

        confirmButton.setOnClickListener { finishWithSelection(selectedProduct.value!!) }

        // From PayAsYouGoProducts the toggle goes to Plans; from Plans, All or no value yet it
        // goes to PayAsYouGoProducts.
        optionLayout.setOnClickListener {
            val currentOption = currentOptionSubject.value
            val newOption = when (currentOption) {
                ProductOption.PayAsYouGoProducts -> ProductOption.Plans
                else -> ProductOption.PayAsYouGoProducts
            }
            currentOptionSubject.onNext(newOption)
        }

        // Only the first set of options is used. combineLatest waits until the plan and
        // pay-as-you-go subjects have both emitted, which happens once onResume loads products.
        // The preselected product's option wins, even with a coupon. Otherwise the first available
        // option is used, then Plans. Example: nothing preselected, no coupon, no plans and some
        // pay-as-you-go products gives [PayAsYouGoProducts], so that option is chosen.
        availableOptions
            .take(1)
            .lifeCycleCreateDestroy(this)
            .map { productOption(product) ?: it.firstOrNull() ?: ProductOption.Plans }
            .subscribe { currentOptionSubject.onNext(it) }

        list.itemAnimator = null

        return binding.root
    }

    /**
     * Returns null for products that are neither plan nor pay-as-you-go, so the caller falls back
     * to the available options.
     */
    private fun productOption(product: Product?): ProductOption? {
        return when {
            product == null -> null
            product.isPlan -> ProductOption.Plans
            product.isPayAsYouGo -> ProductOption.PayAsYouGoProducts
            else -> null
        }
    }

    override fun onResume() {
        super.onResume()

        isSelectionValidObs
            .lifeCycleResumePause(this)
            .subscribe { confirmButton.isEnabled = it }

        // loadingSubject stays true while this subscription is active. Each load pushes all three
        // lists, so the option currently shown is refreshed by the switchMap below.
        viewModel.products
            .lifeCycleResumePause(this)
            .whileSubscribedSetTrue(loadingSubject)
            .subscribe({
                planProducts.onNext(it?.plans)
                paygProducts.onNext(it?.payAsYouGo)
                allProducts.onNext(it?.all)
            }) { defaultErrorHandler(baseActivity, it) }

        // The toggle is shown only when both plans and pay-as-you-go products exist. With a coupon
        // the list is [All], so it stays hidden.
        availableOptions
            .lifeCycleResumePause(this)
            .map { it.size == 2 && it.contains(ProductOption.Plans) && it.contains(ProductOption.PayAsYouGoProducts) }
            .subscribe { optionLayout.isVisible = it }

        // The fade starts before the list changes. switchMap drops the old source, so only the
        // selected option's subject updates the adapter afterwards.
        currentOption.lifeCycleResumePause(this)
            .doOnNext { TransitionManager.beginDelayedTransition(binding.root, Fade()) }
            .switchMap {
                when (it) {
                    ProductOption.PayAsYouGoProducts -> paygProducts
                    ProductOption.All -> allProducts
                    else -> planProducts
                }
            }
            .subscribe { updateProductList(it) }

        // All maps to false here, so it looks the same as Plans: the monthly label is enabled and
        // the switch is off.
        currentOption.lifeCycleResumePause(this)
            .map { it == ProductOption.PayAsYouGoProducts }
            .subscribe {
                optionMonthly.isEnabled = !it
                optionPayg.isEnabled = it
                optionSwitch.isChecked = it
            }

        currentOption.lifeCycleResumePause(this)
            .map {
                // All has no info text; 0 marks that case and becomes an empty string below.
                when (it) {
                    ProductOption.PayAsYouGoProducts -> R.string.activity_select_product_option_payg_info
                    ProductOption.All -> 0
                    ProductOption.Plans -> R.string.activity_select_product_option_monthly_info
                }
            }
            .map { if (it != 0) getString(it) else "" }
            .subscribe { optionInfoText.setVisibleText(it) }

        // When showUpgradeDisclaimer is off, nothing passes the filter, so the disclaimer keeps
        // whatever visibility the layout gives it.
        selectedProduct.obs
            .lifeCycleResumePause(this)
            .filter { config.showUpgradeDisclaimer }
            .filter { it != null }
            .map { product ->
                val currentSubscription = currentSubscription
                // The disclaimer appears only when the selected product is a plan and there is a
                // current subscription. Example: a current product priced 10 and a selected plan
                // priced 15 shows it.
                if (currentSubscription == null || !product!!.isPlan) {
                    false
                } else {
                    product.priceForShowing(config) > currentSubscription.product?.priceForShowing(config)
                }
            }
            .subscribe { confirmUpgradeDisclaimer.isVisible = it }

        hasCoupon
            .lifeCycleResumePause(this)
            .subscribe {
                if (it) {
                    subtitle.setText(R.string.activity_select_product_subtitle_with_coupon)
                    infoText.setText(R.string.activity_select_product_info_with_coupon)
                } else {
                    subtitle.setText(R.string.activity_select_product_subtitle)
                    infoText.setText(R.string.activity_select_product_info)
                }
            }
    }

    private fun setupList() {
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
    }

    private fun finishWithSelection(product: Product) {
        // The view model is updated before the listener is called, so the listener already sees
        // the new product.
        viewModel.selectedProduct.value = product
        listener?.onProductSelected(product)
    }

    private fun updateProductList(products: List<ProductData>) {
        // indexOfFirst gives -1 when the selected product is not in the new list, including when
        // nothing is selected.
        val selectedIndex = products.indexOfFirst { it.productWithoutCoupon.id == selectedProductId }
        adapter.setItems(products)
        adapter.selectedIndex = selectedIndex
    }

    /**
     * Each access builds a new combineLatest. It emits once all three sources have emitted, then
     * again whenever any of them changes.
     */
    private val availableOptions get(): Observable<List<ProductOption>> {
        return Observable.combineLatest(planProducts, paygProducts, hasCoupon) { plan, payg, hasCoupon ->
            val options = mutableListOf<ProductOption>()
            if (hasCoupon) {
                // with a coupon, only All options are visible
                options += ProductOption.All
            } else {
                if (plan.isNotEmpty()) {
                    options += ProductOption.Plans
                }
                if (payg.isNotEmpty()) {
                    options += ProductOption.PayAsYouGoProducts
                }
            }

            options
        }
    }

    companion object {

        const val TAG = "SelectProduct"

        private const val EXTRA_IN_INPUT = "selectProductInput"

        /**
         * The input goes into the arguments bundle under EXTRA_IN_INPUT, the key named by the
         * input field's annotation.
         */
        fun newInstance(input: SelectProductInput): SelectProductFragment {
            return SelectProductFragment().apply {
                arguments = Bundle().apply {
                    putNullableObject(EXTRA_IN_INPUT, input)
                }
            }
        }
    }
}
