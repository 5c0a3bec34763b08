/*
 * Lets adapter rows refer to DiffUtilDisplayableItem.ViewType by a shorter name.
 */
package com.selsalix.motionvibe.ui.adapter

import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

typealias ViewType = DiffUtilDisplayableItem.ViewType
