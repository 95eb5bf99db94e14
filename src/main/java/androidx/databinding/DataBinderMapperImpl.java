/*
 * Builds the data-binding object for a layout from its resource id and the tag on its root view,
 * and answers the reverse lookups the binding runtime asks for. Two tables drive getDataBinder:
 * INTERNAL_LAYOUT_ID_LOOKUP turns an R.layout id into a local code from 1 to 6, and
 * InnerLayoutIdLookup turns a root tag into the R.layout id it belongs to. A binding is created
 * only when the id is known and the view's tag maps back to that same id. getLayoutId uses the tag
 * table alone, and convertBrIdToString maps BR variable ids to their names.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.databinding.ActivityOffersBindingImpl;
import com.zennovex.zennovex.databinding.ActivitySiteListBindingImpl;
import com.zennovex.zennovex.databinding.FragmentPurchaseProductBindingImpl;
import com.zennovex.zennovex.databinding.FragmentSwedbankSelectPaymentInstrumentBindingImpl;
import com.zennovex.zennovex.databinding.FragmentUserDetailsBindingImpl;
import com.zennovex.zennovex.databinding.ViewLoyaltyWashStatusBindingImpl;

import java.util.HashMap;

/**
 * The app's only binder mapper: one module, so the merged and per-module mappers are folded into
 * this class. Creates the binding of a data-binding layout from its layout id and root tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 is kept to
   * mean a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYOFFERS = 1;

  private static final int LAYOUT_ACTIVITYSITELIST = 2;

  private static final int LAYOUT_FRAGMENTPURCHASEPRODUCT = 3;

  private static final int LAYOUT_FRAGMENTSWEDBANKSELECTPAYMENTINSTRUMENT = 4;

  private static final int LAYOUT_FRAGMENTUSERDETAILS = 5;

  private static final int LAYOUT_VIEWLOYALTYWASHSTATUS = 6;

  /**
   * One entry per data-binding layout, from R.layout id to local code, filled once when the class
   * loads.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_offers, LAYOUT_ACTIVITYOFFERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_site_list, LAYOUT_ACTIVITYSITELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_purchase_product, LAYOUT_FRAGMENTPURCHASEPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_swedbank_select_payment_instrument, LAYOUT_FRAGMENTSWEDBANKSELECTPAYMENTINSTRUMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_details, LAYOUT_FRAGMENTUSERDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_loyalty_wash_status, LAYOUT_VIEWLOYALTYWASHSTATUS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id outside the table yields 0, for example a plain layout without data binding.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a positive code belongs to this mapper; any other id ends in the null return below.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The root tag is what ties the view to its layout, so a view without one cannot be bound.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The tag must be the one the layout's root carries, "layout/<name>_0".
      if (InnerLayoutIdLookup.sKeys.get(tag) != null && InnerLayoutIdLookup.sKeys.get(tag) == layoutId) {
        // Each local code builds its own binding class over the given root view and component; a
        // code with no case falls through to the exception.
        switch(localizedLayoutId) {
          case LAYOUT_ACTIVITYOFFERS: return new ActivityOffersBindingImpl(component, view);
          case LAYOUT_ACTIVITYSITELIST: return new ActivitySiteListBindingImpl(component, view);
          case LAYOUT_FRAGMENTPURCHASEPRODUCT: return new FragmentPurchaseProductBindingImpl(component, view);
          case LAYOUT_FRAGMENTSWEDBANKSELECTPAYMENTINSTRUMENT: return new FragmentSwedbankSelectPaymentInstrumentBindingImpl(component, view);
          case LAYOUT_FRAGMENTUSERDETAILS: return new FragmentUserDetailsBindingImpl(component, view);
          case LAYOUT_VIEWLOYALTYWASHSTATUS: return new ViewLoyaltyWashStatusBindingImpl(component, view);
        }
      }
      // Reached when the tag is unknown or belongs to another layout; the message names the layout
      // by its entry name, e.g. activity_offers, and prints the tag it got.
      throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
    }
    // Ids not in the table give null rather than an error.
    return null;
  }

  /**
   * No layout here has a merge root, so there is nothing to bind from several roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag is treated like an unknown one.
    if (tag == null) {
      return 0;
    }
    // For example "layout/activity_offers_0" gives R.layout.activity_offers; a tag not in the map
    // gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id with no entry.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Names of the binding variables keyed by their BR values; the keys must stay equal to the
   * constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(2, "loyaltyVm");
      sKeys.put(3, "vm");
    }
  }

  /**
   * Kept in a nested class so the map is built only on the first tag lookup, since the JVM
   * initializes a nested class on its first use.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      // Keys follow the "layout/<name>_0" form of the tag on each layout's root.
      sKeys.put("layout/activity_offers_0", R.layout.activity_offers);
      sKeys.put("layout/activity_site_list_0", R.layout.activity_site_list);
      sKeys.put("layout/fragment_purchase_product_0", R.layout.fragment_purchase_product);
      sKeys.put("layout/fragment_swedbank_select_payment_instrument_0", R.layout.fragment_swedbank_select_payment_instrument);
      sKeys.put("layout/fragment_user_details_0", R.layout.fragment_user_details);
      sKeys.put("layout/view_loyalty_wash_status_0", R.layout.view_loyalty_wash_status);
    }
  }
}
