/*
 * Two-way bindings between form widgets and BehaviorSubject values, scoped to the owner screen's
 * create/destroy lifecycle. Equality checks on both sides stop an echo: a subject value set into
 * the widget fires its listener, which sees the same value and does not emit again.
 */
package com.zennovex.zennovex.activities.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.CompoundButton
import android.widget.EditText
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import rx.subjects.BehaviorSubject

/**
 * Keeps the field and the subject equal both ways until the screen is destroyed. Call in onCreate.
 */
internal fun EditText.bindTwoWay(subject: BehaviorSubject<String>, owner: BaseActivity) {
    // A BehaviorSubject replays its current value on subscribe, so the field takes the subject's
    // value when bound.
    subject.lifeCycleCreateDestroy(owner).subscribe { if (it != text.toString()) setText(it) }
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Emits only real changes, e.g. typing "a" into an empty field emits "a" once.
            if (s.toString() != subject.value) subject.onNext(s.toString())
        }
    })
}

internal fun CompoundButton.bindTwoWay(subject: BehaviorSubject<Boolean>, owner: BaseActivity) {
    subject.lifeCycleCreateDestroy(owner).subscribe { if (it != isChecked) isChecked = it }
    // Replaces any earlier checked-change listener on the button.
    setOnCheckedChangeListener { _, checked -> if (checked != subject.value) subject.onNext(checked) }
}
