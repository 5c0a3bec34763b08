// Stands in for the accessors that Kotlin Android Extensions generates for layout fragment_account
// (`import kotlinx.android.synthetic.main.fragment_account.*`: the layout's views by id, as bare
// names inside a Fragment). Only the names AccountFragment uses; types as in the layout.
package kotlinx.android.synthetic.main.fragment_account

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.R

val Fragment.account_layout: LinearLayout get() = requireView().requireViewById(R.id.account_layout)
val Fragment.account_userImage: ImageView get() = requireView().requireViewById(R.id.account_userImage)
val Fragment.account_homeClub: TextView get() = requireView().requireViewById(R.id.account_homeClub)
val Fragment.toolbarFragmentToolbar: Toolbar get() = requireView().requireViewById(R.id.toolbarFragmentToolbar)
val Fragment.toolbarFragmentTitle: TextView get() = requireView().requireViewById(R.id.toolbarFragmentTitle)
val Fragment.ffcBucksContainer: ConstraintLayout get() = requireView().requireViewById(R.id.ffcBucksContainer)
val Fragment.bucksTitle: TextView get() = requireView().requireViewById(R.id.bucksTitle)
val Fragment.bucksExpire: TextView get() = requireView().requireViewById(R.id.bucksExpire)
