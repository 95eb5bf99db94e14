/*
 * Inflates the equipment fragment binding into a FrameLayout with attachToParent true and checks
 * that its root hangs on that parent. It then binds the root again and requires every public field
 * of the result to be non-null.
 */
package com.zennovex.zennovex.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ScrollView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FragmentEquipmentBindingTest {

    @Test
    fun inflatesIntoItsParentAndBindsEveryView() {
        val context = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(context)
        val b = FragmentEquipmentBinding.inflate(LayoutInflater.from(context), parent, true)
        assertSame(parent, b.root.parent)
        val bound = FragmentEquipmentBinding.bind(b.root as ScrollView)
        // The field name is the failure message.
        FragmentEquipmentBinding::class.java.fields.forEach { assertNotNull(it.name, it.get(bound)) }
    }
}
