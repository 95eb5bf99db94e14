/*
 * Applies title, colours, elevation and menu settings to the screen's support action bar. It
 * stores the title, colours, menu resource, item actions and visibility so that onCreateMenu can
 * reapply them whenever the menu is rebuilt. Each setter returns this for chaining, and the
 * menu-related setters invalidate the options menu.
 */
package com.zennovex.zennovex.utils

import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.ColorInt
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Builder-style settings of a screen's support action bar and its menu. The screen calls
 * [onCreateMenu] and [onItemSelected] from its menu callbacks.
 */
class ActionBarManager(private val activity: AppCompatActivity) {
    /**
     * Read on each use, so a bar set after construction is picked up. Every write is skipped while
     * it is null.
     */
    private val actionBar get() = activity.supportActionBar
    private var title: CharSequence? = null
    @ColorInt private var textColor: Int? = null
    @ColorInt private var iconColor: Int? = null
    @MenuRes private var menuRes = 0
    private var menu: Menu? = null
    private val itemActions = mutableMapOf<Int, () -> Unit>()
    private val itemVisibility = mutableMapOf<Int, Boolean>()

    fun title(@StringRes title: Int) = title(activity.getString(title))

    fun title(title: CharSequence?) = apply {
        this.title = title
        val color = textColor
        // Without a text colour the title is set plain. With one, a span colours the whole text;
        // for example, "Home" gets a span from 0 to 4.
        actionBar?.title = if (title == null || color == null) title else
            SpannableString(title).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) }
    }

    fun elevation(elevation: Int) = apply { actionBar?.elevation = elevation.toFloat() }

    fun textColor(@ColorInt color: Int) = apply {
        textColor = color
        // Reapplies the stored title, or else the bar's current one, so the new colour also
        // reaches text already shown.
        title(title ?: actionBar?.title)
    }

    fun iconColor(@ColorInt color: Int) = apply {
        iconColor = color
        // mutate keeps the tint from reaching other users of the shared back-arrow drawable.
        ContextCompat.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material)?.mutate()?.let {
            it.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            actionBar?.setHomeAsUpIndicator(it)
        }
        // Rebuilds the menu so that onCreateMenu tints the item icons as well.
        refresh()
    }

    fun backgroundColor(@ColorInt color: Int) = apply { actionBar?.setBackgroundDrawable(ColorDrawable(color)) }

    fun menu(@MenuRes menuRes: Int) = apply {
        this.menuRes = menuRes
        refresh()
    }

    fun menuItemAction(id: Int, action: () -> Unit) = apply { itemActions[id] = action }

    fun menuItemVisible(id: Int, visible: Boolean) = apply {
        itemVisibility[id] = visible
        // Takes effect at once if the menu already exists; the stored value is reapplied on each
        // rebuild.
        menu?.findItem(id)?.isVisible = visible
    }

    /**
     * Builds the menu again.
     */
    fun refresh() = apply { activity.invalidateOptionsMenu() }

    fun onCreateMenu(menu: Menu): Boolean {
        this.menu = menu
        // A menuRes of 0 means no menu resource was set, so nothing is inflated.
        if (menuRes != 0) activity.menuInflater.inflate(menuRes, menu)
        itemVisibility.forEach { (id, visible) -> menu.findItem(id)?.isVisible = visible }
        iconColor?.let { color -> (0 until menu.size()).forEach { menu.getItem(it).icon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP) } }
        return true
    }

    /**
     * Runs the item's action; false when it has none.
     */
    fun onItemSelected(item: MenuItem): Boolean = itemActions[item.itemId]?.let { it(); true } ?: false
}
