package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * Header row for the home screen. It carries the user, membership and organization data used to
 * choose which sub-navigation entries appear. It also carries the click callback that each entry
 * forwards.
 */
class HomeHeaderDisplayableItem(
    private val user: User,
    var favoriteOrganizationID: Int,
    private var subNavItems: List<DepartmentImage>?,

    private val appUserId: Int,
    private val onLinkClicked: (redirectUrl: String?, sourceUrl: String, homePageModuleID: Int, slideID: Int, homePageModuleImageID: Int, isFindInstructor: Boolean) -> Unit,

    private val adapter: DelegateAdapter
) : DiffUtilDisplayableItem {

    // Filters the sub-navigation items for the user's flavor and membership,
    // then builds the sub-nav display items and hands them to the adapter.
    private fun showClubMenu(itemView: View) {

        // The list and the web view share this space, so the list is shown and the web view hidden
        // before any items are supplied.
        val subNavRecyclerView = itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView)
        subNavRecyclerView.visibility = View.VISIBLE
        val subNavWebView = itemView.findViewById<WebView>(R.id.subNavWebView)
        subNavWebView.visibility = View.GONE


        // When subNavItems is null, the adapter is not updated and keeps whatever it last held.
        // The list view stays visible all the same.
        subNavItems?.let { items ->

            val filteredItems = when {
                (
                        (Flavor.flavor == Flavor.merritgoogle) ||
                                (Flavor.flavor == Flavor.mayfair) ||
                                (Flavor.flavor == Flavor.ymcamankatofamily) ||
                                (Flavor.flavor == Flavor.fitnessformula)
                        ) && user.memberType == "VirtualOnly" -> {
                    items.filter { it.departmentID == 100 }
                }
                ((Flavor.flavor == Flavor.ymcaoldcolony)
                        || (Flavor.flavor == Flavor.ymcatulsa)
                        || (Flavor.flavor == Flavor.ymcacentralny)
                        )
                        && user.memberType == "VirtualOnly" -> {
                    items.filter {
                        it.departmentID == 98
                                || it.departmentID == 100
                    }
                }

                (Flavor.flavor == Flavor.mayfair) && user.memberType == "SocialOnly" -> {
                    items.filter { it.departmentID == 6 }
                }
                (Flavor.flavor == Flavor.ymcaacrc) && user.memberType == "TeenCenter" -> {
                    items.filter { it.departmentID == 6 }
                }
                (Flavor.flavor == Flavor.headwaters) -> {
                    itemView.context.let {
                        // This branch reads the member type from User.get(context), not from the
                        // user passed in. If that is null, the check below is not false, so every
                        // item is shown.
                        val memberType = User.get(it)?.memberType
                        if (memberType?.contains(
                                "ultimate",
                                true
                            ) == false
                        ) {

                            // Matching is a case-insensitive substring test, and the first branch
                            // that matches wins. A member type containing several of these words
                            // gets the filter of the earliest one, so reordering the branches
                            // changes what is shown.
                            when {
                                memberType?.contains("prospect", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                    }
                                }

                                memberType?.contains("basic", true) == true -> {
                                    items.filter {
                                        it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("fitness", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("racquet", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                                || it.departmentID == 3
                                                || it.departmentID == 4
                                                || it.departmentID == 5
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains( "unlimiteds&c", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                                || it.departmentID == 2
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("S\\u0026C", true) == true -> {
                                    items.filter {
                                        it.departmentID == 2
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("S\\u0026C\\u0026Racquets", true) == true -> {
                                    items.filter {
                                        it.departmentID != 7
                                    }
                                }
                                memberType?.contains("Youth", true) == true -> {
                                    items.filter {
                                        it.departmentID != 7
                                    }
                                }
                                memberType?.contains("RacquetNonPrime", true) == true -> {
                                    items.filter {
                                        it.departmentID == 3
                                                || it.departmentID == 4
                                                || it.departmentID == 5
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("Tennis", true) == true -> {
                                    items.filter {
                                        it.departmentID == 4
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains( "unlimiteds&c", true) == true -> {
                                    items.filter {
                                        it.departmentID != 7
                                    }
                                }
                                memberType?.contains("Pickleball", true) == true -> {
                                    items.filter {
                                        it.departmentID == 3
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                else -> {
                                    items
                                }
                            }
                        } else {
                            // Member types containing "ultimate" see every entry unfiltered.
                            items
                        }

                    }


                }
                (Flavor.flavor == Flavor.ymcaacrc) && user.memberType == "Adult" -> {
                    // Removal works on a copy, so subNavItems itself is never changed and a later
                    // call filters the full list again.
                    val mutableItems = items.toMutableList()
                    mutableItems.removeAll {
                        it.departmentID in listOf(
                            DepartmentImage.DEPARTMENT_ID_STC,
                            DepartmentImage.DEPARTMENT_ID_STR,
                            DepartmentImage.DEPARTMENT_ID_CYCLING,
                            DepartmentImage.DEPARTMENT_ID_FUNCTIONAL_FITNESS,
                            DepartmentImage.DEPARTMENT_ID_GROUP_CYCLING
                        )
                    }
                    mutableItems.toList()
                }
                (Flavor.flavor == Flavor.fitnessformula) -> {
                    // Member types are compared exactly and case-sensitively, so any value not
                    // listed, including null, falls to the default filter.
                    when (user.memberType) {
                        "NewJoin" -> {
                            items.filter {
                                it.departmentID != 3
                            }
                        }
                        "Spa" -> {
                            items.filter {
                                it.departmentID != 3
                                        && it.departmentID != 97
                            }
                        }
                        "ServicesOnly" -> {
                            items.filter {
                                it.departmentID == 99
                                        || it.departmentID == 1
                                        || it.departmentID != 3
                                        && it.departmentID != 97
                            }
                        }
                        "Employee" -> {
                            items.filter {
                                it.departmentID != 97
                            }
                        }
                        else -> {
                            items.filter {
                                it.departmentID != 97
                                        && it.departmentID != 3
                            }
                        }
                    }
                }
                (Flavor.flavor == Flavor.goldsmd) && user.memberType?.contains(
                    "DoWork",
                    true
                ) == true -> {
                        items.filter {
                            it.departmentID == 2
                        }

                }
                (Flavor.flavor == Flavor.copperminefitness) -> {
                    // The key here is the user's own favoriteOrganizationID, not the mutable
                    // property of this item. The property is what gets passed on to each sub-nav
                    // item, so the two may differ.
                    when (user.favoriteOrganizationID) {
                        2272 -> {
                            items.filter {
                                it.departmentID != 11
                            }
                        }
                        2273 -> {
                            items.filter {
                                it.departmentID != 2
                                        && it.departmentID != 5
                                        && it.departmentID != 11
                            }
                        }
                        2404 -> {
                            items.filter {
                                it.departmentID == 1
                                        || it.departmentID == 3
                                        || it.departmentID == 11

                            }
                        }
                        else -> {
                            items
                        }
                    }
                }
                (Flavor.flavor == Flavor.onelifegoogle) -> {
                    // Organizations 160, 2283 and 2284 see every entry; all others lose department
                    // 15.
                    when (user.favoriteOrganizationID) {
                        160,
                        2283,
                        2284,
                            -> {
                            items
                        }
                        else -> {
                            items.filter {
                                it.departmentID != 15
                            }
                        }
                    }
                }
                (Flavor.flavor == Flavor.p2pfitness) -> {
                    // Only the exact member type "P2P LIVE Virtual" is narrowed to department 100.
                    // Every other type sees all entries.
                    when(user.memberType){
                        "P2P LIVE Virtual" -> {
                            items.filter {
                                it.departmentID == 100
                            }
                        }
                        else -> {
                            items
                        }
                    }
                }
                (Flavor.flavor == Flavor.healthtrax) -> {
                    // Only organization 2418 is narrowed, to departments 1, 2, 20 and 100.
                    when(user.favoriteOrganizationID) {
                        2418 -> {
                            items.filter {
                                it.departmentID == 1
                                || it.departmentID == 2
                                || it.departmentID == 100
                                        || it.departmentID == 20
                            }
                        }
                        else -> {
                            items
                        }
                    }
                }
                (Flavor.flavor == Flavor.coloradoathleticclub) -> {
                    // Each listed organization hides its own set of departments. 156 and 157 see
                    // everything, and any other organization only loses department 99.
                    when(user.favoriteOrganizationID) {
                        154 -> {
                            items.filter {
                                it.departmentID != 6
                                        && it.departmentID != 3
                                        && it.departmentID != 4
                                        && it.departmentID != 99
                            }
                        }
                        209 -> {
                            items.filter {
                                it.departmentID != 6
                                        && it.departmentID != 3
                                        && it.departmentID != 5
                                        && it.departmentID != 4
                                        && it.departmentID != 99
                            }
                        }
                        158 -> {
                            items.filter {
                                it.departmentID != 6
                                        && it.departmentID != 4
                                        && it.departmentID != 99
                            }
                        }
                        156, 157 -> {
                            items
                        }
                        else -> {
                            items.filter {
                                it.departmentID != 99
                            }
                        }

                    }
                }

                else -> {
                    // Flavors without a rule show the list unchanged.
                    items
                }
            }

            // Indexes come from the filtered list, so index, groupEnd and the last-item flag all
            // describe positions after filtering, not in subNavItems.
            adapter.updateItems(
                filteredItems.mapIndexed { index, item ->
                    val groupEnd = when (Flavor.flavor) {
                        // For these flavors every item is marked as a group end, whatever the list
                        // length.
                        Flavor.treehouse -> {
                            true
                        }
                        Flavor.hopeworks, Flavor.centenniallife, Flavor.openminds -> {
                            true
                        }
                        Flavor.gangwer -> {
                            true
                        }
                        Flavor.jewish -> {
                            true
                        }
                        Flavor.p2pathome -> {
                            true
                        }
                        Flavor.goldsmd -> {
                            true
                        }
                        else -> {
                            // Only an odd-length list gets a flag here, and only on its last item.
                            // With 5 items, index 4 is marked so the unpaired cell closes its row;
                            // with 4 items no cell is marked.
                            if ((filteredItems.size % 2 == 1) && (index == filteredItems.size - 1)) {
                                true //adds the extra ---- at the end of the list
                            } else {
                                false
                            }
                        }
                    }

                    SubNavItemDisplayableItem(
                        item,
                        favoriteOrganizationID,
                        index,
                        groupEnd,
                        appUserId,
                        onLinkClicked,
                        index == filteredItems.size - 1
                    )

                })
        }
    }


}
