// Stands in for the accessors that Kotlin Android Extensions generates for layout fragment_account
// (`import kotlinx.android.synthetic.main.fragment_account.view.*`: the layout's views by id, as
// `view.x` on a View). Only the names AccountFragment uses; types as in the layout.
package kotlinx.android.synthetic.main.fragment_account.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.R

val View.account_layout: LinearLayout get() = requireViewById(R.id.account_layout)
val View.account_mainInfoContainer: LinearLayout get() = requireViewById(R.id.account_mainInfoContainer)
val View.account_homeClubText: TextView get() = requireViewById(R.id.account_homeClubText)
val View.account_userFullName: TextView get() = requireViewById(R.id.account_userFullName)
val View.account_username: TextView get() = requireViewById(R.id.account_username)
val View.account_homeClub: TextView get() = requireViewById(R.id.account_homeClub)
val View.account_memberBarcodeText: TextView get() = requireViewById(R.id.account_memberBarcodeText)
val View.account_memberBarcode: TextView get() = requireViewById(R.id.account_memberBarcode)
val View.account_favorites: TextView get() = requireViewById(R.id.account_favorites)
val View.account_favoritesText: TextView get() = requireViewById(R.id.account_favoritesText)
val View.account_following: TextView get() = requireViewById(R.id.account_following)
val View.account_followingText: TextView get() = requireViewById(R.id.account_followingText)
val View.visitCountYTD: TextView get() = requireViewById(R.id.visitCountYTD)
val View.account_recyclerView: RecyclerView get() = requireViewById(R.id.account_recyclerView)
