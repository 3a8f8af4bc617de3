/*
 * Serves fragments to a pager from a list filled by addFragment, with each position mapped
 * directly to a list index.
 */
package com.meltatec.NPC.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    val fragments: MutableList<Fragment> = ArrayList()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    /**
     * Returns the fragment that is actually shown, because instantiateItem swaps restored
     * fragments into the list.
     */
    fun getFragment(position: Int): Fragment = fragments[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /** 页面重建后 FragmentManager 恢复的是原来的 fragment，列表换成显示的那个 */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        (super.instantiateItem(container, position) as Fragment).also { fragments[position] = it }
}
