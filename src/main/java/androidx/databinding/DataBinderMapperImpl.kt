/*
 * Maps a layout resource id to a new binding built on that layout's root view, so a caller gets an
 * object whose fields are the layout's views, already found. Only the single-view getDataBinder
 * builds anything. The array overload, the tag lookup and the BR naming always answer null, 0 and
 * null.
 */
package androidx.databinding

import android.view.View
import com.obdafen.teleflix.R
import com.obdafen.teleflix.databinding.*

/**
 * The mapper DataBindingUtil loads by this name: it gives the binding class of each of the app's
 * bound layouts.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    // Each listed layout id yields a fresh binding built on view. Any other id gives null, so a
    // layout missing from this table gets no binding object.
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        return when (layoutId) {
            R.layout.activity_see_all -> ActivitySeeAllBinding(component, view)
            R.layout.activity_feed_back -> ActivityFeedBackBinding(component, view)
            R.layout.activity_main -> ActivityMainBinding(component, view)
            R.layout.activity_my_list -> ActivityMyListBinding(component, view)
            R.layout.activity_player -> ActivityPlayerBinding(component, view)
            R.layout.activity_subscription -> ActivitySubscriptionBinding(component, view)
            R.layout.activity_search -> ActivitySearchBinding(component, view)
            R.layout.activity_category -> ActivityCategoryBinding(component, view)
            R.layout.activity_my_account -> ActivityMyAccountBinding(component, view)
            R.layout.activity_movie -> ActivityMovieBinding(component, view)
            R.layout.activity_info -> ActivityInfoBinding(component, view)
            R.layout.activity_notification_detail -> ActivityNotificationDetailBinding(component, view)
            R.layout.fragment_login -> FragmentLoginBinding(component, view)
            R.layout.fragment_register -> FragmentRegisterBinding(component, view)
            R.layout.fragment_forgot_password -> FragmentForgotPasswordBinding(component, view)
            R.layout.fragment_more -> FragmentMoreBinding(component, view)
            R.layout.fragment_popup_bottom_sheet -> FragmentPopupBottomSheetBinding(component, view)
            R.layout.fragment_home -> FragmentHomeBinding(component, view)
            R.layout.fragment_movie -> FragmentMovieBinding(component, view)
            else -> null
        }
    }

    // Takes several root views at once. It always returns null, so no layout is bound through this
    // overload.
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    // Every tag maps to 0 rather than to one of the layout ids above.
    override fun getLayoutId(tag: String?): Int = 0

    // No BR id is given a name; every id yields null.
    override fun convertBrIdToString(id: Int): String? = null
}
